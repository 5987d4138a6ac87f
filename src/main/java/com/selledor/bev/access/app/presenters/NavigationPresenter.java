/*
 * Abstract base for presenters whose view has a progress bar, an update time and dialogs: on view
 * start it shows the cached vehicle status time, and it turns operation and service callbacks into
 * view changes. A deep refresh asks the service to update vehicle status. When that service
 * reports UPDATE_STATUS success, a shallow refresh follows, requesting status, charging profile
 * and position. A GET_STATUS result then hides the progress bar, unless an update-status service
 * still exists, and shows the cached update time. The view is reached by casting getView() to
 * INavigationActivity.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.views.interfaces.INavigationActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.util.Date;

import roboguice.activity.event.OnStartEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public abstract class NavigationPresenter<T> extends ServiceDependentPresenter<T> {

    /**
     * Vehicle status cache, read on view start and after each successful GET_STATUS; get() may
     * return null, which onViewStart checks for.
     */
    @Inject VehicleStatus.Manager mStatusManager;

    /**
     * Runs on the activity start event: it clears any progress bar and shows the update time only
     * when a status is already cached.
     */
    public void onViewStart(@Observes OnStartEvent event) {
        getNavigationView().hideProgressBar();
        VehicleStatus cachedStatus = mStatusManager.get();
        if (cachedStatus != null) {
            getNavigationView().setUpdateTime(cachedStatus.getPrettyUpdateTimestamp(getActivity()));
        }
    }

    public void startDeepRefresh() {
        // The progress bar stays until a failure, sleeping or error callback hides it, or
        // GET_STATUS handling does once no update-status service exists.
        mService.updateVehicleStatus(false);
        getNavigationView().showProgressBar();
        getNavigationView().showNotificationDialog(getActivity().getString(R.string.dD));
    }

    public void cancelNotificationSettings() {
        mService.cancelNotificationSettings(NotificationSetting.ServiceType.EVNOT);
        Ln.d("Cancel Notification Settings");
    }

    /**
     * Sends three separate requests; the position request carries the locator's current location.
     */
    public void startShallowRefresh() {
        mService.getVehicleStatus();
        mService.getChargingProfile();
        mService.getVehiclePosition(mLocator.getLocation());
        getNavigationView().showProgressBar();
    }

    public void logout() {
        mService.logout();
        getNavigationView().startLoginActivity();
    }

    @Override
    public void onOperationSuccess(Operation.Type type) {
        Ln.d("Presenter.onOperationSuccess(%s)", type.name());
        // UPDATE_STATUS success keeps the progress bar visible; GET_STATUS handling hides it
        // later.
        switch (type) {
            case UPDATE_STATUS:
                getNavigationView().showProgressBar();
                break;

            case GET_STATUS:
                // While an update-status service still exists the bar stays up, so a running deep
                // refresh keeps its indicator.
                if (!mSsManager.updateStatusServiceExists()) {
                    getNavigationView().hideProgressBar();
                }
                VehicleStatus cachedStatus = mStatusManager.get();
                getNavigationView().setUpdateTime(cachedStatus.getPrettyUpdateTimestamp(getActivity()));
                break;
            default:
        }
    }

    @Override
    public void onOperationError(Operation.Type type, TransactionError error) {
        Ln.d("Presenter.onOperationError(%s,%s)", type.name(), error.name());
        String message = Utils.getErrorMessageFor(getActivity(), error);
        // Falls back to a general string resource when no message is known for this error.
        if(message == null) {
            message = getActivity().getString(R.string.E);
        }
        switch (type) {
            case UPDATE_STATUS:
                getNavigationView().hideProgressBar();
                // The message is formatted into a wrapper string, and UPDATE_STATUS and GET_STATUS
                // use different wrappers.
                getNavigationView().showErrorDialog(getActivity().getString(R.string.bj, message));
                break;
            case GET_STATUS:
                if (!mSsManager.updateStatusServiceExists()) {
                    getNavigationView().hideProgressBar();
                }
                getNavigationView().showErrorDialog(getActivity().getString(R.string.be, message));
                break;
            default:
        }
    }

    @Override
    public void onOperationPending(Operation.Type type) {
        Ln.d("Presenter.onOperationPending(%s)", type.name());
    }

    @Override
    public void onServiceRunning(Operation.Type operation) {
        Ln.d("Presenter.onServiceRunning(%s)", operation.name());
        // Only UPDATE_STATUS changes the view; other operations are just logged.
        switch (operation) {
            case UPDATE_STATUS:
                getNavigationView().showProgressBar();
                break;
        }
    }

    @Override
    public void onServiceSuccess(Operation.Type operation) {
        Ln.d("Presenter.onServiceSuccess(%s)", operation.name());
        switch (operation) {
            case UPDATE_STATUS:
                // Once the background status update succeeds, a shallow refresh fetches the new
                // data, whose GET_STATUS success then updates the time shown.
                startShallowRefresh();
                break;
        }
    }

    @Override
    public void onServiceFailure(Operation.Type operation, String error) {
        String message;
        Ln.d("Presenter.onServiceFailure(%s)", operation.name());
        switch (operation) {
            case UPDATE_STATUS:
                getNavigationView().hideProgressBar();
                // The two timeout-like reasons share one message; any other reason, including a
                // null error, gets the other, since equals is called on the constant.
                if (ServiceStatus.FAILURE_REASON_TIMEOUT.equals(error)
                        || ServiceStatus.FAILURE_REASON_TIMEFRAME_PASSED.equals(error)) {
                    message = getActivity().getString(R.string.cW);
                } else {
                    message = getActivity().getString(R.string.cV);
                }
                getNavigationView().showErrorDialog(getActivity().getString(R.string.bj, message));
                break;
        }
    }

    @Override
    public void onVehicleSleeping(Operation.Type operation, Date wakeupTime) {
        Ln.d("Presenter.onVehicleSleeping(%s)", operation.name());
        // A sleeping vehicle ends the refresh: progress is hidden and a notification dialog is
        // shown instead of an error.
        getNavigationView().hideProgressBar();
        getNavigationView().showNotificationDialog(getActivity().getString(R.string.dt));
    }

    /**
     * PIN callbacks do nothing here; OperationPresenter overrides both.
     */
    @Override
    public void onPinCodeVerificationRequired(Operation.Type operation) {
        // Nothing to do here
    }

    @Override
    public void onPinCodeVerificationFailed(Operation.Type operation, Boolean newVerificationAllowed) {
        // Nothing to do here
    }

    @Override
    public void onFirstInstanceListener() {
        // The first instance callback fetches fresh status, profile and position at once.
        startShallowRefresh();
    }
    /**
     * Throws ClassCastException if the view does not implement INavigationActivity.
     */
    protected INavigationActivity getNavigationView() {
        return (INavigationActivity) getView();
    }

}
