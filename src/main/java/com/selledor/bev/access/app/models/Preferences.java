/*
 * Persists login tokens, user identity, vehicle selection, prices and session data in one private
 * SharedPreferences file. That file is opened when the injector calls initialize. Each setter
 * writes one key and commits synchronously. Some getters derive state: login validity combines a
 * stored user id with the token expiry, and the device id and session value are created and stored
 * on first read. logout removes account and session keys but keeps the device id and both prices.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.google.inject.Inject;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

import roboguice.util.Ln;

public class Preferences implements IPreferences
{
	private static final String TOKEN_EXPIRATION = "token_expiration";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String AUTH_TOKEN = "auth_token";
	private static final String RENEW_TOKEN = "renew_token";
	private static final String SELECTED_VEHICLE = "selected_vehicle";
	private static final String DEVICE_ID = "device_id";
	private static final String TOKEN_EXPIRES_IN = "token_expires_in";
	private static final String USER_LOGIN_ID = "user_login_id";
	private static final String USER_LOGIN_REMEMBERED = "user_login_remembered";
	private static final String USER_ID = "user_id";
	private static final String PIN_CODE_VERIFICATIONS_AMOUNT = "pin_code_verifications_amount";
	private static final String SESSION = "session";

	private static final String GAS_PRICE = "gas_price";
	private static final String ELECTRICITY_PRICE = "electricity_price";

	private static final String PREFERENCES = "preferences";

	/**
	 * Null until initialize runs, and every method depends on it.
	 */
	protected SharedPreferences mPreferences;
	
	/**
	 * Checks only whether the key is present. putString with null removes a key, so a null renew
	 * token makes this return false.
	 */
	public boolean areTokensRenewable()
	{
		return this.mPreferences.contains(RENEW_TOKEN);
	}

	/**
	 * Compares the current epoch milliseconds with the stored expiry. A missing expiry defaults to
	 * 0, so this returns false.
	 */
	public boolean areTokensValid()
	{
		long expiresOn = this.mPreferences.getLong(Preferences.TOKEN_EXPIRATION, 0);
		long now = System.currentTimeMillis();

		return now < expiresOn;
	}

	/**
	 * Stores a random UUID so that later calls return the same id. logout does not remove it.
	 */
	private String generateNewDeviceId()
	{
		String id = UUID.randomUUID().toString();
		this.mPreferences.edit().putString(DEVICE_ID, id).commit();
		Ln.d("Generated new device id: %s", id);

		return id;
	}

	public String getAccessToken()
	{
		return this.mPreferences.getString(ACCESS_TOKEN, null);
	}

	public String getAuthorizationToken()
	{
		return this.mPreferences.getString(AUTH_TOKEN, null);
	}

	public String getDeviceId()
	{
		String deviceId = this.mPreferences.getString(DEVICE_ID, null);

		if (deviceId == null)
		{
			deviceId = generateNewDeviceId();
		}

		return deviceId;
	}

	public float getElectricityPrice()
	{
		return this.mPreferences.getFloat(Preferences.ELECTRICITY_PRICE, 0);
	}

	public float getGasPrice()
	{
		return this.mPreferences.getFloat(Preferences.GAS_PRICE, 0);
	}

	public String getRenewToken()
	{
		return this.mPreferences.getString(RENEW_TOKEN, null);
	}

	public String getSelectedVehicle()
	{
		return this.mPreferences.getString(SELECTED_VEHICLE, null);
	}

	public long getTokenExpiresIn()
	{
		return this.mPreferences.getLong(Preferences.TOKEN_EXPIRES_IN, 0);
	}

	@Inject
	private void initialize(Context aContext)
	{
		this.mPreferences = aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean isCarSelected()
	{
		return this.mPreferences.contains(SELECTED_VEHICLE);
	}

	/**
	 * Requires both a stored user id and an unexpired token. An id alone, with an expired token,
	 * counts as logged out.
	 */
	public boolean isLoggedIn()
	{
		boolean canBeUsed = this.mPreferences.contains(Preferences.USER_ID);

		return canBeUsed && areTokensValid();
	}

	public void logout()
	{
		this.mPreferences.edit().remove(Preferences.AUTH_TOKEN).remove(Preferences.ACCESS_TOKEN).remove(RENEW_TOKEN)
				.remove(Preferences.TOKEN_EXPIRATION).remove(Preferences.TOKEN_EXPIRES_IN).remove(Preferences.SELECTED_VEHICLE)
				.remove(USER_LOGIN_ID).remove(USER_LOGIN_REMEMBERED).remove(USER_ID).remove(PIN_CODE_VERIFICATIONS_AMOUNT)
				.remove(SESSION).commit();
	}

	public void setAccessToken(String aAccessToken)
	{
		this.mPreferences.edit().putString(ACCESS_TOKEN, aAccessToken).commit();
	}

	public void setAuthorizationToken(String aAuthorizationToken)
	{
		this.mPreferences.edit().putString(AUTH_TOKEN, aAuthorizationToken).commit();
	}

	public void setElectricityPrice(float aPrice)
	{
		this.mPreferences.edit().putFloat(Preferences.ELECTRICITY_PRICE, aPrice).commit();
	}

	public void setGasPrice(float aPrice)
	{
		this.mPreferences.edit().putFloat(Preferences.GAS_PRICE, aPrice).commit();
	}

	public void setRenewToken(String aRenewToken)
	{
		this.mPreferences.edit().putString(RENEW_TOKEN, aRenewToken).commit();
	}

	public void setSelectedVehicle(String aVin)
	{
		this.mPreferences.edit().putString(SELECTED_VEHICLE, aVin).commit();
	}

	/**
	 * Stores the absolute epoch milliseconds that areTokensValid compares against. A null date
	 * throws.
	 */
	public void setTokenExpiration(Date aExpiresOn)
	{
		this.mPreferences.edit().putLong(Preferences.TOKEN_EXPIRATION, aExpiresOn.getTime()).commit();
	}

	/**
	 * Stored exactly as given. Token validity does not use it; only the absolute expiration does.
	 */
	public void setTokenExpiresIn(long aSeconds)
	{
		this.mPreferences.edit().putLong(Preferences.TOKEN_EXPIRES_IN, aSeconds).commit();
	}

	public void setUserLoginId(String username)
	{
		this.mPreferences.edit().putString(USER_LOGIN_ID, username).commit();
	}

	public void setUserLoginRemembered(boolean remember)
	{
		this.mPreferences.edit().putBoolean(USER_LOGIN_REMEMBERED, remember).commit();
	}

	public String getUserLoginId()
	{
		return this.mPreferences.getString(USER_LOGIN_ID, null);
	}

	public boolean getUserLoginRemembered()
	{
		return this.mPreferences.getBoolean(USER_LOGIN_REMEMBERED, false);
	}

	public void setUserId(String id)
	{
		this.mPreferences.edit().putString(USER_ID, id).commit();
	}

	public String getUserId()
	{
		return this.mPreferences.getString(USER_ID, null);
	}

	/**
	 * Defaults to 0 when unset, and logout clears it.
	 */
	public void setIncorrectPinCodeVerificationsAmount(int amount)
	{
		this.mPreferences.edit().putInt(PIN_CODE_VERIFICATIONS_AMOUNT, amount).commit();
	}

	public int getIncorrectPinCodeVerificationsAmount()
	{
		return this.mPreferences.getInt(PIN_CODE_VERIFICATIONS_AMOUNT, 0);
	}

	/**
	 * Creates a random long on first use and keeps it until logout removes the key, so the first
	 * call after logout returns a new value.
	 */
	public long getCurrentSession()
	{
		if (!this.mPreferences.contains(SESSION))
		{
			this.mPreferences.edit().putLong(SESSION, new Random().nextLong()).commit();
		}

		return this.mPreferences.getLong(SESSION, 0L);
	}
}
