package com.selledor.bev.access.api.interfaces;

/**
 * Connection and session life cycle, kept apart from the vehicle commands in VehicleController.
 */
public interface SessionController {

	// the connection life cycle
	public void getUserId();
	/**
	 * The outcomes go to the given listener, which replaces the previous one.
	 */
	public void setListener(OperationListener listener);
	public void logout();
	public void removeListener(OperationListener listener);

	public void registerMobile();
	public void renewMobile();
	
	public void renewTokens();
	
	public void login(String username, String password);
}
