/*
 * Drives the app from sign-in to a station's or a place's details screen, then checks what that
 * screen shows and what it sends. The helpers chain the way a user moves through the app:
 * dashboard signs in and picks the vehicle, and map opens the map and finishes its page load by
 * hand. placeDetails then runs a place search and picks a result from the list, while dialog and
 * enterPin wait for the PIN dialogs and answer them. Within a test the helpers must run in that
 * order, because each one starts from the screen the previous one left open.
 */
package com.selledor.bev.access;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.views.MapActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;
import standin.StandIns;

/** POI and station details, reached from the map's search results as a user reaches them. */
public class DetailsTest extends AppTestCase {

	/**
	 * VIN of the vehicle picked on the vehicle list; placeSentToCarWithPin and
	 * wrongPinAsksAgainThenLogsOut read back what StandIns holds for this same VIN.
	 */
	static final String VIN = "1FABEV0A1KT000101";

	/** Signs in and picks vehicle 101: its dashboard. */
	static Activity dashboard(AppTestCase test) throws Exception {
		Activity list = test.signIn("anna.rossi", "anna-pass-1");
		ListView vehicles = list.findViewById(android.R.id.list);
		// Both rows must be laid out before the loop, since getChildAt(i) gives null for a row not
		// yet drawn; the loop then clicks only the row whose Vehicle has this VIN.
		waitUntil("the vehicles", () -> vehicles.getChildCount() == 2);
		for (int i = 0; i < 2; i++)
			if (VIN.equals(((Vehicle) vehicles.getItemAtPosition(i)).vin))
				vehicles.performItemClick(vehicles.getChildAt(i), i, vehicles.getItemIdAtPosition(i));
		return test.open("the dashboard");
	}

	/** The map, opened from the dashboard; its page has loaded. */
	private MapActivity map() throws Exception {
		// performClick returns false when the view has no click listener, so the assertion fails
		// if the Map label is found but does nothing.
		assertTrue(withText(dashboard(this).getWindow().getDecorView(), "Map").performClick());
		MapActivity map = (MapActivity) open("the map");
		pageLoaded(map, R.id.bc);
		return map;
	}

	/** The WebView's page has finished loading, as the WebView reports it. */
	private static WebView pageLoaded(Activity activity, int id) {
		WebView web = activity.findViewById(id);
		// Robolectric's WebView never finishes a load by itself, so the client's onPageFinished is
		// called by hand with the last loaded URL. The main looper then runs half a second of any
		// work the callback posted.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return web;
	}

	/** Taps the row showing the name on a list screen; gives the screen it opens. */
	private Activity pick(Activity list, String name) throws Exception {
		ListView rows = list.findViewById(android.R.id.list);
		// Waits until the name is drawn in some row, then clicks the row holding it; only rows
		// already drawn, up to getChildCount, are searched.
		waitUntil(name + " listed", () -> withText(rows, name) != null);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (withText(rows.getChildAt(i), name) != null)
				rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
		return open(name + " details");
	}

