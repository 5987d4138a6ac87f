/*
 * Lists the vehicles of the stored user with a GET and maps the HTTP status to success or a
 * TransactionError for the listener.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

public class GetUserVehicles extends IF9GetTransaction {

	GetUserVehicles(){}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		String userID = mPreferences.getUserId();
		// With user id U1, the path is users/U1/vehicles.
		return "users/" + userID + "/vehicles";
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// The path names only a user, so 404 maps to UNKNOWN_USERID.
			case HttpStatus.SC_NOT_FOUND:
				callback.onTransactionError(this, TransactionError.UNKNOWN_USERID);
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
