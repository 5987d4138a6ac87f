/*
 * Declares the app's remote vehicle operations: sign-in and token renewal, mobile registration,
 * vehicle lookup and status, door, charging, preconditioning and honk-and-blink commands, charging
 * profiles, notification settings and points of interest. Every method returns void, so no call
 * hands back a result itself. The interface also offers registering and unregistering an
 * OperationListener. Commands that act on the car take a PIN string plus a flag telling whether
 * one was entered.
 */
package com.selledor.bev.access.app.services.interfaces;

import android.location.Location;

import com.selledor.bev.access.api.interfaces.OperationListener;
import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.POI;

import java.util.List;

public interface IAPIService
{

	void login(String user, String password);

	void renewTokens();

	void fetchUserId();

	void registerMobile();

	void renewMobile();

	void getUserVehicles();

	void logout();

	void updateVehicleStatus(boolean forceRefresh);

	void getVehicleStatus();

	void doorLock(String pin, boolean pinEntered);

	void doorUnlock(String pin, boolean pinEntered);

	void chargeOn(String pin, boolean pinEntered);

	void chargeOff(String pin, boolean pinEntered);

	void preconditioningOn(String pin, boolean pinEntered);

	void preconditioningOff(String pin, boolean pinEntered);

	void honkAndBlink(String pin, boolean pinEntered, Location location);

	void setChargingProfile(String pin, boolean pinEntered, ChargingProfile profile);

	void getChargingProfile();

	void getVehiclePosition(Location location);

	void setNotificationSetting(NotificationSetting setting);

	void getNotificationSettings(NotificationSetting.ServiceType service);

	void setNotificationSettings(List<NotificationSetting> notifications, NotificationSetting.ServiceType service);

	void cancelNotificationSettings(NotificationSetting.ServiceType service);

	void sendPoi(String pin, boolean pinEntered, POI poi);

	void searchPoi(String query);

	void getPoiAttributes(POI poi);

	void searchChargeStations();

	void registerOperationListener(OperationListener ol);

	void unregisterOperationListener(OperationListener ol);

}
