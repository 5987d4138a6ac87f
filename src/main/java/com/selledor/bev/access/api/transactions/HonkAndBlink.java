/*
 * Posts the honk-and-blink command, adding the phone's latitude and longitude to the base body
 * when a location was set. The location must be set before execute, because the body is built
 * there. transactionTerminated accepts 200 and 202 as success and passes 403 to the shared
 * handler, which reads the specific error from the body.
 */
package com.selledor.bev.access.api.transactions;

import android.location.Location;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the honk-and-blink command for the selected vehicle, with the phone's position when known.
 */
public class HonkAndBlink extends IF9OperationTransaction {

	Location mLocation;

	HonkAndBlink(){}

	public void setLocation(Location location) {
		mLocation = location;
	}

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected void setupRequestBody(JSONObject requestBody) {
		super.setupRequestBody(requestBody);
		// Without a location, the body carries only the base fields, such as the token.
		if (mLocation != null) {
			try {
				requestBody.put("latitude", mLocation.getLatitude());
				requestBody.put("longitude", mLocation.getLongitude());
			} catch (JSONException e) {
				handleJSONException(e);
			}
		}
	}

	@Override
	protected String getPath() {
		return "vehicles/" + mPreferences.getSelectedVehicle() + "/honkBlink";
	}

	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
			// 202 also counts as success; IF9Processor then checks the Location header for a
			// started service.
			case HttpStatus.SC_ACCEPTED:
				callback.onTransactionSuccessful(this);
				break;
			// the shared handler decides the specific error (e.g. CLIENT_TOO_FAR)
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
