/*
 * Parses a JSON body with a token field into an Authentication and does not check the result.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class Authentication {

    @Expose
    public String token;

    public static Authentication parseFrom(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Authentication.class); // Should we validate?
    }
}
