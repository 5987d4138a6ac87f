/*
 * Receives the progress and outcome of session and vehicle operations, each call keyed by the
 * Operation.Type it concerns. The calls cover final success or a TransactionError, intermediate
 * states, and PIN verification being asked for or failing. SessionController and VehicleController
 * take implementations as listeners.
 */
package com.selledor.bev.access.api.interfaces;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;

import java.util.Date;

public interface OperationListener {
	
	public void onOperationError(Operation.Type operation, TransactionError error);
	public void onOperationPending(Operation.Type operation);
	public void onOperationSuccess(Operation.Type operation);

	public void onVehicleSleeping(Operation.Type operation, Date wakeupTime);
	public void onServiceRunning(Operation.Type operation);

	public void onPinCodeVerificationRequired(Operation.Type type);
	/**
	 * newVerificationAllowed is a boxed Boolean and may be null; unboxing it directly would throw.
	 */
	public void onPinCodeVerificationFailed(Operation.Type type, Boolean newVerificationAllowed);

	public void onFirstInstanceListener();

}
