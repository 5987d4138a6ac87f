/*
 * Callbacks fired by ExpandItemAnim when an expand or contract animation ends.
 */
package com.selledor.bev.access.widget.animation.listener;

import android.view.View;

public interface ExpandItemAnimListener {
	void itemExpanded(View normal);
	void itemContracted(View expanded);
}
