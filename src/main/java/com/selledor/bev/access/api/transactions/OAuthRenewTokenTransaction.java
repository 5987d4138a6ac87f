/*
 * Builds the refresh-token request, posted to the same tokens path as the password grant.
 * setRenewToken stores the token, and setupRequestBody, run by the inherited execute, writes it
 * with grant_type "refresh_token".
 */
package com.selledor.bev.access.api.transactions;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthRenewTokenTransaction extends OAuthTransaction {
  String mRenewToken;

  OAuthRenewTokenTransaction() {
    super();
    // package visibility
  }

  @Override
  protected String getPath() {
    return "tokens";
  }

  public OAuthTransaction setRenewToken(String renewToken) {
    mRenewToken = renewToken;
    return this;
  }
  
  @Override
  protected void setupRequestBody(JSONObject requestBody) {
    try {
      mRequestBody.put("grant_type", "refresh_token");
      mRequestBody.put("refresh_token", mRenewToken);
    }
    catch (JSONException e) {
      handleJSONException(e);
    }
  }

}
