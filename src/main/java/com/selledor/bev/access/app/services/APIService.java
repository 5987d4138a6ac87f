/*
 * Lets bound clients drive vehicle and session requests, and hands the asynchronous results back
 * to one registered client listener on the main thread. Each request method passes its arguments
 * unchanged to the injected VehicleController or SessionController. The service registers itself
 * as their listener in onCreate. Each callback is packed by MessageCreator into a Message (Status
 * ordinal in what, operation Type ordinal in arg1, payload in obj) and posted to
 * MessageDispatcher. MessageDispatcher decodes it and calls the current client listener while
 * holding mSyncListener.
 */
package com.selledor.bev.access.app.services;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.OperationListener;
import com.selledor.bev.access.api.interfaces.SessionController;
import com.selledor.bev.access.api.interfaces.VehicleController;
import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.NotificationSetting.ServiceType;
import com.selledor.bev.access.app.models.Operation.Type;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.services.interfaces.IAPIService;
import com.google.inject.Inject;

import java.util.Date;
import java.util.List;

import roboguice.service.RoboService;
import roboguice.util.Ln;

public class APIService extends RoboService implements OperationListener,
		IAPIService {

	/**
	 * Builds messages from mHandler, so it only works after onCreate has set mHandler.
	 */
	private class MessageCreator {
		private Message create(Type type) {
			Message msg = mHandler.obtainMessage();
			// The operation type travels as its ordinal. For example, the third Type constant is
			// sent as arg1 2, and handleMessage turns it back with Type.values()[2].
			msg.arg1 = type.ordinal();
			return msg;
		}

		public Message operationFailed(Type type, TransactionError error) {
			Message msg = create(type);
			msg.what = Status.FAILED.ordinal();
			// The error rides in obj, and handleMessage casts it back to TransactionError, so the
			// payload type must match the Status set here.
			msg.obj = error;
			return msg;
		}

		public Message operationPending(Type type) {
			Message msg = create(type);
			msg.what = Status.PENDING.ordinal();
			return msg;
		}

		public Message operationCancelled(Type type) {
			Message msg = create(type);
			msg.what = Status.SUCCESSFUL.ordinal();
			return msg;
		}

		public Message operationSuccessful(Type type) {
			Message msg = create(type);
			msg.what = Status.SUCCESSFUL.ordinal();
			return msg;
		}

		public Message serviceStarted(Type type) {
			Message msg = create(type);
			msg.what = Status.SERVICE_STARTED.ordinal();
			return msg;
		}

		public Message vehicleSleeping(Type type, Date wakeupTime) {
			Message msg = create(type);
			msg.what = Status.VEHICLE_SLEEPING.ordinal();
			// The wake-up time is carried as obj and cast back to Date when the message is
			// delivered.
			msg.obj = wakeupTime;
			return msg;
		}

		public Message pinCodeRequired(Type type) {
			Message msg = create(type);
			msg.what = Status.PIN_CODE_REQUIRED.ordinal();
			return msg;
		}

		public Message pinCodeVerificationFailed(Type type,
				Boolean newVerificationAllowed) {
			Message msg = create(type);
			msg.what = Status.PIN_CODE_VERIFICATION_FAILED.ordinal();
			// The Boolean object fits obj directly, and the dispatcher casts it back to Boolean.
			msg.obj = newVerificationAllowed;
			return msg;
		}

	}

	/**
	 * Created in onCreate, which runs on the service's main thread, so client listener callbacks
	 * are delivered there rather than on whatever thread the controllers report from.
	 */
	private class MessageDispatcher extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Holds the same lock as register and unregister, so the listener cannot be swapped
			// during a callback. Messages that arrive while no listener is registered are dropped,
			// not kept.
			synchronized (mSyncListener) {
				if (mListener != null) {
					// Reverses MessageCreator's encoding. For example, what 1 gives FAILED and
					// leads to onOperationError with the TransactionError from obj.
					Status what = Status.values()[msg.what];
					Type type = Type.values()[msg.arg1];
					switch (what) {
					case SUCCESSFUL:
						mListener.onOperationSuccess(type);
						break;
					case FAILED:
						mListener.onOperationError(type,
								(TransactionError) msg.obj);
						break;
					case VEHICLE_SLEEPING:
						mListener.onVehicleSleeping(type, (Date) msg.obj);
						break;
					case SERVICE_STARTED:
						mListener.onServiceRunning(type);
						break;
					case PENDING:
						mListener.onOperationPending(type);
						break;
					case PIN_CODE_REQUIRED:
						mListener.onPinCodeVerificationRequired(type);
						break;
					case PIN_CODE_VERIFICATION_FAILED:
						mListener.onPinCodeVerificationFailed(type,
								(Boolean) msg.obj);
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * The constant order sets the numbers stored in Message.what. Any constant without a case
	 * below falls to default and is ignored.
	 */
	private enum Status {
		SUCCESSFUL, FAILED, VEHICLE_SLEEPING, SERVICE_STARTED, PENDING, PIN_CODE_REQUIRED, PIN_CODE_VERIFICATION_FAILED
	}

	@Inject
	SessionController mAuthorizer;
	/**
	 * mHandler and mMessageCreator stay null until onCreate runs, and the notify methods depend on
	 * both.
	 */
	Handler mHandler;
	/**
	 * Only one client listener is held at a time. A new registration replaces the previous one.
	 */
	OperationListener mListener;
	MessageCreator mMessageCreator;

	@Inject
	VehicleController mProcessor;

	/**
	 * Returns this instance itself, so clients in the same process call the IAPIService methods
	 * directly.
	 */
	private Binder mBinder = new APIServiceBinder();

	/**
	 * Lets onFirstInstanceListener fire only for the first registration during this service
	 * instance's lifetime.
	 */
	private boolean mFirstListener = true;

	/**
	 * Guards mListener and mFirstListener across registration and message dispatch.
	 */
	final Object mSyncListener = new Object();

	/**
	 * Returns at once. The outcome arrives later through the OperationListener callbacks below.
	 */
	@Override
	public void chargeOff(String pinCode, boolean pinEntered) {
		mProcessor.chargeOff(pinCode, pinEntered);
	}

	@Override
	public void chargeOn(String pinCode, boolean pinEntered) {
		mProcessor.chargeOn(pinCode, pinEntered);
	}

	@Override
	public void doorLock(String pinCode, boolean pinEntered) {
		mProcessor.doorLock(pinCode, pinEntered);
	}

	@Override
	public void doorUnlock(String pinCode, boolean pinEntered) {
		mProcessor.doorUnlock(pinCode, pinEntered);
	}

	@Override
	public void getNotificationSettings(ServiceType serviceType) {
		mProcessor.getNotificationSettings(serviceType);
	}

	@Override
	public void cancelNotificationSettings(ServiceType serviceType) {
		mProcessor.cancelNotificationSettings(serviceType);

		Ln.d("Cancel Notification Settings");
	}

	@Override
	public void setChargingProfile(String pinCode, boolean pinEntered,
			ChargingProfile chargingProfile) {
		mProcessor.setChargingProfile(pinCode, pinEntered,
				chargingProfile);
	}

	@Override
	public void setNotificationSettings(
			List<NotificationSetting> notificationSettings,
			ServiceType serviceType) {
		mProcessor.setNotificationSettings(notificationSettings, serviceType);
	}

	@Override
	public void setNotificationSetting(NotificationSetting notificationSetting) {
		mProcessor.setNotificationSetting(notificationSetting);
	}

	@Override
	public void getChargingProfile() {
		mProcessor.getChargingProfile();
	}

	@Override
	public void fetchUserId() {
		// Any value getUserId returns is discarded here.
		mAuthorizer.getUserId();
	}

	@Override
	public void getUserVehicles() {
		mProcessor.getUserVehicles();
	}

	@Override
	public void getVehiclePosition(Location clientLocation) {
		mProcessor.getVehiclePosition(clientLocation);
	}

	@Override
	public void getVehicleStatus() {
		mProcessor.getVehicleStatus();
	}

	@Override
	public void honkAndBlink(String pinCode, boolean pinEntered,
			Location location) {
		mProcessor.honkAndBlink(pinCode, pinEntered, location);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Ln.d("APIService bound");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Ln.d("APIService created");
		// The handler and creator are built before the service registers as a listener, so a
		// callback that arrives right after registration finds both ready.
		mHandler = new MessageDispatcher();
		mMessageCreator = new MessageCreator();
		mProcessor.addListener(this);
		mAuthorizer.setListener(this);
	}

	@Override
	public void onDestroy() {
		Ln.d("APIService destroyed");
		// Detaches from both controllers before the service is torn down, so no further callbacks
		// reach this instance.
		mProcessor.removeListener(this);
		mAuthorizer.removeListener(this);
		super.onDestroy();
	}

	/**
	 * Left empty. The service itself has no first-listener work.
	 */
	@Override
	public void onFirstInstanceListener() {
	}

	@Override
	public void onOperationError(Type type, TransactionError error) {
		// Logs the error's name, then hands the error on for delivery on the main thread.
		Ln.d("Service.onOperationError(%s, %s)", type.name(), error.name());
		notifyOperationError(type, error);
	}

	@Override
	public void onOperationPending(Type type) {
		Ln.d("Service.onOperationPending(%s)", type.name());
		notifyOperationPending(type);
	}

	@Override
	public void onOperationSuccess(Type type) {
		Ln.d("Service.onOperationSuccess(%s)", type.name());
		notifyOperationCompleted(type);
	}

	@Override
	public void onServiceRunning(Type operation) {
		notifyServiceRunning(operation);
	}

	@Override
	public void onVehicleSleeping(Type operation, Date wakeupTime) {
		notifyVehicleSleeping(operation, wakeupTime);
	}

	@Override
	public void onPinCodeVerificationRequired(Type operation) {
		notifyPinCodeRequired(operation);
	}

	@Override
	public void onPinCodeVerificationFailed(Type operation,
			Boolean newVerificationAllowed) {
		notifyPinCodeVerificationFailed(operation, newVerificationAllowed);
	}

	@Override
	public void preconditioningOff(String pinCode, boolean pinEntered) {
		mProcessor.preconditioningOff(pinCode, pinEntered);
	}

	@Override
	public void preconditioningOn(String pinCode, boolean pinEntered) {
		mProcessor.preconditioningOn(pinCode, pinEntered);
	}

	@Override
	public void registerMobile() {
		mAuthorizer.registerMobile();
	}

	@Override
	public void registerOperationListener(OperationListener listener) {
		synchronized (mSyncListener) {
			// The previous listener is replaced without being told.
			mListener = listener;
			mProcessor.addListener(this);
			// Only the first listener registered on this service instance gets
			// onFirstInstanceListener. Later registrations skip it because the flag is now false.
			if (mFirstListener) {
				mListener.onFirstInstanceListener();
				mFirstListener = false;
			}
		}
	}

	@Override
	public void renewTokens() {
		mAuthorizer.renewTokens();
	}

	@Override
	public void searchChargeStations() {
		mProcessor.searchChargeStations();
	}

	@Override
	public void searchPoi(String term) {
		mProcessor.searchPoi(term);
	}

	@Override
	public void sendPoi(String pinCode, boolean pinEntered, POI poi) {
		mProcessor.sendPoi(pinCode, pinEntered, poi);
	}

	@Override
	public void unregisterOperationListener(OperationListener listener) {
		synchronized (mSyncListener) {
			// Clears the listener only when it is the current one. A late unregister from a
			// listener that was already replaced leaves the newer listener in place.
			if (listener == mListener) {
				mListener = null;
			}
		}
	}

	@Override
	public void updateVehicleStatus(boolean ignoreSleepTime) {
		mProcessor.updateVehicleStatus(ignoreSleepTime);
	}

	@Override
	public void login(String username, String password) {
		Ln.d("Calling Server.login(%s)", username);
		mAuthorizer.login(username, password);
	}

	@Override
	public void logout() {
		mAuthorizer.logout();
	}

	private void notifyOperationCompleted(Type type) {
		Message msg = mMessageCreator.operationSuccessful(type);
		// Only queues the message. The listener is looked up when the message is handled, so a
		// listener registered in between gets the callback.
		mHandler.sendMessage(msg);
	}

	private void notifyOperationError(Type type, TransactionError error) {
		Message msg = mMessageCreator.operationFailed(type, error);
		mHandler.sendMessage(msg);

	}

	private void notifyOperationPending(Type type) {
		Message msg = mMessageCreator.operationPending(type);
		mHandler.sendMessage(msg);
	}

	private void notifyServiceRunning(Type type) {
		Message msg = mMessageCreator.serviceStarted(type);
		mHandler.sendMessage(msg);
	}

	private void notifyVehicleSleeping(Type type, Date wakeupTime) {
		Message msg = mMessageCreator.vehicleSleeping(type, wakeupTime);
		mHandler.sendMessage(msg);
	}

	private void notifyPinCodeRequired(Type type) {
		Message msg = mMessageCreator.pinCodeRequired(type);
		mHandler.sendMessage(msg);
	}

	private void notifyPinCodeVerificationFailed(Type type,
			Boolean newVerificationAllowed) {
		Message msg = mMessageCreator.pinCodeVerificationFailed(type,
				newVerificationAllowed);
		mHandler.sendMessage(msg);
	}

	@Override
	public void getPoiAttributes(POI poi) {
		mProcessor.getPoiAttributes(poi);
	}

	@Override
	public void renewMobile() {
		mAuthorizer.renewMobile();
	}

	/**
	 * Gives clients in the same process direct access to this service instance.
	 */
	public class APIServiceBinder extends Binder {
		public APIService getService() {
			return APIService.this;
		}
	}

}
