/*
 * Fills one injected JSON body for every POST: requestBody calls setupRequestBody, which
 * subclasses extend, and the base adds the PIN token. A subclass must call super.setupRequestBody,
 * or the token is lost.
 */
package com.selledor.bev.access.api.transactions;

import com.google.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the vehicle API POSTs: the JSON body from setupRequestBody goes through
 * RequestSender.post (RequestSender.postWithKeyStore for an authorization transaction).
 */
public abstract class IF9PostTransaction extends IF9Transaction {
	@Inject
	protected JSONObject mRequestBody;

	String mAuthenticationToken;

	/** The token of a successful PIN Authenticate; the command sends it as "token". */
	public void setAuthenticationToken(String token) {
		mAuthenticationToken = token;
	}

	/** Adds the base body fields: the authentication token, when one is set. */
	protected void setupRequestBody(JSONObject requestBody) {
		// A null token, as for a status update, adds no token field.
		if (mAuthenticationToken != null) {
			try {
				requestBody.put("token", mAuthenticationToken);
			} catch (JSONException e) {
				handleJSONException(e);
			}
		}
	}

	@Override
	final JSONObject requestBody() {
		setupRequestBody(mRequestBody);
		return mRequestBody;
	}
}
