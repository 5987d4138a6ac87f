/*
 * Opens the map as a user does and checks what the app sends to the map page and shows around it.
 * The Page shadow records every URL loaded into the map's WebView, and last, page and bridge read
 * those calls or call into the page's registered interface, so tests see the javascript: calls
 * without any script running. openMap, loaded and anna run in that order, with anna waiting after
 * loaded for the stations call. ListsTest reuses these helpers.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.Vehicle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import roboguice.RoboGuice;
import standin.StandIns;

/** The map: the vehicle, its range, the charge stations, a fresh location, place search and route. */
@Config(shadows = MapTest.Page.class)
public class MapTest extends AppTestCase {

	/** The map's WebView, keeping every javascript: call made to the page (no script runs here). */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * Every URL in load order, including javascript: calls, with one list per WebView shadow.
		 */
		final List<String> calls = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			calls.add(url);
			// Delegating keeps Robolectric's own record, so getLastLoadedUrl still works for the
			// same view.
			super.loadUrl(url, headers);
		}
	}

	/** The map as a user reaches it: sign in, pick the vehicle, the dashboard's map button. */
	static Activity openMap(AppTestCase t, String user, String password, String vin) throws Exception {
		ListView vehicles = t.signIn(user, password).findViewById(android.R.id.list);
		// A null VIN skips picking, for a user whose sign-in leads straight to the dashboard.
		if (vin != null) {
			waitUntil("the vehicles", () -> vehicles.getCount() == 2);
			for (int i = 0; i < vehicles.getCount(); i++)
				if (vin.equals(((Vehicle) vehicles.getItemAtPosition(i)).vin))
					vehicles.performItemClick(null, i, 0);
		}
		Activity dashboard = t.open("the dashboard");
		// The Map button is tapped only after no Operation is pending, as done reports.
		waitUntil("the dashboard's refresh", () -> done(dashboard));
		assertTrue(withText(dashboard.getWindow().getDecorView(), "Map").performClick());
		return t.open("the map");
	}

	/** map.html has loaded, as the WebView tells its client. */
	static void loaded(Activity map) {
		// The URL given is the map asset, as the WebView would report it.
		page(map).getWebViewClient().onPageFinished(map.findViewById(R.id.bc), "file:///android_asset/map.html");
	}

	static Activity anna(AppTestCase t) throws Exception {
		Activity map = openMap(t, "anna.rossi", "anna-pass-1", "1FABEV0A1KT000101");
		loaded(map);
		// Other setChargeStations calls may come first; the wait lasts until one that contains
		// NREL has been sent.
		waitUntil("the NREL stations", () -> String.valueOf(last(map, "setChargeStations")).contains("NREL"));
		return map;
	}

	/** No request of the operations history is pending. */
	static boolean done(Activity a) {
		// True once no Operation in the manager is pending, and also true when there are none.
		for (Operation o : RoboGuice.getInjector(a).getInstance(Operation.Manager.class).all())
			if (o.pending)
				return false;
		return true;
	}

	static Page page(Activity map) {
		return Shadow.extract(map.findViewById(R.id.bc));
	}

	/** The last call of the page's function, or null. */
	static String last(Activity map, String function) {
		String found = null;
		for (String c : page(map).calls)
			if (c.startsWith("javascript:" + function + "("))
				found = c;
		return found;
	}

	/** The page calls the "fiat" bridge MapActivity registered. */
	static void bridge(Activity map, String method, Object... args) throws Exception {
		Object fiat = page(map).getJavascriptInterface("fiat");
		// Every declared method with the name is invoked with the same args, and setAccessible
		// lets a non-public method run. The looper is idled afterwards so work the call posts to
		// the UI thread runs.
		for (Method m : fiat.getClass().getDeclaredMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(fiat, args);
			}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The finished activity's result goes back to the one that started it. */
	static void finishTo(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// Robolectric does not route a finished activity's result on its own, so the result is
		// handed to the target with the finished activity's intent as the request.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The phone's location provider gives a fix, which the map hears of. */
	void locate(Activity map, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix carries the current time so it counts as fresh; the wait ends once the map has
		// sent setClientLocation.
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		waitUntil("the fresh location", () -> last(map, "setClientLocation") != null);
	}

	static void searchPlaces(Activity map, String term) {
		shadowOf(map).clickMenuItem(R.id.bG);
		((EditText) map.findViewById(R.id.br)).setText(term);
		assertTrue(map.findViewById(R.id.bn).performClick());
	}

	@Test
	public void mapShowsVehicleRangeStationsAndFreshLocation() throws Exception {
		// distanceToEmptyBattery 5 yields setVehicleRange(8), which fits 5 miles in kilometres,
		// about 8.05, made whole.
		StandIns.vehicle("1FABEV0A1KT000101").getAsJsonObject("status").addProperty("distanceToEmptyBattery", 5);
		Activity map = anna(this);
		assertTrue(page(map).calls.contains("javascript:setVehicleLocation(37.795500,-122.393700)"));
		assertEquals("javascript:setVehicleRange(8)", last(map, "setVehicleRange"));
		// the vehicle API's stations within range, then NREL's (ChargePoint's and Oakland's, 6.4 mi away, left out)
		String stations = last(map, "setChargeStations");
		for (String s : new String[] { "Embarcadero Center Garage", "Mission Bay Fast Charge", "Pier 39" })
			assertTrue(s, stations.contains(s));
		for (String s : new String[] { "Sacramento", "Union Square", "Los Angeles", "Oakland" })
			assertFalse(s, stations.contains(s));

		locate(map, 37.7793, -122.4193);
		// Coordinates go out with six decimals and no space after the comma, unlike
		// setStationLocation.
		assertEquals("javascript:setClientLocation(37.779300,-122.419300)", last(map, "setClientLocation"));
	}

	/** Where digits and the decimal separator are other, the range and NREL's stations still reach the map. */
	@Test
	public void rangeAndNrelStationsInAPersianLocale() throws Exception {
		StandIns.vehicle("1FABEV0A1KT000101").getAsJsonObject("status").addProperty("distanceToEmptyBattery", 5);
		Locale before = Locale.getDefault();
		// Under Persian defaults, formatting uses other digits and another decimal separator; the
		// range must still reach the page as the ASCII 8.
		Locale.setDefault(Locale.forLanguageTag("fa"));
		try {
			assertEquals("javascript:setVehicleRange(8)", last(anna(this), "setVehicleRange"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void placeSearchShowsPlacesOnMap() throws Exception {
		Activity map = anna(this);
		searchPlaces(map, "er");
		waitUntil("the places", () -> last(map, "setPointsOfInterest") != null);
		String places = last(map, "setPointsOfInterest");
		assertTrue(places.contains("Ferry Building Marketplace") && places.contains("Coit Tower Cafe"));
		assertFalse(places.contains("Exploratorium"));
		// Once places are found, the search button reads List.
		assertEquals("List", text(map, R.id.bn));
		assertEquals("Places found", text(map, R.id.aQ));
	}

	@Test
	public void routeToStationFromMapShowsDirections() throws Exception {
		Activity map = anna(this);
		bridge(map, "goToStationDetails", "C-202");
		Activity details = open("the station details");
		assertEquals("Mission Bay Fast Charge", text(details, R.id.bR));
		assertTrue(details.findViewById(R.id.bQ).performClick());
		finishTo(details, map);
		assertEquals("javascript:navigateToStation('C-202')", last(map, "navigateToStation"));
		assertTrue(map.findViewById(R.id.bg).isShown());
		assertTrue(map.findViewById(R.id.bi).isShown());

		// The figures shown fit 2800 metres as 1.7 miles (2800 / 1609.3 ≈ 1.74) and 202 seconds as
		// 3 whole minutes.
		bridge(map, "directionsLoaded", "Mission Bay Fast Charge", 2800f, 202);
		assertEquals("Mission Bay Fast Charge", text(map, R.id.bR));
		assertEquals("1.7", text(map, R.id.bL));
		assertEquals("3", text(map, R.id.ci));
		assertFalse(map.findViewById(R.id.bi).isShown());
		screenshot(map, "map");
	}

	@Test
	public void placeSearchWithNoResultOrCancelledShowsNoPlaces() throws Exception {
		Activity map = anna(this);
		searchPlaces(map, "zzz");
		waitUntil("the empty result", () -> map.findViewById(R.id.bo).isShown());
		// An empty result still sends an empty array, so places from an earlier search leave the
		// map.
		assertEquals("javascript:setPointsOfInterest('[]')", last(map, "setPointsOfInterest"));
		assertTrue(map.findViewById(R.id.bo).performClick());
		assertFalse(map.findViewById(R.id.bo).isShown());

		// back while searching drops the answer
		((EditText) map.findViewById(R.id.br)).setText("Cafe");
		assertTrue(map.findViewById(R.id.bn).performClick());
		// Back is pressed while the search runs. After the request ends, the map still holds the
		// empty list, the button reads Search again and bq is hidden.
		map.onBackPressed();
		waitUntil("the search's end", () -> done(map));
		assertEquals("javascript:setPointsOfInterest('[]')", last(map, "setPointsOfInterest"));
		assertEquals("Search", text(map, R.id.bn));
		assertFalse(map.findViewById(R.id.bq).isShown());
	}

	@Test
	public void vehicleWithoutPositionSearchesNothingAndShowsNoError() throws Exception {
		Activity map = openMap(this, "bruno.bianchi", "bruno-pass-2", null);
		loaded(map);
		waitUntil("the map", () -> done(map));
		// searches need a stored position: none is sent, the place search waits for one
		searchPlaces(map, "Cafe");
		// done is still true right after the search, so no request was made.
		assertTrue(done(map));
		assertTrue(map.findViewById(R.id.bq).isShown());
		assertNull(last(map, "setVehicleLocation"));
		assertNull(last(map, "setChargeStations"));

		// the station list asks for the position: none (204) shows no error
		locate(map, 37.7793, -122.4193);
		shadowOf(map).clickMenuItem(R.id.bH);
		// The station list's menu item starts a request at once. When it ends, the latest dialog
		// is still the progress dialog rather than an error, and no list screen starts.
		assertFalse(done(map));
		waitUntil("the position's answer", () -> done(map));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
