/*
 * Navigation presenter typed to the charge stations view, adding no behaviour of its own.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.app.views.interfaces.IChargeStationsActivity;

public class ChargeStationsPresenter extends NavigationPresenter<IChargeStationsActivity> {

}
