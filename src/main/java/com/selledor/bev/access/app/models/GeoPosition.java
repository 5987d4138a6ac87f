/*
 * Gson model for a position with altitude, latitude and longitude.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

public class GeoPosition {
    @Expose
    public long alt;
    @Expose
    public double lat;
    @Expose
    public double lng;
}
