/*
 * Requires one phone-number setter, matching the POI details view contract.
 */
package com.selledor.bev.access.app.views.interfaces;

public interface IStationDetailsActivity {
    void setPhoneNumber(String phoneNumber);
}
