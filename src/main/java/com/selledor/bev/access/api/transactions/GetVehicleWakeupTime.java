/*
 * Asks when the selected vehicle next wakes. A 200 answer is success, 404 is UNKNOWN_VEHICLE, 500
 * is SERVER_ERROR and any other code is UNKNOWN_ERROR; a missing response gets the error kind of
 * the I/O failure. Only on success does the listener receive the body to parse.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

/**
 * GETs the wake-up time and state of the selected vehicle (read by WakeUpTime.parseFrom).
 */
public class GetVehicleWakeupTime extends IF9GetTransaction {

	GetVehicleWakeupTime(){}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		// The vehicle in the path is the one selected when execute runs.
		return "vehicles/" + mPreferences.getSelectedVehicle() + "/wakeupTime";
	}

	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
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
