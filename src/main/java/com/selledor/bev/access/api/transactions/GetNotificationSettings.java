/*
 * Fetches the notification configuration of one ServiceType for the selected vehicle with a GET.
 * The type must be set before the path is built. The listener gets this transaction back, so it
 * can read both the reply and the requested type.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.NotificationSetting;

import org.apache.http.HttpStatus;

public class GetNotificationSettings extends IF9GetTransaction {

	GetNotificationSettings(){}
	
	/**
	 * Listeners receive this transaction in their callbacks, so getServiceType tells them which
	 * type a reply belongs to.
	 */
	private NotificationSetting.ServiceType mServiceType;
	
	public void setServiceType(NotificationSetting.ServiceType serviceType) {
		mServiceType = serviceType;
	}
	
	public NotificationSetting.ServiceType getServiceType() {
		return mServiceType;
	}
	
	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		// getCode is called on the type, so a missing setServiceType call throws here.
		return "vehicles/" + vin + "/serviceconfig/" + mServiceType.getCode();
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// Only 200 is success. 403 maps to SERVICE_NOT_STARTED and 404 maps to an unknown
			// vehicle.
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
			// No response was stored, so handleTransactionError chooses the outcome.
			handleTransactionError(callback);
		}
	
	}
	
}
