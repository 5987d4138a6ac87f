/*
 * Groups the calls a charging screen must accept: battery level, time-to-full and plug-state
 * display, charging-profile toggles, start and stop, and separate weekday and weekend schedule
 * setters.
 */
package com.selledor.bev.access.app.views.interfaces;

public interface IChargingActivity {
    void setTimeLeftToFullCharge(String timeToFullCharge);
    void hideTimeLeftToFullCharge();
    void setBatteryChargeLevel(int percentage);
    void setPluggedInIconTo(int drawableId);
    void setPluggedInInformationTextTo(int stringId);
    void setPluggedInIconText(String chargeLevel);

    void chargingProfileEnabled();
    void chargingProfileDisabled();
    void startCharging();
    void stopCharging();

    /**
     * Start and end arrive as separate hour and minute values; they are boxed Integers, so null is
     * accepted where an int would not be.
     */
    void setWeekdaysWheel(Integer startHour, Integer startMinute, Integer endHour, Integer endMinute);
    void setWeekdaysTime(String textToPresent);
    void setWeekendsWheel(Integer startHour, Integer startMinute, Integer endHour, Integer endMinute);
    void setWeekendsTime(String textToPresent);

    void onChargingProfileSent();
}
