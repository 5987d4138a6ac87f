/*
 * Drives the vehicle dashboard screen by reacting to activity lifecycle events delivered to its
 * @Observes methods, sending remote vehicle commands to the bound service, and turning the cached
 * vehicle status into view calls. On create it sends the user to login or vehicle selection when
 * needed, or flags a forced status refresh that runs once the service is bound. On resume it
 * registers the location receiver, starts location updates, may renew tokens and sets the car
 * name; on pause it undoes the receiver and the updates. The operation and service callbacks map
 * each operation type to a notification or error dialog, and a token renewal success chains into a
 * mobile renewal and then a data refresh.
 */
package com.selledor.bev.access.app.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.FiatBevApplication;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.TyrePressure;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.app.views.interfaces.IDashboardActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;
import com.novoda.location.Locator;
import com.novoda.location.exception.NoProviderAvailable;

import java.util.List;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public class DashboardPresenter extends OperationPresenter<IDashboardActivity> {

	/**
	 * Taken from the application in initializeLocator on create; the resume and pause handlers and
	 * the receiver use it, so they rely on that create-time handler having run first.
	 */
	Locator mLocator;
	/**
	 * Set on create when the launching intent forces a refresh, and consumed once in
	 * onServiceBound, which defers the shallow refresh until the service is bound.
	 */
	boolean mShouldBeginStatusUpdate = false;
	/**
	 * Latest fix copied from the locator by freshLocationReceiver; it stays null until the first
	 * broadcast arrives, which is what isLocationAvailable reports.
	 */
	Location mLastLocation = null;

	@Inject
	IPreferences mPreferences;
	@Inject
	Vehicle.Manager mVehicleManager;

	/**
	 * Each command method sends its request to the service first, then lets onOperationTriggered
	 * show wake-up progress or a notification using the given string resource.
	 */
	public void lockCar(String pinCode, boolean pinEntered){
		mService.doorLock(pinCode, pinEntered);
		onOperationTriggered(pinCode, pinEntered, R.string.cR);
	}

	public void unlockCar(String pinCode, boolean pinEntered){
		mService.doorUnlock(pinCode, pinEntered);
		onOperationTriggered(pinCode, pinEntered, R.string.cU);
	}

	public void chargeOn(String pinCode, boolean pinEntered){
		mService.chargeOn(pinCode, pinEntered);
		onOperationTriggered(pinCode, pinEntered, R.string.cP);
	}

	public void honkHorn(String pinCode, boolean pinEntered) {
		// mLastLocation is passed as it stands and may still be null here if no location broadcast
		// has been received yet.
		mService.honkAndBlink(pinCode, pinEntered, mLastLocation);
		onOperationTriggered(pinCode, pinEntered, R.string.cQ);
	}

	public void preconditioningOff(String pinCode, boolean pinEntered) {
		mService.preconditioningOff(pinCode, pinEntered);
		onOperationTriggered(pinCode, pinEntered, R.string.cS);
	}

	public void preconditioningOn(String pinCode, boolean pinEntered) {
		mService.preconditioningOn(pinCode, pinEntered);
		onOperationTriggered(pinCode, pinEntered, R.string.cT);
	}

	/**
	 * Checks run in order: login first, then vehicle selection, then the forced refresh. Only the
	 * vehicle-list route finishes this activity, so the dashboard is not left underneath that
	 * screen.
	 */
	public void initialChecks(@Observes OnCreateEvent e) {
		if(!mPreferences.isLoggedIn()) {
			getNavigationView().startLoginActivity();
		}else if (!mPreferences.isCarSelected()) {
			getView().startVehicleListActivity();
			getActivity().finish();
		}else if (refreshForced()) {
			mShouldBeginStatusUpdate = true;
		}
	}

	void initializeLocator(@Observes OnCreateEvent e) {
		FiatBevApplication app = (FiatBevApplication) getActivity().getApplication();
		mLocator = app.getLocator();
	}

	/**
	 * Registering on every resume is paired with unregistering on every pause; Android throws if a
	 * receiver that is not registered is unregistered.
	 */
	void startLocator(@Observes OnResumeEvent e) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FiatBevApplication.LOCATION_UPDATE_ACTION);
		getActivity().registerReceiver(freshLocationReceiver, intentFilter);

		try {
			mLocator.startLocationUpdates();
		} catch (NoProviderAvailable noProviderAvailable) {
			Ln.w(noProviderAvailable, "Could not find a location provider");
			getView().showLocationErrorDialog();
		}
	}

	void stopLocator(@Observes OnPauseEvent e) {
		getActivity().unregisterReceiver(freshLocationReceiver);
		mLocator.stopLocationUpdates();
	}

	/**
	 * Refreshes the view from cached status only while tokens are valid; otherwise the resume
	 * handler may renew them first.
	 */
	public void loadCachedDataOnStart(@Observes OnStartEvent e) {
		if(mPreferences.areTokensValid())
			refreshData();
	}

	void checkTokenExpiration(@Observes OnResumeEvent e) {
		Ln.d("DashboardPresenter - checkTokenExpiration");
		// Renews only when tokens are expired but renewable; a success triggers renewMobile, and
		// that success in turn calls refreshData.
		if(!mPreferences.areTokensValid() && mPreferences.areTokensRenewable()) {
			Ln.d("DashboardPresenter -renewing Oauth Token");
			mService.renewTokens();
		}
	}

	public void updateCarName(@Observes OnResumeEvent e) {
		setCarName();
	}

	public boolean isLocationAvailable() {
		return mLastLocation != null;
	}

	@Override
	void onServiceBound() {
		super.onServiceBound();

		if(mShouldBeginStatusUpdate) {
			// The flag is cleared before refreshing so a later bind does not start another
			// refresh.
			mShouldBeginStatusUpdate = false;
			startShallowRefresh();
		}
	}

	@Override
	public void onOperationSuccess(Operation.Type operation) {
		super.onOperationSuccess(operation);

		// 0 means no dialog, as generated resource ids are nonzero; GET_STATUS and RENEW_MOBILE
		// refresh the view, RENEW_TOKENS chains to the mobile renewal, and any type not listed
		// shows nothing.
		int messageId = 0;

		switch (operation) {
			case GET_STATUS: refreshData(); break;
			case CHARGE_ON: messageId = R.string.dv; break;
			case DOOR_LOCK: messageId = R.string.dx; break;
			case DOOR_UNLOCK: messageId = R.string.dy; break;
			case RENEW_MOBILE: refreshData(); break;
			case RENEW_TOKENS: mService.renewMobile(); break;
			case HONK_BLINK: messageId = R.string.dz; break;
			case PRECONDITIONING_ON: messageId = R.string.dB; break;
			case PRECONDITIONING_OFF: messageId = R.string.dA; break;
		}

		if(messageId != 0) {
			getNavigationView().showNotificationDialog(getActivity().getString(messageId));
		}
	}

	@Override
	public void onOperationError(Operation.Type operation, TransactionError error) {
		super.onOperationError(operation, error);

		String errorMessage = Utils.getErrorMessageFor(getActivity(), error);

		// Falls back to a generic string when Utils has no message for this error.
		if(errorMessage == null) {
			errorMessage = getActivity().getString(R.string.E);
		}

		switch (operation) {
			case RENEW_MOBILE:
			case RENEW_TOKENS:
				// A failed renewal logs the user out before the error dialog, with the error
				// message formatted into a longer string.
				logout();
				getNavigationView().showErrorDialog(getActivity().getString(R.string.bw, errorMessage));
				break;
			case GET_POSITION:
				// A NO_CONTENT result for the position request is silently ignored; any other
				// error is shown.
				if(error != TransactionError.NO_CONTENT) {
					getNavigationView().showErrorDialog(getActivity().getString(R.string.bk, errorMessage));
				}
				break;
			case GET_CHARGING_PROFILE:
				getNavigationView().showErrorDialog(getActivity().getString(R.string.bb, errorMessage));
				break;
			case DOOR_LOCK:
			case DOOR_UNLOCK:
			case PRECONDITIONING_ON:
			case PRECONDITIONING_OFF:
			case HONK_BLINK:
			case CHARGE_ON:
				// Remote commands show the bare error message; operation types not listed here
				// show nothing.
				getNavigationView().showErrorDialog(errorMessage);
				break;
		}
	}

	@Override
	public void onServiceRunning(Operation.Type operation) {
		super.onServiceRunning(operation);

		// Shows an in-progress message for each remote command once the service reports it
		// running; other types leave messageId at 0 and show nothing.
		int messageId = 0;

		switch (operation) {
			case CHARGE_ON:
				messageId = R.string.cu;
				break;

			case DOOR_LOCK:
				messageId = R.string.cx;
				break;

			case DOOR_UNLOCK:
				messageId = R.string.cB;
				break;

			case HONK_BLINK:
				messageId = R.string.cw;
				break;

			case PRECONDITIONING_ON:
				messageId = R.string.cz;
				break;

			case PRECONDITIONING_OFF:
				messageId = R.string.cy;
				break;
		}

		if(messageId != 0) {
			getNavigationView().showNotificationDialog(getActivity().getString(messageId));
		}
	}

	@Override
	public void onServiceSuccess(Operation.Type operation) {
		super.onServiceSuccess(operation);

		int messageId = 0;

		// Same mapping shape as onServiceRunning, but with the completion messages.
		switch (operation) {
			case CHARGE_ON:
				messageId = R.string.R;
				break;

			case DOOR_LOCK:
				messageId = R.string.br;
				break;

			case DOOR_UNLOCK:
				messageId = R.string.dr;
				break;

			case HONK_BLINK:
				messageId = R.string.bp;
				break;

			case PRECONDITIONING_ON:
				messageId = R.string.cH;
				break;

			case PRECONDITIONING_OFF:
				messageId = R.string.cF;
				break;
		}

		if(messageId != 0) {
			getNavigationView().showNotificationDialog(getActivity().getString(messageId));
		}
	}

	@Override
	public void onServiceFailure(Operation.Type operation, String status) {
		super.onServiceFailure(operation, status);

		int messageId = 0;

		switch (operation) {
			case CHARGE_ON:
				// A charge-on failure chooses one message when the status is a timeout or a passed
				// timeframe and a different message for every other status.
				if(ServiceStatus.FAILURE_REASON_TIMEOUT.equals(status)
						|| ServiceStatus.FAILURE_REASON_TIMEFRAME_PASSED.equals(status)) {
					messageId = R.string.S;
				} else {
					messageId = R.string.T;
				}
				break;

			case DOOR_LOCK:
				messageId = R.string.bs;
				break;

			case DOOR_UNLOCK:
				messageId = R.string.ds;
				break;

			case HONK_BLINK:
				messageId = R.string.bq;
				break;

			case PRECONDITIONING_ON:
				messageId = R.string.cI;
				break;

			case PRECONDITIONING_OFF:
				messageId = R.string.cG;
				break;
		}

		if(messageId != 0) {
			getNavigationView().showNotificationDialog(getActivity().getString(messageId));
		}
	}

	@Override
	public void onPinCodeVerificationFailed(Operation.Type operation, Boolean newVerificationAllowed) {
		super.onPinCodeVerificationFailed(operation, newVerificationAllowed);
		// Passes null to hide the notifications after the base class handles the failed PIN check.
		getView().hideNotifications(null);
	}

	private void refreshData(){
		// Reads the cached status; when none is cached the view is left untouched.
		VehicleStatus status = mStatusManager.get();
		if (status != null){
			getView().setBatteryChargeStats(status.stateOfCharge, status.timeToFullyCharged);
			setViewTyrePressures(status.tyrepressure);
			getNavigationView().setUpdateTime(status.getPrettyUpdateTimestamp(getActivity()));
			if(status.charging) {
				getView().startedCharging();

				// The first two entries of the returned array are sent to the view as separate
				// strings.
				int[] timeLeftToCharge = Utils.getChargeTimeFromMinutes(status.timeToFullyCharged);

				getView().setTimeLeftToFullCharge(
						Integer.toString(timeLeftToCharge[0]),
						Integer.toString(timeLeftToCharge[1])
						);
			} else {
				getView().stopCharging(status.pluggedIn);
			}
			// Plug image, preconditioning, charge level, range and text colours are all redrawn
			// from the same status on every refresh.
			setViewPluggedInStatus(status);
			setViewPreconditioningStatus(status.preconditioning);
			setViewChargeLevel(status.chargeType);

			getView().setRangeLeft(Integer.toString(status.getDistanceToEmptyBatteryInMiles()));

			setViewTextColors(status.stateOfCharge);
		}
	}

	/**
	 * Returns false when there is no intent or the extra is absent.
	 */
	private boolean refreshForced() {
		Intent i = getActivity().getIntent();
		if (i != null){
			return i.getBooleanExtra(DashboardActivity.BUNDLE_FORCE_REFRESH, false);
		}
		return false;
	}

	public void setCarName() {
		List<Vehicle> vehicles = mVehicleManager.all();

		// With several vehicles, show the last 9 characters of the selected VIN
		if(vehicles.size()>1){
			String vehicleVinNumber = mPreferences.getSelectedVehicle();
			// Example: a 17-character VIN gives cutIndex 8, leaving the last 9 characters; a VIN
			// shorter than 9 gives a negative index, clamped to 0 so the whole string shows.
			int cutIndex = vehicleVinNumber.length()-9;
			if(cutIndex<0)cutIndex = 0;
			vehicleVinNumber = vehicleVinNumber.substring(cutIndex,vehicleVinNumber.length());
			getView().setCarName(vehicleVinNumber);
		}else{
			// With one vehicle, or none, a fixed string is shown instead of the VIN.
			getView().setCarName(getActivity().getString(R.string.bn));
		}

	}

	/**
	 * Each wheel gets one of two drawables; only the exact string "Normal" selects the first, so a
	 * null or differently cased status selects the other.
	 */
	private void setTyrePressureImages(TyrePressure pressure) {
		int frontLeftTyreImage;
		if("Normal".equals(pressure.frontLeftTyreStatus)) {
			frontLeftTyreImage = R.drawable.bO;
		} else {
			frontLeftTyreImage = R.drawable.bN;
		}

		int frontRightTyreImage;
		if("Normal".equals(pressure.frontRightTyreStatus)) {
			frontRightTyreImage = R.drawable.bQ;
		} else {
			frontRightTyreImage = R.drawable.bP;
		}

		int rearLeftTyreImage;
		if("Normal".equals(pressure.rearLeftTyreStatus)) {
			rearLeftTyreImage = R.drawable.bK;
		} else {
			rearLeftTyreImage = R.drawable.bJ;
		}

		int rearRightTyreImage;
		if("Normal".equals(pressure.rearRightTyreStatus)) {
			rearRightTyreImage = R.drawable.bM;
		} else {
			rearRightTyreImage = R.drawable.bL;
		}

		getView().setTyreImagesToResources(frontLeftTyreImage, frontRightTyreImage, rearLeftTyreImage, rearRightTyreImage);
	}

	private void setViewChargeLevel(String chargeLevel) {
		// Substrings are tested in order and the first match wins, e.g. "ac240v" gives "2"; a null
		// or unmatched value sends an empty string to the view.
		String level = "";
		if(chargeLevel != null) {
			if (chargeLevel.contains("110v")) {
				level = "1";
			} else if (chargeLevel.contains("240v")) {
				level = "2";
			} else if (chargeLevel.contains("level3")) {
				level = "3";
			}
		}

		getView().setChargeLevel(level);
	}

	private void setViewPluggedInStatus(VehicleStatus status) {
		// Charging takes priority regardless of the plug flag; only plugged-in and not charging
		// selects the second image, and anything else the third.
		if(status.charging){
			getView().setPluggedInImage(R.drawable.M);
		}else if(status.pluggedIn && !status.charging){
			getView().setPluggedInImage(R.drawable.N);
		}else{
			getView().setPluggedInImage(R.drawable.L);
		}
	}

	private void setViewPreconditioningStatus(boolean isPreconditioningOn) {
		getView().setPreconditioningState(isPreconditioningOn);
	}

	private void setViewTextColors(float stateOfCharge) {
		// Converts a percentage to a fraction, e.g. 75 becomes 0.75, and applies the same colour
		// to both the range and the charge-time text.
		double batteryCharge = stateOfCharge/100.0;
		getView().setRangeLeftColor(Utils.getBatteryColor(batteryCharge));
		getView().setChargeTimeLeftColor(Utils.getBatteryColor(batteryCharge));
	}

	private void setViewTyrePressures(TyrePressure pressures) {
		if(pressures != null){
			// Pressures are passed front right, front left, rear right, rear left, in that order,
			// each converted from hPa to a psi string.
			getView().setTirePressures(
					TyrePressure.hpaToPrettyPsiString(pressures.frontRightTyrePressure),
					TyrePressure.hpaToPrettyPsiString(pressures.frontLeftTyrePressure),
					TyrePressure.hpaToPrettyPsiString(pressures.rearRightTyrePressure),
					TyrePressure.hpaToPrettyPsiString(pressures.rearLeftTyrePressure));
			setTyrePressureImages(pressures);
		}
	}

	/**
	 * Before the PIN is entered, the wake-up progress is shown. After it, the dialog appears only
	 * when a PIN code was given.
	 */
	private void onOperationTriggered(String pinCode, boolean pinEntered, int toDisplayInNotification) {
		if (!pinEntered) {
			getOperationView().showWakeupProgress();
		} else {
			// After PIN entry a null PIN code shows nothing at all.
			if (pinCode != null) {
				getNavigationView().showNotificationDialog(getActivity().getString(toDisplayInNotification));
			}
		}
	}

	public BroadcastReceiver freshLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the locator's current fix rather than anything carried in the broadcast
			// intent.
			mLastLocation = mLocator.getLocation();
		}
	};
}
