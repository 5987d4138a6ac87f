package com.selledor.bev.access.app.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selledor.bev.access.api.interfaces.ServiceListener;
import com.selledor.bev.access.api.interfaces.ServiceListenerHolder;
import com.selledor.bev.access.app.services.interfaces.IPollingService;
import com.google.inject.Inject;

import roboguice.service.RoboService;

/**
 * Exposes the injected ServiceListenerHolder to bound clients and ties its polling to this
 * service's lifetime.
 */
public class PollingService extends RoboService implements IPollingService {

	@Inject
	ServiceListenerHolder mPoller;

	private PollingServiceBinder mBinder = new PollingServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Polling runs while the service runs.
		mPoller.start();
	}

	@Override
	public void onDestroy() {
		// Stops the polling before super.onDestroy tears the service down.
		mPoller.release();
		super.onDestroy();
	}

	@Override
	public void removePollingListener(ServiceListener listener) {
		mPoller.removeServiceListener(listener);
	}

	@Override
	public void setPollingListener(ServiceListener listener) {
		mPoller.setServiceListener(listener);
	}

	public class PollingServiceBinder extends Binder {
		public PollingService getService() {
			return PollingService.this;
		}
	}

}
