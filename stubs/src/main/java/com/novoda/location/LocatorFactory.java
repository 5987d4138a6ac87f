// Stands in for com.novoda.location.LocatorFactory (novoda "location" library, served by no registry here).
package com.novoda.location;

/** Hands out the application's single Locator. */
public class LocatorFactory {

	private static final Locator LOCATOR = new Locator();

	public static Locator getInstance() {
		return LOCATOR;
	}
}
