/*
 * Defines one remote call. A caller passes a TransactionListener to execute, which receives
 * success or a TransactionError, and can check its progress flags afterwards.
 */
package com.selledor.bev.access.api.interfaces;

public interface Transaction {
	
	/**
	 * One constant per kind of call; ITransactionFactory.create takes one of these.
	 */
	public enum Type {
		CREATE_TOKEN, RENEW_TOKEN, REVOKE_TOKEN , 
		REGISTER_MOBILE,
		GET_USER_ID,
		GET_USER_VEHICLES,
		GET_WAKEUP_TIME, AUTHENTICATE, 
		DOOR_LOCK, DOOR_UNLOCK, HONK_BLINK, ENGINE_OFF, ENGINE_ON, VEHICLE_STATUS, HEALTH_STATUS, SERVICE_STATUS, VEHICLE_SERVICES,
		GET_POSITION, SET_NOTIFICATIONS, SET_NOTIFICATION, GET_NOTIFICATIONS,
		GET_CHARGING_PROFILE, SET_CHARGING_PROFILE, SEARCH_POI, SEARCH_NREL, SEND_POI, CHARGE_ON, CHARGE_OFF,
		GET_POI_ATTRIBUTES,
	}
	public void execute(TransactionListener callback);
	public boolean isExecuted();
	public boolean isTerminated();
	/**
	 * Listeners get the Transaction itself back, so they read the reply text through this method.
	 */
	public String getResponseBody();
	
}
