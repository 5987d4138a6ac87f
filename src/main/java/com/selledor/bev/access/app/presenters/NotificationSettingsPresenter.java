/*
 * Loads and saves the screen's notification settings through the service. Loading is a chain of
 * three fetches, EVNOT, then RDU, then RDL, tracked by mState. Each GET_NOTIFICATIONS success
 * reads that type's cached configuration, adds it to mNotificationSettings and requests the next;
 * after RDL the list goes to the view. Loading starts once the service is bound, and on stop the
 * view's list is saved.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public class NotificationSettingsPresenter extends NavigationPresenter<INotificationSettingsActivity> {
    /**
     * Started anew at the EVNOT step; the RDU and RDL settings are appended, and after RDL the
     * whole list goes to the view.
     */
    List<NotificationSetting> mNotificationSettings;

    /**
     * Tells onOperationSuccess which fetch the next GET_NOTIFICATIONS success belongs to.
     */
    enum ServiceState {
        IDLE,
        FETCHING_EVNOT,
        FETCHING_RDU,
        FETCHING_RDL
    };

    ServiceState mState;

    @Inject NotificationSetting.ServiceConfiguration.Manager mNotificationConfigurationManager;
    @Inject IPreferences mPreferences;

    public void getSettings() {
        mService.getNotificationSettings(NotificationSetting.ServiceType.EVNOT);
        mState=ServiceState.FETCHING_EVNOT;
        getView().showLoadingDialogWithText("Loading notification settings");
    }

    /**
     * Changes the caller's list. Example: of four settings, one whose tag fromString maps to a
     * service type is removed and sent alone; the other three go in one EVNOT batch call.
     */
    public void saveNotificationSettingsFor(List<NotificationSetting> notificationSettings) {
        List<NotificationSetting> notEv = new LinkedList<>();

        if (notificationSettings == null) {
            return;
        }

        // Matches are gathered first and removed in a second loop, since removing inside a
        // for-each over the same list would throw ConcurrentModificationException.
        for (NotificationSetting setting : notificationSettings) {
            if (NotificationSetting.ServiceType.fromString(setting.tag) != null) {
                notEv.add(setting);
            }
        }

        for (NotificationSetting setting : notEv) {
            notificationSettings.remove(setting);
            mService.setNotificationSetting(setting);
        }

        mService.setNotificationSettings(notificationSettings, NotificationSetting.ServiceType.EVNOT);

    }

    /**
     * On start only the cached update time is refreshed; the settings themselves are fetched once
     * the service is bound.
     */
    public void loadCachedDataOnStart(@Observes OnStartEvent event) {
        refreshData();
    }

    @Override
    void onServiceBound() {
        super.onServiceBound();
        getSettings();
    }
    /**
     * On stop, whatever list the view holds is saved; a null list makes the save do nothing.
     */
    void storeSettings(@Observes OnStopEvent event) {
        saveNotificationSettingsFor(getView().getNotificationList());
    }

    @Override
    public void onOperationError(Operation.Type type, TransactionError error) {
        super.onOperationError(type, error);

        // Zero means no extra dialog; only GET_NOTIFICATIONS errors set an id, while the
        // superclass has already handled the status operations.
        int messageId = 0;
        String errorMessage = Utils.getErrorMessageFor(getActivity(), error);

        switch (type) {
            case GET_NOTIFICATIONS:
                // An error ends the chain; in IDLE, later GET_NOTIFICATIONS successes match no
                // case and are ignored.
                mState = ServiceState.IDLE;
                getView().hideLoadingDialog();
                messageId = R.string.bc;
                break;
            default:
                break;
        }
        if (messageId!=0) {
            getNavigationView().showOperationErrorDialog(type, messageId, errorMessage);
        }

    }

    @Override
    public void onOperationSuccess(Operation.Type type) {
        super.onOperationSuccess(type);

        switch (type) {
            case GET_NOTIFICATIONS:
                // Trace: getSettings sets FETCHING_EVNOT; the first success requests RDU, the
                // second requests RDL, the third shows the list and returns to IDLE.
                switch (mState) {
                    case FETCHING_EVNOT:
                        mNotificationSettings = NotificationSetting.getEvnotSettingsFromConfiguration(getActivity(), mNotificationConfigurationManager.get(NotificationSetting.ServiceType.EVNOT));
                        mService.getNotificationSettings(NotificationSetting.ServiceType.RDU);
                        mState = ServiceState.FETCHING_RDU;
                        break;
                    case FETCHING_RDU:
                        mNotificationSettings.add(NotificationSetting.getSettingFromConfiguration(getActivity(), mNotificationConfigurationManager.get(NotificationSetting.ServiceType.RDU)));
                        mService.getNotificationSettings(NotificationSetting.ServiceType.RDL);
                        mState = ServiceState.FETCHING_RDL;
                        break;
                    case FETCHING_RDL:
                        mNotificationSettings.add(NotificationSetting.getSettingFromConfiguration(getActivity(), mNotificationConfigurationManager.get(NotificationSetting.ServiceType.RDL)));
                        // The chain ends here, so the list is complete with the EVNOT settings
                        // plus one RDU and one RDL setting.
                        mState = ServiceState.IDLE;
                        getView().setNotificationListViewFrom(mNotificationSettings);
                        getView().hideLoadingDialog();
                        break;
                }
                break;

            default:
                break;
        }
    }
    private void refreshData() {

        // Repeats the base start logic; with no cached status the time shown stays as it is.
        VehicleStatus cachedStatus = mStatusManager.get();
        if (cachedStatus != null) {
            getNavigationView().setUpdateTime(cachedStatus.getPrettyUpdateTimestamp(getActivity()));
        }
    }


}
