/*
 * Keeps GETs bodiless: the final null body is what ExecuteTask tests in order to send through get.
 */
package com.selledor.bev.access.api.transactions;

import org.json.JSONObject;

/**
 * Base for the vehicle API GETs: no body, sent through RequestSender.get.
 */
public abstract class IF9GetTransaction extends IF9Transaction {

	@Override
	final JSONObject requestBody() {
		return null;
	}
}
