/*
 * Looks up the user record for the stored login name with a GET on a query path. The HTTP status
 * is then mapped to success or a TransactionError for the listener, so the reply body is only
 * meaningful after a 200.
 */
package com.selledor.bev.access.api.transactions;

import android.net.Uri;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

public class GetUserId extends IF9GetTransaction {

	GetUserId(){}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}
	
	@Override
	protected String getPath() {
		// The login name comes from preferences at path-building time, not from a setter on this
		// transaction.
		String loginName = mPreferences.getUserLoginId();
		// Login id "a+b" gives "users?loginName=a%2Bb"; the value is encoded for the query.
		return "users?loginName=" + Uri.encode(loginName);
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// A 400 reply maps to INVALID_PARAMETERS and a 403 reply maps to NOT_AUTHORIZED.
			case HttpStatus.SC_BAD_REQUEST:
				callback.onTransactionError(this, TransactionError.INVALID_PARAMETERS);
				break;
			case HttpStatus.SC_FORBIDDEN:
				callback.onTransactionError(this, TransactionError.NOT_AUTHORIZED);
				break;
			// No user matches the login name, so 404 maps to UNKNOWN_USERID.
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
