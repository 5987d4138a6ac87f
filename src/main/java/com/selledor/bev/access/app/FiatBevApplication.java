/*
 * On each process start, logs the user out unless they chose to be remembered, then prepares the
 * background location locator. The locator is kept in a static field, so getLocator returns the
 * same instance for the whole process, and null before onCreate has run.
 */
package com.selledor.bev.access.app;

import android.app.Application;

import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Injector;
import com.novoda.location.LocatorFactory;
import com.novoda.location.LocatorSettings;
import com.novoda.location.Locator;

import roboguice.RoboGuice;

public class FiatBevApplication extends Application {

	public static final String LOCATION_UPDATE_ACTION = "com.selledor.bev.access.action.ACTION_FRESH_LOCATION";

	/** Instance of the background location locator. */
	private static Locator locator;

	/** Instance of the preferences of the current user. */
	private IPreferences mPreferences;

	/**
	 * Get the location locator
	 */
	public Locator getLocator() {
		return locator;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		Injector injector = RoboGuice.getInjector( this );

		mPreferences = injector.getInstance(IPreferences.class);
		if (!mPreferences.getUserLoginRemembered())
			mPreferences.logout();

		setUpLocator();
	}

	private void setUpLocator() {
		// The settings carry the package name and LOCATION_UPDATE_ACTION, with an update interval
		// of 3 * Utils.ONE_SECOND and an update distance of 50.
		LocatorSettings settings = new LocatorSettings(getPackageName(), LOCATION_UPDATE_ACTION);
		settings.setUpdatesInterval(3 * Utils.ONE_SECOND);
		settings.setUpdatesDistance(50);
		locator = LocatorFactory.getInstance();
		locator.prepare(getApplicationContext(), settings);
	}
}
