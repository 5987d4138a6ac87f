/*
 * Reads the vehicle's last position from the vehicle API base URL, not the authorization server.
 * transactionTerminated maps 200 to success, 204 to NO_CONTENT, 404 to UNKNOWN_VEHICLE and 500 to
 * SERVER_ERROR; any other code gives UNKNOWN_ERROR, and no response gives the I/O error kind.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

/**
 * GETs the position of the selected vehicle (read by VehiclePosition.Manager.set).
 */
public class GetVehiclePosition extends IF9GetTransaction {

	GetVehiclePosition(){}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		// The vehicle is read from preferences when execute builds the URI, not when the
		// transaction is created.
		return "vehicles/" + mPreferences.getSelectedVehicle() + "/position";
	}

	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// no known position
			case HttpStatus.SC_NO_CONTENT:
				callback.onTransactionError(this, TransactionError.NO_CONTENT);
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
