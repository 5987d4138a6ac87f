/*
 * Lists what a dashboard screen must provide: navigation to other screens, setters for vehicle
 * figures such as charge level, range, tyre pressures and time to full charge, charging state
 * changes, and refresh or dialog actions.
 */
package com.selledor.bev.access.app.views.interfaces;

import android.view.View;

public interface IDashboardActivity {
    // navigation
    void startVehicleListActivity();
    void startLocationActivity(View view);
    void startChargingActivity(View view);
    void startNotificationSettingsActivity(View view);
    void startHistoryActivity(View view);

    // setting things
    void setCarName(String carName);
    void setChargeLevel(String chargeLevel);
    void setRangeLeft(String rangeLeft);
    /**
     * Preconditioning is set two ways, as a boolean state here and as an int active value below.
     */
    void setPreconditioningState(boolean active);
    void setPreconditioningActive(int activeState);
    void setTirePressures(String tireFrontRight, String tireFrontLeft, String tireRearRight, String tireRearLeft);
    /**
     * Time to full charge comes as separate hour and minute strings, while setBatteryChargeStats
     * below takes it as an int.
     */
    void setTimeLeftToFullCharge(String hours, String minutes);
    void setPluggedInImage(int resource);
    void setTyreImagesToResources(int frontLeftDrawable, int frontRightDrawable, int rearLeftDrawable, int rearRightDrawable);
    void setBatteryChargeStats(int batteryLevel, int timeLeftToCharge);
    void setChargeTimeLeftColor(int color);
    void setRangeLeftColor(int color);

    // state modifiers
    void startedCharging();
    /**
     * Only the stop transition carries the plug state; startedCharging takes no argument.
     */
    void stopCharging(boolean pluggedIn);

    // misc actions
    void sliderMove(View view);
    void doRefresh(View view);
    void hideNotifications(View view);
    void showLocationErrorDialog();

}
