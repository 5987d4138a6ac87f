/*
 * Drives the charging screen. On start, and after each successful fetch, it pushes battery level,
 * plug state, time to full charge and the charging profile's weekday and weekend windows into the
 * view. User actions start charging or save an edited profile through the inherited service,
 * showing wake-up progress when pinEntered is false. Operation and service callbacks then show
 * notification or error dialogs, and a failed or pending save restores the enabled state from the
 * stored profile. mChargingProfile is loaded from mChargingManager and must be non-null before
 * updateProfileTimes or saveChargingProfile runs.
 */
package com.selledor.bev.access.app.presenters;

import android.text.TextUtils;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.views.interfaces.IChargingActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import roboguice.activity.event.OnStartEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public class ChargingPresenter extends OperationPresenter<IChargingActivity> {

    /**
     * Source of the stored charging profile; get() may return null, and both callers here check
     * for null before using the result.
     */
    @Inject
    ChargingProfile.Manager mChargingManager;
    @Inject
    ServiceStatus.Manager mSsManager;
    /**
     * Working copy of the profile: reloaded from mChargingManager on start, on a fetched profile
     * and on a failed or pending save, and edited in place by saveChargingProfile.
     */
    private ChargingProfile mChargingProfile;

    /**
     * Fills both text labels and both wheels from mChargingProfile, so a profile must be loaded
     * first; refreshChargingProfileData calls this only after its null check.
     */
    public void updateProfileTimes() {
        getView().setWeekdaysTime(timeFromIntegers(mChargingProfile.chargeStartWeekDayHr,
                mChargingProfile.chargeStartWeekDayMin,
                mChargingProfile.chargeEndWeekDayHr,
                mChargingProfile.chargeEndWeekDayMin));
        getView().setWeekendsTime(timeFromIntegers(mChargingProfile.chargeStartWeekEndHr,
                mChargingProfile.chargeStartWeekEndMin,
                mChargingProfile.chargeEndWeekEndHr,
                mChargingProfile.chargeEndWeekEndMin));
        getView().setWeekdaysWheel(mChargingProfile.chargeStartWeekDayHr,
                mChargingProfile.chargeStartWeekDayMin,
                mChargingProfile.chargeEndWeekDayHr,
                mChargingProfile.chargeEndWeekDayMin);
        getView().setWeekendsWheel(mChargingProfile.chargeStartWeekEndHr,
                mChargingProfile.chargeStartWeekEndMin,
                mChargingProfile.chargeEndWeekEndHr,
                mChargingProfile.chargeEndWeekEndMin);
    }

    /**
     * The service call is always made. Wake-up progress is shown only when pinEntered is false.
     */
    public void chargeNow(String pinCode, boolean pinEntered) {
        mService.chargeOn(pinCode, pinEntered);
        if (!pinEntered) {
            getOperationView().showWakeupProgress();
        }
    }

    /**
     * Overwrites the loaded profile in place with the edited times, then sends it. One enabled
     * flag drives both the weekday and weekend switches. mChargingProfile must already be loaded.
     */
    public void saveChargingProfile(String pinCode,
            boolean pinEntered,
            boolean enabled,
            Integer wkDayStartHr,
            Integer wkDayStartMin,
            Integer wkDayEndHr,
            Integer wkDayEndMin,
            Integer wkEndStartHr,
            Integer wkEndStartMin,
            Integer wkEndEndHr,
            Integer wkEndEndMin) {
        mChargingProfile.chargeProfileEnabledWeekends = enabled;
        mChargingProfile.chargeProfileEnabledWeekdays = enabled;

        mChargingProfile.chargeStartWeekDayHr = wkDayStartHr;
        mChargingProfile.chargeStartWeekDayMin = wkDayStartMin;
        mChargingProfile.chargeEndWeekDayHr = wkDayEndHr;
        mChargingProfile.chargeEndWeekDayMin = wkDayEndMin;

        mChargingProfile.chargeStartWeekEndHr = wkEndStartHr;
        mChargingProfile.chargeStartWeekEndMin = wkEndStartMin;
        mChargingProfile.chargeEndWeekEndHr = wkEndEndHr;
        mChargingProfile.chargeEndWeekEndMin = wkEndEndMin;

        // The same object stays cached here. A failed or pending save reloads mChargingProfile
        // from mChargingManager, but only the enabled state is pushed back to the view.
        mService.setChargingProfile(pinCode, pinEntered, mChargingProfile);
        if (!pinEntered) {
            getOperationView().showWakeupProgress();
        }
    }

    /**
     * Formats a start–end window as 12-hour text. For example, 0:05 to 13:30 gives 12:05 am -
     * 01:30 pm, and 12:00 to 23:45 gives 12:00 pm - 11:45 pm. A null argument fails on unboxing.
     */
    public String timeFromIntegers(Integer startHr,
            Integer startMin,
            Integer endHr,
            Integer endMin) {
        String time = "";
        // 24-hour values become 12-hour values, with 0 shown as 12
        int hr = startHr < 13 ? startHr : startHr - 12;
        // Hour 12 stays 12 yet counts as pm, because it is below 13 but not below 12.
        boolean am = startHr < 12 ? true : false;
        time += (hr != 0 ? String.format("%02d", hr) : 12) + ":" + String.format("%02d", startMin) + (am ? " am" : " pm");
        hr = endHr < 13 ? endHr : endHr - 12;
        am = endHr < 12 ? true : false;
        time += " - " + (hr != 0 ? String.format("%02d", hr) : 12) + ":" + String.format("%02d", endMin) + (am ? " am" : " pm");
        return time;
    }

    /**
     * RoboGuice delivers the activity's OnStartEvent here. The screen is redrawn from what the
     * managers already hold, without calling the service.
     */
    public void loadCachedDataOnStart(@Observes OnStartEvent event) {
        refreshData();
        refreshChargingProfileData();
    }

    /**
     * Pushes the status held by mStatusManager into the view; with no status, the view keeps
     * whatever it already shows.
     */
    public void refreshData() {
        VehicleStatus status = mStatusManager.get();
        if (status != null) {
            getView().setBatteryChargeLevel(status.stateOfCharge);
            getNavigationView().setUpdateTime(status.getPrettyUpdateTimestamp(getActivity()));
            setViewPluggedInIcon(status.charging, status.pluggedIn);
            setViewPluggedInIconLevelText(status.chargeType);
            setViewPluggedInText(status.charging, status.stateOfCharge, status.pluggedIn);

            // The first two entries are shown as hours and minutes, so {1, 45} gives 1hr 45min to
            // full.
            int timeLeftToCharge[] = Utils.getChargeTimeFromMinutes(status.timeToFullyCharged);
            getView().setTimeLeftToFullCharge(
                    timeLeftToCharge[0] + "hr " + timeLeftToCharge[1] + "min to full");
            if (status.charging) {
                getView().startCharging();
            } else {
                getView().stopCharging();
            }
        }
    }

    /**
     * Used after a failed or pending profile save: it reloads the stored profile so the enabled
     * switch reflects that profile rather than the value just edited.
     */
    public void resetChargingProfileEnabled() {
        mChargingProfile = mChargingManager.get();
        if (mChargingProfile != null) {
            updateChargingProfileEnabled();
        }
    }

    /**
     * Maps the charge type to a level digit by substring. Checks run in order, so a type
     * containing both 110v and 240v yields 1, and a null or unmatched type clears the text.
     */
    private void setViewPluggedInIconLevelText(String chargeType) {
        String levelText = "";
        if (chargeType != null) {
            if (chargeType.contains("110v"))
                levelText = "1";
            else if (chargeType.contains("240v"))
                levelText = "2";
            else if (chargeType.contains("level3"))
                levelText = "3";
        }
        getView().setPluggedInIconText(levelText);
    }

    /**
     * Picks exactly one string: charging wins over plug state, then unplugged and
     * plugged-in-but-idle each get their own text.
     */
    private void setViewPluggedInText(boolean charging, int stateOfCharge, boolean pluggedIn) {

        if (charging) {
            getView().setPluggedInInformationTextTo(R.string.cC);
        }
        else if (!charging && !pluggedIn) {
            getView().setPluggedInInformationTextTo(R.string.cr);
        }
        else if (!charging && pluggedIn) {
            getView().setPluggedInInformationTextTo(R.string.cD);
        }
    }

    /**
     * Later checks override earlier ones, so charging picks x even when unplugged. The three cases
     * cover every combination, so 0 is never passed to the view.
     */
    private void setViewPluggedInIcon(boolean charging, boolean pluggedIn) {
        int iconResourceId = 0;
        if (!pluggedIn) {
            iconResourceId = R.drawable.A;
        }
        if (charging) {
            iconResourceId = R.drawable.x;
        }
        if (pluggedIn && !charging) {
            iconResourceId = R.drawable.y;
        }
        getView().setPluggedInIconTo(iconResourceId);
    }

    /**
     * Reloads mChargingProfile and, if one is present, redraws the times, wheels and enabled
     * state.
     */
    private void refreshChargingProfileData() {
        mChargingProfile = mChargingManager.get();
        if (mChargingProfile != null) {
            Ln.d("Setting ChargingProfile values from cached profile %s", mChargingProfile);
            updateProfileTimes();
            updateChargingProfileEnabled();
        }
    }

    /**
     * Shows enabled when either the weekday or weekend flag is set; saveChargingProfile always
     * sets both flags to the same value.
     */
    private void updateChargingProfileEnabled() {
        if (mChargingProfile.chargeProfileEnabledWeekdays
                || mChargingProfile.chargeProfileEnabledWeekends) {
            getView().chargingProfileEnabled();
        } else {
            getView().chargingProfileDisabled();
        }
    }

    /**
     * Calls super first, then updates this screen per operation; unlisted operations get only the
     * superclass handling.
     */
    @Override
    public void onOperationSuccess(Operation.Type operation) {
        super.onOperationSuccess(operation);
        switch (operation) {
            case GET_STATUS:
                refreshData();
                break;
            // A fetched profile replaces the working copy and redraws the schedule.
            case GET_CHARGING_PROFILE:
                refreshChargingProfileData();
                break;
            case SET_CHARGING_PROFILE:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.dw));
                getView().onChargingProfileSent();
                break;
            case CHARGE_ON:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.dv));
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceRunning(Operation.Type operation) {
        super.onServiceRunning(operation);
        switch (operation) {
            case SET_CHARGING_PROFILE:
                // Resets the enabled state from the stored profile while the request is still
                // pending. The profile was sent: a pending switch ends here too.
                resetChargingProfileEnabled();
                getView().onChargingProfileSent();
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.cv));
                break;
            case CHARGE_ON:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.cu));
                break;
            default:
                break;
        }
    }

    @Override
    public void onOperationError(Operation.Type operation, TransactionError error) {
        super.onOperationError(operation, error);
        // A value of 0 means no dialog, so operations not listed get only the superclass handling.
        int errorTextResourceId = 0;
        // Formatted up front for every operation, including those that show no dialog.
        String correctFormattedErrorMsg = Utils.getErrorMessageFor(getActivity(), error);

        switch (operation) {
            case GET_CHARGING_PROFILE:
                errorTextResourceId = R.string.bb;
                break;
            case SET_CHARGING_PROFILE:
                // A failed save reloads the stored profile so the enabled switch returns to its
                // saved value.
                resetChargingProfileEnabled();
                errorTextResourceId = R.string.bi;
                break;
            case CHARGE_ON:
                errorTextResourceId = R.string.aW;
                break;
            default:
                break;
        }
        if (errorTextResourceId != 0) {
            getNavigationView().showOperationErrorDialog(operation, errorTextResourceId, correctFormattedErrorMsg);
        }
    }

    @Override
    public void onServiceSuccess(Operation.Type operation) {
        super.onServiceSuccess(operation);
        switch (operation) {
            case SET_CHARGING_PROFILE:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.X));
                break;
            case CHARGE_ON:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.R));
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceFailure(Operation.Type operation, String faultCode) {
        super.onServiceFailure(operation, faultCode);
        int errorTextResourceId = 0;
        switch (operation) {
            case SET_CHARGING_PROFILE:
                resetChargingProfileEnabled();
                errorTextResourceId = R.string.Y;
                break;
            case CHARGE_ON:
                // Timeout and passed-timeframe fault codes share string S; any other code gets T.
                errorTextResourceId = (TextUtils.equals(ServiceStatus.FAILURE_REASON_TIMEOUT, faultCode)
                        || TextUtils.equals(ServiceStatus.FAILURE_REASON_TIMEFRAME_PASSED, faultCode)) ? R.string.S : R.string.T;
                break;
            default:
                break;
        }
        if (errorTextResourceId != 0) {
            // Passes the raw fault code as the detail, whereas onOperationError passes a formatted
            // message.
            getNavigationView().showOperationErrorDialog(operation, errorTextResourceId, faultCode);
        }
    }
}
