/*
 * Builds a POST that switches on several tagged notification settings for one service of the
 * selected vehicle. The service type chooses the path, and the list of settings is folded into one
 * semicolon-separated configuration string. setServiceType and setNotifications must both be
 * called before the request is built, because the path and body read them without null checks. The
 * listener is told the result from the response status.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.NotificationSetting;

import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class subscribes for notifications for a particular service type.
 *
 */
public class SetNotifications extends IF9PostTransaction {

	/**
	 * Chooses the serviceconfig path segment. The body never reads it.
	 */
	private NotificationSetting.ServiceType mServiceType;
	/**
	 * Each entry adds one tag=channels segment to the configuration.
	 */
	private List<NotificationSetting> mSettings;
	
	/**
	 * Package protected constructor; instances are created by the factory.
	 */
	SetNotifications()
	{
		super();
	}

	/**
	 * Sets the service that we are subscribing for notification.
	 * @param serviceType Notification service
	 * @return The transaction instance
	 */
	public SetNotifications setServiceType(NotificationSetting.ServiceType serviceType)
	{
		mServiceType = serviceType;
		return this;
	}

	/**
	 * Defines the details of the notifications to set
	 * @param settings List of notifications
	 * @return The transaction instance
	 */
	public SetNotifications setNotifications(List<NotificationSetting> settings)
	{
		mSettings = settings;
		return this;
	}
	
	/** @inheritDoc */
	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		// Example: vehicle V1 and a service code X give vehicles/V1/serviceconfig/X.
		return "vehicles/" + vin + "/serviceconfig/" + mServiceType.getCode();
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

		String configuration = "";
		// Example: settings A with email only and B with both give A=email;B=email,sms; before the
		// trim below. A setting with neither flag adds tag= with no channel.
		for (NotificationSetting setting : mSettings) {
			configuration += setting.tag + "=";
			if (setting.email && !setting.sms) {
				configuration += "email";
			} else if (setting.sms && !setting.email) {
				configuration += "sms";
			} else if (setting.sms && setting.email) {
				configuration += "email,sms";
			}
			configuration += ";";
		}

        //remove last ;
        if (configuration.length() > 0) {
            // Only the trailing semicolon is cut. With an empty list the string stays empty and
            // the length check avoids substring on -1.
            configuration = configuration.substring(0, configuration.length() - 1);
        }

		try {
			// State is always on. Which tags get which channels travels only in the configuration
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
        // Only 204 is success. 403 maps straight to SERVICE_NOT_STARTED, and a missing response
        // goes to the inherited error handling.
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
