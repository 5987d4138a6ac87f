/*
 * Holds only a static setIndicators that does nothing; the class is never instantiated.
 */
package com.selledor.bev.access.widget.view;

import android.app.Activity;

/**
 * The dashboard's drag area. It holds a single screen, so there are no page indicators to put
 * into the activity: setIndicators leaves the activity as it is.
 */
public final class DragableSpace {

	/**
	 * Private, since only the static method is used.
	 */
	private DragableSpace() {
	}

	public static void setIndicators(Activity activity) {
	}
}
