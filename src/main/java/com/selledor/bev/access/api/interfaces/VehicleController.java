package com.selledor.bev.access.api.interfaces;

import android.location.Location;

import com.selledor.bev.access.app.models.ChargingProfile;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.POI;

import java.util.List;

/**
 * Vehicle commands and settings; listeners added here receive OperationListener callbacks.
 */
public interface VehicleController {

	// all API
	public void addListener(OperationListener listener);
	public void removeListener(OperationListener listener);
	public void cancel();
	public void refresh();

	
	// the commands
public void setPreferenceFlag(boolean enabled);
	/**
	 * commandName is a plain string, so a misspelt name is not caught at compile time.
	 */
	public void sendCommand(String commandName, boolean withPinCode);	
	public void sendCommandOption(String commandName, boolean withOption);
	/**
	 * final on an interface parameter does not bind implementations; each may reassign its own
	 * copy.
	 */
	public void sendLocation(final Location location);
	public void resetAll();
	
	public void setServiceStatus(String id, boolean enabled);
	public void requestServiceStatus(String id);
	public void requestNotificationSettings(NotificationSetting.ServiceType serviceType);
	public void saveNotificationSetting(NotificationSetting setting);
	/**
	 * The whole list is saved for one serviceType; clearNotificationSettings takes the same type.
	 */
	public void saveNotificationSettings(List<NotificationSetting> setting, NotificationSetting.ServiceType serviceType);
	public void clearNotificationSettings(NotificationSetting.ServiceType serviceType);

	public void sendPoiWithOption(String serviceId, boolean enabled, POI poi);
	public void sendPoi(POI poi);

	public void sendPoiWithLocation(String serviceId, boolean enabled, Location location);

	/**
	 * userId is passed in here, while the transactions read ids from preferences.
	 */
	public void setChargingProfile(String userId, boolean enabled, ChargingProfile chargeProfile);
	
	public void stop();
    
    public void executeService(String serviceId, boolean withPinCode);
    public void toggleService(String serviceId, boolean starred);
    public void scheduleService(String serviceId, boolean starred);    

}
