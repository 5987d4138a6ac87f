/*
 * Callbacks that switch a charging profile on or off.
 */
package com.selledor.bev.access.widget.view;

public interface SliderListener
{
	public void enableChargingProfile();
	public void disableChargingProfile();
	
}
