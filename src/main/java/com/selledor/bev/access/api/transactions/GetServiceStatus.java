/*
 * Queries the status of one service on the selected vehicle with a GET, then reports success on
 * 200 or a TransactionError otherwise. setServiceId must be called before the path is built.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;

public class GetServiceStatus extends IF9GetTransaction {

	GetServiceStatus(){}

	/**
	 * Set through setServiceId and put into the path as given.
	 */
	String mServiceId;
	
	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		
		String vin = mPreferences.getSelectedVehicle();
		
		// With vehicle V1 and service S1, the path is vehicles/V1/services/S1.
		return "vehicles/" + vin + "/services/" + mServiceId;
		
	}
	
	public void setServiceId(String serviceId) {
		mServiceId = serviceId;
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// The path names both a vehicle and a service, so a 404 cannot tell which one is
			// missing and maps to UNKNOWN_VEHICLE_OR_SERVICE.
			case HttpStatus.SC_NOT_FOUND:
				callback.onTransactionError(this, TransactionError.UNKNOWN_VEHICLE_OR_SERVICE);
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
