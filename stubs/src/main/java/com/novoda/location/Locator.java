// Stands in for com.novoda.location.Locator (novoda "location" library, served by no registry here).
package com.novoda.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.novoda.location.exception.NoProviderAvailable;

/**
 * Listens to the enabled location providers through LocationManager, keeps the latest fix and
 * broadcasts the settings' action on each new one.
 */
public class Locator implements LocationListener {

	private Context mContext;
	private LocatorSettings mSettings;
	private Location mLocation;

	Locator() {
	}

	public void prepare(Context context, LocatorSettings settings) {
		mContext = context;
		mSettings = settings;
	}

	/** The latest fix; before the first one, the newest last known location (may be null). */
	public Location getLocation() {
		if (mLocation == null) {
			LocationManager manager = manager();
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (mLocation == null || last.getTime() > mLocation.getTime()))
					mLocation = last;
			}
		}
		return mLocation;
	}

	public void startLocationUpdates() throws NoProviderAvailable {
		LocationManager manager = manager();
		boolean requested = false;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			manager.requestLocationUpdates(provider, mSettings.updatesInterval, mSettings.updatesDistance, this);
			requested = true;
		}
		if (!requested)
			throw new NoProviderAvailable();
	}

	public void stopLocationUpdates() {
		manager().removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		mContext.sendBroadcast(new Intent(mSettings.action).setPackage(mSettings.packageName));
	}

	private LocationManager manager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
