/*
 * Posts a PIN check for one service of the selected vehicle to the user's authenticate path. The
 * caller sets the PIN and the Operation.Type before execution. The overrides supply the path from
 * preferences and a JSON body holding the service code and the PIN. transactionTerminated then
 * maps the HTTP status to success or a TransactionError.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.Operation;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class Authenticate extends IF9PostTransaction {

	String mPinCode;
	Operation.Type mServiceType;
	
	@Override
	protected boolean isAuthorizationTransaction() {	
		return false;
	}

	@Override
	protected String getPath() {
		String vin = mPreferences.getSelectedVehicle();
		String userId = mPreferences.getUserId();
		// With selected vehicle V1 and user U1, the path is vehicles/V1/users/U1/authenticate.
		return "vehicles/" + vin + "/users/" + userId + "/authenticate";
	}
	
	public void setPinCode(String pinCode) {
		mPinCode = pinCode;
	}
	
	public void setServiceType(Operation.Type type) {
		mServiceType = type;
	}
	

	@Override
	protected void setupRequestBody(JSONObject requestBody) {
		try {
			// setServiceType must be called first, because getCode is called on the type and a
			// null type throws here.
			requestBody.put("serviceName", mServiceType.getCode());
			// org.json removes the key when given null, so a null PIN leaves no pin field in the
			// body.
			requestBody.put("pin", mPinCode);
		} catch (JSONException e) {
			handleJSONException(e);
		}
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {
		
		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			// Here 403 means the service is not started and 401 means the credentials were
			// rejected. The command transactions instead pass 403 to handle403TransactionError.
			case HttpStatus.SC_FORBIDDEN:
				callback.onTransactionError(this, TransactionError.SERVICE_NOT_STARTED);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				callback.onTransactionError(this, TransactionError.INVALID_CREDENTIALS);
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
			// No response was stored, so handleTransactionError chooses the outcome without a
			// status code.
			handleTransactionError(callback);
		}
	
	}
	
}
