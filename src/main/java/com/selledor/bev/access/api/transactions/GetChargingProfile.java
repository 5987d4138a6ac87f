/*
 * Fetches the charging profile of the selected vehicle with a GET and reports the result to a
 * TransactionListener. Only a 200 reply is success.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

public class GetChargingProfile extends IF9GetTransaction {

	GetChargingProfile(){}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		// With selected vehicle V1, the path is vehicles/V1/chargingProfile.
		return "vehicles/" + vin + "/chargingProfile";
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// Unlike the command transactions, a 403 here maps straight to SERVICE_NOT_STARTED
			// rather than going to handle403TransactionError.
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
