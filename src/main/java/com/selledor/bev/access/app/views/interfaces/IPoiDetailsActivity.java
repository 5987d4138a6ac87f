/*
 * Declares one view callback, which receives a phone number string.
 */
package com.selledor.bev.access.app.views.interfaces;

public interface IPoiDetailsActivity {
    void setPhoneNumber(String phoneNumber);
}
