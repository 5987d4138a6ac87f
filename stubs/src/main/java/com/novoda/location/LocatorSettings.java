// Stands in for com.novoda.location.LocatorSettings (novoda "location" library, served by no registry here).
package com.novoda.location;

/**
 * What the Locator asks for (update interval and distance) and what it broadcasts on each fix
 * (the action, sent to the given package).
 */
public class LocatorSettings {

	final String packageName;
	final String action;
	long updatesInterval;
	int updatesDistance;

	public LocatorSettings(String packageName, String action) {
		this.packageName = packageName;
		this.action = action;
	}

	/** Minimum time between updates, in ms. */
	public void setUpdatesInterval(long interval) {
		updatesInterval = interval;
	}

	/** Minimum distance between updates, in m. */
	public void setUpdatesDistance(int distance) {
		updatesDistance = distance;
	}
}
