/*
 * Deserializes a wake-up time and its state from JSON using a plain Gson instance, which ignores
 * @Expose; null or empty input yields null.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class WakeUpTime {

    final public static String STATE_OFF = "OFF";

    @Expose
    public String wakeupTime;
    @Expose
    public String state;

    public static WakeUpTime parseFrom(String newtimer) {
        Gson gson = new Gson();
        return gson.fromJson(newtimer, WakeUpTime.class);
    }
}
