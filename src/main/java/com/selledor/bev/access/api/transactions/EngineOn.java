/*
 * Posts an engine-on command for the selected vehicle with the base operation body and maps the
 * HTTP reply to a TransactionListener callback. 200 and 202 succeed, 403 is passed to
 * handle403TransactionError, and 404, 500 and any other status become errors.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class EngineOn extends IF9OperationTransaction {
	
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
		// The VIN is read when the path is built, so the vehicle selected at that moment is the
		// one addressed.
		return "vehicles/" + mPreferences.getSelectedVehicle() + "/engineOn";
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
			// A 202 reply is reported as success, like 200.
			case HttpStatus.SC_ACCEPTED:
				callback.onTransactionSuccessful(this);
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
