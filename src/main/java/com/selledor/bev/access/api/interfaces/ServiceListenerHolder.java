package com.selledor.bev.access.api.interfaces;

/**
 * Keeps the ServiceListeners that receive service success and failure callbacks.
 */
public interface ServiceListenerHolder {
	
	public void addServiceListener(ServiceListener listener);

	public void removeServiceListener(ServiceListener listener);
	
	public void clearListeners();
	
	public void release();
	
}
