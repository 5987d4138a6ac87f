/*
 * Ties a presenter to two bound Android services, the API service and the polling service,
 * following the activity's start and stop events. onStart binds both. Each connection stores the
 * service taken from its binder and calls a hook that registers this presenter as a listener, and
 * subclasses extend that hook. onStop raises mIsStopped, removes the listeners and unbinds. A
 * disconnect that arrives while the presenter is not stopped binds again.
 */
package com.selledor.bev.access.app.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selledor.bev.access.api.interfaces.OperationListener;
import com.selledor.bev.access.api.interfaces.ServiceListener;
import com.selledor.bev.access.app.FiatBevApplication;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.services.APIService;
import com.selledor.bev.access.app.services.PollingService;
import com.selledor.bev.access.app.services.interfaces.IAPIService;
import com.selledor.bev.access.app.services.interfaces.IPollingService;
import com.google.inject.Inject;
import com.novoda.location.Locator;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public abstract class ServiceDependentPresenter<T> extends AbstractPresenter<T> implements OperationListener, ServiceListener {
    /**
     * Null until the API connection arrives and again after it drops; isServiceBound tests it.
     */
    IAPIService mService;
    IPollingService mPoller;
    /**
     * True from onStop until the next onStart; the disconnect handlers read it to decide whether
     * to rebind.
     */
    boolean mIsStopped;
    Locator mLocator;

    @Inject ServiceStatus.Manager mSsManager;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast relies on bindService targeting only APIService.
            APIService.APIServiceBinder b = (APIService.APIServiceBinder) binder;
            mService = b.getService();

            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;

            // Android calls this when the service goes away unexpectedly; rebinding keeps a
            // started presenter connected.
            if (!mIsStopped) {
                bindService();
            }
        }
    };

    private ServiceConnection mPollerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            PollingService.PollingServiceBinder b = (PollingService.PollingServiceBinder) binder;
            mPoller = b.getService();

            onPollerBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPoller = null;

            if (!mIsStopped) {
                bindPoller();
            }
        }
    };

    public void bindPoller() {
        Context context = getActivity();
        Intent intent = new Intent(context, PollingService.class);
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound. The
        // connection callback arrives later on the main thread.
        context.bindService(intent, mPollerConnection, Context.BIND_AUTO_CREATE);
    }

    public void bindService() {
        Context context = getActivity();
        Intent intent = new Intent(context, APIService.class);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Subclasses test this before using mService and defer the work otherwise.
     */
    protected boolean isServiceBound() {
        return mService != null;
    }

    void onPollerBound() {
        mPoller.setPollingListener(this);
    }

    /**
     * Overrides must call super, as PoiDetailsPresenter does, or no operation callbacks arrive.
     */
    void onServiceBound() {
        mService.registerOperationListener(this);
    }

    public void onCreate(@Observes OnCreateEvent event) {
        FiatBevApplication app = (FiatBevApplication) getActivity().getApplication();
        mLocator = app.getLocator();
    }

    public void onStart(@Observes OnStartEvent event) {
        mIsStopped = false;
        // The two connections are asynchronous and may complete in either order.
        bindService();
        bindPoller();
    }

    public void onStop(@Observes OnStopEvent event) {
        mIsStopped = true;
        // Listeners are removed before unbinding, so no callbacks reach this presenter after it
        // has stopped. A service not connected yet, or gone, holds no listener.
        if (mService != null)
            mService.unregisterOperationListener(this);
        if (mPoller != null)
            mPoller.removePollingListener(this);

        // Both connections were registered by onStart, so each is unbound once per start and stop
        // pair.
        Context context = getActivity();
        context.unbindService(mServiceConnection);
        context.unbindService(mPollerConnection);
    }
}
