/*
 * Receives each step of the battery charge animation, and its end.
 */
package com.selledor.bev.access.widget.animation.listener;

public interface IndicatorProgressAnimListener {
	void batteryProgressChanged(int progress);
	void batteryAnimationFinished();
}
