/*
 * Vehicle-side calls for the selected vehicle. Every method returns void, so results reach callers
 * only through the OperationListener instances registered with addListener, never as return
 * values. Commands and queries share that single listener path.
 */
package com.selledor.bev.access.api.interfaces;

import android.location.Location;

import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.POI;

import java.util.List;

public interface VehicleController {

	// all API
	public void addListener(OperationListener listener);
	public void removeListener(OperationListener listener);
	public void getUserVehicles();
	public void getChargingProfile();

	
	// the commands
public void updateVehicleStatus(boolean ignoreSleepTime);
	/**
	 * Nine methods take this String pin and boolean pinEntered pair: chargeOn, chargeOff,
	 * doorLock, doorUnlock, both preconditioning calls, honkAndBlink, sendPoi and
	 * setChargingProfile. The other methods take neither.
	 */
	public void chargeOn(String pin, boolean pinEntered);	
	public void doorLock(String pin, boolean pinEntered);
	/**
	 * Takes an android.location.Location, as honkAndBlink does.
	 */
	public void getVehiclePosition(Location location);
	public void searchChargeStations();
	
	public void chargeOff(String pin, boolean pinEntered);
	public void searchPoi(String term);
	public void getNotificationSettings(NotificationSetting.ServiceType serviceType);
	public void setNotificationSetting(NotificationSetting setting);
	/**
	 * The whole list is saved for one serviceType; cancelNotificationSettings takes the same type.
	 */
	public void setNotificationSettings(List<NotificationSetting> settings, NotificationSetting.ServiceType serviceType);
	/**
	 * Takes the same ServiceType key that setNotificationSettings saves under.
	 */
	public void cancelNotificationSettings(NotificationSetting.ServiceType serviceType);

	public void sendPoi(String pin, boolean pinEntered, POI poi);
	public void getPoiAttributes(POI poi);

	public void honkAndBlink(String pin, boolean pinEntered, Location location);

	public void setChargingProfile(String pin, boolean pinEntered, ChargingProfile chargingProfile);
	
	public void getVehicleStatus();
    
    public void preconditioningOff(String pin, boolean pinEntered);
    public void doorUnlock(String pin, boolean pinEntered);
    public void preconditioningOn(String pin, boolean pinEntered);    

}
