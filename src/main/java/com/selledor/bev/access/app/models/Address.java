/*
 * Gson model for a postal address. Every field carries @Expose, so none is dropped when a Gson
 * excludes unannotated fields, and any key missing from the JSON leaves its field null.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

public class Address {

    @Expose
    public String country;
    @Expose
    public String countryCodeISO2;
    @Expose
    public String city;
    @Expose
    public String citycode;
    @Expose
    public String district;
    @Expose
    public String telephoneAreaCode;
    @Expose
    public String postalCode;
    @Expose
    public String street;
    @Expose
    public String streetNumber;
    @Expose
    public String additionalInfo;
    @Expose
    public String formattedAddress;
    @Expose
    public String region;
    @Expose
    public String regionCode;
    @Expose
    public String province;
}
