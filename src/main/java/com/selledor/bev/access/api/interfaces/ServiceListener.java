package com.selledor.bev.access.api.interfaces;

import com.selledor.bev.access.app.models.Operation;

public interface ServiceListener {
	
	public void onServiceSuccess(Operation.Type operation);
	/**
	 * failureReason is a raw string, not a TransactionError.
	 */
	public void onServiceFailure(Operation.Type type, String failureReason);

}
