/*
 * Adds nothing to the inherited navigation presenter beyond fixing its view type to the POI list.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.app.views.interfaces.IPoiListActivity;

public class PoiListPresenter extends NavigationPresenter<IPoiListActivity> {
}
