/*
 * Declares an empty view contract that requires no methods of implementers.
 */
package com.selledor.bev.access.app.views.interfaces;

public interface IChargeStationsActivity {
}
