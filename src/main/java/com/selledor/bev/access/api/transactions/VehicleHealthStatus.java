/*
 * Asks for the health status of the vehicle currently selected in preferences with a POST request
 * and reports the result to a listener. The body override adds nothing, so the request sends
 * whatever body it is given. Only a 200 response counts as success.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * This class requests the health status of the selected vehicle.
 *
 */
public class VehicleHealthStatus extends IF9PostTransaction
{
	/** @inheritDoc */
	@Override
	protected void setupRequestBody(JSONObject requestBody) {
	}

	/** @inheritDoc */
	@Override
	protected String getPath() {
		// Example: a selected vehicle V1 gives vehicles/V1/healthstatus.
		return "vehicles/" + mPreferences.getSelectedVehicle() + "/healthstatus";
	}

	/** @inheritDoc */
	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	/** @inheritDoc */
	@Override
	protected void transactionTerminated(TransactionListener callback) {
        // Unlike the setting transactions, 202 and 204 fall to the default case here as
        // UNKNOWN_ERROR. 403 uses the inherited forbidden handling, and a missing response uses
        // the inherited generic error handling.
        if (mResponse != null) {
            switch (mResponse.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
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
            handleTransactionError(callback);
        }		
	}

}
