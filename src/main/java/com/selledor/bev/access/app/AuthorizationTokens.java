/*
 * Holds the token response from authentication. Factory parses its JSON with Gson and uses
 * Creator, so the instance comes from the RoboGuice injector with mPreferences filled in. save
 * then copies the fields into preferences and stores an absolute expiry time. Instances must come
 * through Factory, because the constructor leaves mPreferences unset.
 */
package com.selledor.bev.access.app;

import android.content.Context;

import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.Date;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

/**
 * Wrapper class for the response of the authentication data.
 */
public class AuthorizationTokens {
    @Inject
    IPreferences mPreferences;

    /**
     * The Gson built in Factory sets no naming policy, so field names are used as JSON keys
     * exactly; token_type, for example, matches a "token_type" key.
     */
    public String token_type;
    public String access_token;
    public String authorization_token;
    public long expires_in;
    public String refresh_token;
    public String accountDN;

    AuthorizationTokens() {
    }

    public void save() {
        mPreferences.setAccessToken(access_token);
        mPreferences.setAuthorizationToken(authorization_token);
        mPreferences.setRenewToken(refresh_token);
        mPreferences.setTokenExpiresIn(expires_in);
        mPreferences.setUserLoginId(accountDN);
        // The expiry is stored as an absolute date: with expires_in at 3600, the date is the
        // current time plus 3600 * Utils.ONE_SECOND.
        long time = System.currentTimeMillis();
        // Make milliseconds
        time += (expires_in * Utils.ONE_SECOND);
        mPreferences.setTokenExpiration(new Date(time));
    }

    @ContextSingleton
    private static class Creator implements InstanceCreator<AuthorizationTokens> {
        @Inject
        Context mContext;

        @Override
        public AuthorizationTokens createInstance(Type type) {
            return RoboGuice.getInjector(mContext).getInstance(AuthorizationTokens.class);
        }
    }

    public static class Factory {
        @Inject
        Creator mCreator;

        /**
         * A new Gson is built on every call, and any field missing from the JSON keeps null or 0.
         */
        public AuthorizationTokens create(String json) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(AuthorizationTokens.class, mCreator)
                    .create();

            return gson.fromJson(json, AuthorizationTokens.class);
        }
    }
}
