/*
 * Contract for stored per-user state: login and session, the chosen vehicle, authorization, access
 * and renew tokens with their expiry, user identity, a count of incorrect PIN verifications, and
 * gas and electricity prices. Callers read and write each value through paired getters and setters
 * and never see how an implementation stores it. Token state is queried in two steps:
 * areTokensValid for usable tokens and areTokensRenewable for tokens that have expired but can
 * still be refreshed.
 */
package com.selledor.bev.access.app.models.interfaces;

import java.util.Date;

public interface IPreferences {

    boolean isLoggedIn();

    boolean isCarSelected();

    void logout();

    String getSelectedVehicle();

    void setSelectedVehicle(String value);

    String getDeviceId();

    long getCurrentSession();

    /**
     * Token must be renewed if expired but still
     * renewable.
     */
    boolean areTokensRenewable();

    boolean areTokensValid();

    String getAuthorizationToken();

    String getAccessToken();

    String getRenewToken();

    long getTokenExpiresIn();

    void setAuthorizationToken(String token);

    void setAccessToken(String token);

    void setRenewToken(String token);

    void setTokenExpiration(Date date);

    void setTokenExpiresIn(long seconds);

    String getUserLoginId();

    void setUserLoginId(String id);

    boolean getUserLoginRemembered();

    void setUserLoginRemembered(boolean value);

    void setUserId(String userId);

    String getUserId();

    int getIncorrectPinCodeVerificationsAmount();

    void setIncorrectPinCodeVerificationsAmount(int howMuch);

    float getGasPrice();

    void setGasPrice(float price);

    float getElectricityPrice();

    void setElectricityPrice(float price);

}
