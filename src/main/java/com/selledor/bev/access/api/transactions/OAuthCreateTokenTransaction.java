/*
 * Builds the password-grant token request. setCredentials stores a username and password, and the
 * inherited execute then has setupRequestBody write them with grant_type "password" into the JSON
 * body posted to the tokens path.
 */
package com.selledor.bev.access.api.transactions;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthCreateTokenTransaction extends OAuthTransaction {
  String mUsername;
  String mPassword;

  OAuthCreateTokenTransaction() {
    super();
    // package visibility
  }

  @Override
  protected String getPath() {
    return "tokens";
  }

  // Setter
  
  public OAuthTransaction setCredentials (String username, String password) {
    mUsername = username;
    mPassword = password;
    return this;
  }
  
  // Template methods
  
  @Override
  protected void setupRequestBody(JSONObject requestBody) {
    try {
      // This writes to mRequestBody, which is the same object that execute passes in as
      // requestBody.
      mRequestBody.put("grant_type", "password");
      mRequestBody.put("username", mUsername);
      mRequestBody.put("password", mPassword);
    }
    catch (JSONException e) {
      handleJSONException(e);
    }
    
  }

}
