/*
 * Posts a charge-on command for the selected vehicle and turns the HTTP reply into one
 * TransactionListener callback. The path comes from the VIN in preferences, and the body is the
 * base operation body unchanged. Both 200 and 202 count as success, while 403 goes to the shared
 * handle403TransactionError.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.google.inject.Inject;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ChargeOn extends IF9OperationTransaction {

	/**
	 * Filled by Guice injection. It hides the inherited mPreferences, so getPath reads this
	 * instance.
	 */
	@Inject IPreferences mPreferences;

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}
	
	@Override
	protected void setupRequestBody(JSONObject requestBody) {
		super.setupRequestBody(requestBody);
	}
	
	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		// With selected vehicle V1, the path is vehicles/V1/chargeOn.
		return "vehicles/" + vin + "/chargeOn";
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
			// A 202 Accepted reply is reported the same way as 200.
			case HttpStatus.SC_ACCEPTED:
				callback.onTransactionSuccessful(this);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				callback.onTransactionError(this, TransactionError.NOT_AUTHORIZED);
				break;
			// A 400 reply means the server rejected the request fields.
			case HttpStatus.SC_BAD_REQUEST:
				callback.onTransactionError(this, TransactionError.INVALID_PARAMETERS);
				break;
			case HttpStatus.SC_FORBIDDEN:
				handle403TransactionError(callback);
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
