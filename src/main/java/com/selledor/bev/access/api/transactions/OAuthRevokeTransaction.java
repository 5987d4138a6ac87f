/*
 * Builds a revocation request posted to the revoke path. setToken stores a token, and
 * setupRequestBody, called from the inherited execute, writes it as the only body field, with no
 * grant_type.
 */
package com.selledor.bev.access.api.transactions;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthRevokeTransaction extends OAuthTransaction {
  String mToken;

  OAuthRevokeTransaction() {
    super();
    // package visibility
  }

  @Override
  protected String getPath() {
    return "revoke";
  }

  public OAuthTransaction setToken(String token) {
    mToken = token;
    return this;
  }
  
  @Override
  protected void setupRequestBody(JSONObject requestBody) {
    try {
      mRequestBody.put("token", mToken);
    }
    catch (JSONException e) {
      handleJSONException(e);
    }
  }

}
