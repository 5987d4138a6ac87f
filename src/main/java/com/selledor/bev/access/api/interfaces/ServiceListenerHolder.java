package com.selledor.bev.access.api.interfaces;

/**
 * Keeps the ServiceListener that receives service success and failure callbacks, and polls the
 * running services from start until release.
 */
public interface ServiceListenerHolder {
	
	public void removeServiceListener(ServiceListener listener);

	public void setServiceListener(ServiceListener listener);
	
	public void start();
	
	public void release();
	
}
