/*
 * Registers this device as a client of the stored user by posting a JSON body to users/<login
 * id>/clients. The body carries either a phone number or, when there is none, the login id as
 * display name. It also holds network type, device id and the stored token fields from the
 * preferences. isAuthorizationTransaction returns true, and transactionTerminated maps the reply
 * status to one listener callback, with 204 as the only success.
 */
package com.selledor.bev.access.api.transactions;

import android.net.Uri;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.util.SystemProperties;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterClient extends IF9PostTransaction {

  RegisterClient() {
    super();
    // package visibility
  }

  @Override
  protected String getPath() {
    // The login id is encoded into the path, e.g. id u1 gives users/u1/clients.
    String userLoginId = mPreferences.getUserLoginId();
    return "users/" + Uri.encode(userLoginId) + "/clients";  
  }

  @Override
  protected boolean isAuthorizationTransaction() {
    return true;
  }

  @Override
  protected void setupRequestBody(JSONObject requestBody) {
    try {
      String mobileNumber = SystemProperties.getMobileNumber(mContext);
      
      // A null or empty number falls back to displayName, so exactly one of phoneNumber and
      // displayName is set.
      if (mobileNumber != null && mobileNumber.length() > 0)
        requestBody.put("phoneNumber", mobileNumber);
      else
        requestBody.put("displayName", mPreferences.getUserLoginId());
      
      requestBody.put("embedded", false);
      requestBody.put("networkType", SystemProperties.getNetworkType(mContext));
      requestBody.put("deviceID", mPreferences.getDeviceId());
      requestBody.put("OS", "Android");
      requestBody.put("access_token", mPreferences.getAccessToken());
      requestBody.put("authorization_token", mPreferences.getAuthorizationToken());
      requestBody.put("expires_in", mPreferences.getTokenExpiresIn());
 
    }
    catch (JSONException e) {
      handleJSONException(e);
    }
  }

  @Override
  protected void transactionTerminated(TransactionListener callback) {
    if (mResponse != null) {
      switch (mResponse.getStatusLine().getStatusCode()) {
        // Success here is 204 No Content, not 200; a 200 reply falls to default and is reported as
        // UNKNOWN_ERROR.
        case HttpStatus.SC_NO_CONTENT:
          callback.onTransactionSuccessful(this);
          break;
        
        case HttpStatus.SC_BAD_REQUEST:
          callback.onTransactionError(this,
              TransactionError.INVALID_PARAMETERS);
          break;
        // 401 and 403 are both reported as NOT_AUTHORIZED.
        case HttpStatus.SC_UNAUTHORIZED:
        case HttpStatus.SC_FORBIDDEN:
          callback.onTransactionError(this,
              TransactionError.NOT_AUTHORIZED);
          break;
        // 404 is reported as UNKNOWN_USERID, which matches the login id placed in the path.
        case HttpStatus.SC_NOT_FOUND:
          callback.onTransactionError(this,
              TransactionError.UNKNOWN_USERID);
          break;
        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
          callback.onTransactionError(this,
              TransactionError.SERVER_ERROR);
          break;
        default:
          callback.onTransactionError(this,
              TransactionError.UNKNOWN_ERROR);
          break;
      }
    }
    else {
      // With no response, the failure is reported through handleTransactionError instead of a
      // status code.
      handleTransactionError(callback);
    }
  }

}