	/** The details of the place the map's search for the term finds, through the list of places. */
	private Activity placeDetails(String term, String name) throws Exception {
		MapActivity map = map();
		shadowOf(map).clickMenuItem(R.id.bG);
		((EditText) map.findViewById(R.id.br)).setText(term);
		TextView button = map.findViewById(R.id.bn);
		button.performClick();
		// The first click starts the search. The test waits until the same button's text becomes
		// string bU, and only then does the second click open the list.
		waitUntil("places found", () -> app.getString(R.string.bU).contentEquals(button.getText()));
		button.performClick();
		return pick(open("the list of places"), name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog showing the message. */
	private AlertDialog dialog(int message) {
		String text = app.getString(message);
		// Only the latest AlertDialog is checked, so the wait passes only while the dialog with
		// this message is both the latest and showing.
		waitUntil("the dialog " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the PIN dialog asking with the prompt. */
	private AlertDialog enterPin(int prompt, String pin) {
		AlertDialog dialog = dialog(prompt);
		((EditText) dialog.findViewById(R.id.bI)).setText(pin);
		// The positive button submits the typed PIN; the dialog is returned so a caller can
		// inspect it afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void stationDetailsShowAttributesMapAndCall() throws Exception {
		MapActivity map = map();
		shadowOf(map).clickMenuItem(R.id.bH);
		Activity details = pick(open("the stations list"), "Embarcadero Center Garage");
		assertEquals("250 Clay St, San Francisco, CA 94111", text(details, R.id.ch));
		assertEquals("San Francisco", text(details, R.id.bK));
		// Only the unit of the distance is checked, not its figure.
		assertTrue(text(details, R.id.bL).endsWith(" mi"));
		assertEquals("Price: $0.30/kWh", text(details, R.id.bS));
		assertEquals("2 free", text(details, R.id.bX));
		assertEquals("of 6", text(details, R.id.cf));
		assertEquals(View.GONE, details.findViewById(R.id.cb).getVisibility());
		// the phone is not in the search results: it comes from the station's attributes
		waitUntil("the phone", () -> text(details, R.id.bJ).equals("+14155550101"));
		WebView web = pageLoaded(details, R.id.bP);
		// The coordinates reach the page with six decimals each, e.g. 37.7952 as 37.795200, and
		// the two boolean flags after them.
		assertEquals("javascript:setStationLocation(37.795200, -122.399000, true, true);", shadowOf(web).getLastLoadedUrl());
		screenshot(details, "station-details");
		details.findViewById(R.id.bJ).performClick();
		// Tapping the phone number starts an ACTION_CALL intent, not a dial screen, and its data
		// is the tel: URI of the number shown.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+14155550101", call.getDataString());
	}

	@Test
	public void placeSentToCarWithPin() throws Exception {
		Activity details = placeDetails("museum", "Exploratorium");
		assertEquals("Pier 15, San Francisco, CA 94111", text(details, R.id.ch));
		waitUntil("the phone", () -> text(details, R.id.bJ).equals("+14155284444"));
		WebView web = pageLoaded(details, R.id.bP);
		assertEquals("javascript:setPOILocation(37.801700, -122.397300);", shadowOf(web).getLastLoadedUrl());
		screenshot(details, "place-details");
		// the screen left and back: the attributes are not fetched and added again
		controller.pause().stop().restart().start().resume();
		details.findViewById(R.id.bU).performClick();
		// PIN 1234 is accepted, and the two dialogs that follow, cA and then cN, are waited for in
		// that order.
		enterPin(R.string.dH, "1234");
		dialog(R.string.cA);
		dialog(R.string.cN);
		JsonArray sent = StandIns.vehicle(VIN).getAsJsonArray("pois");
		assertEquals(1, sent.size());
		assertEquals("P-102", sent.get(0).getAsJsonObject().get("id").getAsString());
		POI stored = RoboGuice.getInjector(app).getInstance(POI.Manager.class).findByIf9Id("P-102");
		// Exactly one PHONE attribute shows that the pause and resume above did not fetch the
		// attributes and append them a second time.
		assertEquals(1, stored.poiAttributes.attribute.stream().filter(a -> "PHONE".equals(a.name)).count());
	}

	@Test
	public void wrongPinAsksAgainThenLogsOut() throws Exception {
		Activity details = placeDetails("museum", "Exploratorium");
		details.findViewById(R.id.bU).performClick();
		// The first wrong PIN is asked with prompt dH and the next two with dF. After the third
		// wrong PIN the app returns to the login screen, and the vehicle's pois array stays empty.
		enterPin(R.string.dH, "0000");
		enterPin(R.string.dF, "1111");
		enterPin(R.string.dF, "2222");
		assertEquals(LoginActivity.class, open("the login screen").getClass());
		assertEquals(0, StandIns.vehicle(VIN).getAsJsonArray("pois").size());
	}
}
