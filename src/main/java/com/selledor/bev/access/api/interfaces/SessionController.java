package com.selledor.bev.access.api.interfaces;

/**
 * Connection and session life cycle, kept apart from the vehicle commands in VehicleController.
 */
public interface SessionController {

	// the connection life cycle
	public void connect();
	/**
	 * Same as connect, but the outcome goes to the given listener.
	 */
	public void connectWithListener(OperationListener listener);
	public void disconnect();
	public void disconnectWithListener(OperationListener listener);

	public void renewSession();
	public void clearSession();
	
	public void reset();
	
	public void login(String userLoginId, String pass);
}
