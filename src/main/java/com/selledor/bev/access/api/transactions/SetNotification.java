/*
 * Turns a single notification setting into a POST that switches one service's notifications on for
 * the selected vehicle. The setting's service type picks the path, and its email and sms flags
 * pick the channel list in the body. setNotification must be called before the path or body is
 * built, since both read the setting without a null check.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.NotificationSetting;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class subscribes for notifications for a particular service type.
 *
 */
public class SetNotification extends IF9PostTransaction {

	/**
	 * Provides both the service type for the path and the channel flags for the body.
	 */
	private NotificationSetting mSetting;
	
	/**
	 * Package protected constructor; instances are created by the factory.
	 */
	SetNotification()
	{
		super();
	}

	/**
	 * Defines the details of the notification to set
	 * @param setting Notification details
	 * @return The transaction instance
	 */
	public SetNotification setNotification(NotificationSetting setting)
	{
		mSetting = setting;
		return this;
	}
	
	/** @inheritDoc */
	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		// Example: vehicle V1 and a service type whose code is X give vehicles/V1/serviceconfig/X.
		return "vehicles/" + vin + "/serviceconfig/" + mSetting.serviceType.getCode();
	}

	/** @inheritDoc */
	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	/** @inheritDoc */
	@Override
	protected void setupRequestBody(JSONObject requestBody)
	{
		// Both flags give evNotification=email,sms, one flag gives just that channel, and neither
		// leaves evNotification= with an empty value.
		String configuration = "evNotification=";
        if( mSetting.sms && mSetting.email )
            configuration += "email,sms";
        else if( mSetting.email )
            configuration += "email";
        else if( mSetting.sms )
            configuration += "sms";

		try {
			// State is always sent as on. Channels are chosen only through the configuration
			// string.
			requestBody.put("state", "on");
			requestBody.put("configuration", configuration);
		} catch (JSONException e) {
			handleJSONException(e);
		}
	}

	/** @inheritDoc */
	@Override
	protected void transactionTerminated(TransactionListener callback)
	{
        // Only 204 counts as success here. A 403 is reported directly as SERVICE_NOT_STARTED
        // rather than going through the inherited forbidden handling.
        if (mResponse != null) {
            switch (mResponse.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_NO_CONTENT:
                    callback.onTransactionSuccessful(this);
                    break;
                case HttpStatus.SC_FORBIDDEN:
                    callback.onTransactionError(this, TransactionError.SERVICE_NOT_STARTED);
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    callback.onTransactionError(this, TransactionError.UNKNOWN_VEHICLE);
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    callback.onTransactionError(this, TransactionError.SERVER_ERROR);
                    break;
                default:
                    callback.onTransactionError(this, TransactionError.UNKNOWN_ERROR);
            }
        } else {
            handleTransactionError(callback);
        }
	}
}
