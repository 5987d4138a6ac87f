/*
 * Lets a caller attach and later detach a ServiceListener for polling updates.
 */
package com.selledor.bev.access.app.services.interfaces;

import com.selledor.bev.access.api.interfaces.ServiceListener;

public interface IPollingService {
	
	void setPollingListener(ServiceListener pollingListener);
	
	void removePollingListener(ServiceListener pollingListener);
}
