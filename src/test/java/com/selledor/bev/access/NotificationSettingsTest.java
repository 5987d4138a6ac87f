/*
 * Tests the notification settings screen with Robolectric, starting from the dashboard that
 * DetailsTest opens. settings() taps the alerts button and builds the started activity, list()
 * waits for rows, and check() scrolls to a row and returns one of its switches. config() reads
 * what the server side (StandIns) holds for a service type, so the tests can see what a save sent.
 * The tests cover three flows: saving on stop and reading back, a failed load with an error dialog
 * and retry, and a load cancelled with back.
 */
package com.selledor.bev.access;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.views.NotificationSettingsActivity;
import com.selledor.bev.access.util.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;
import standin.StandIns;

/** The notification settings screen, opened with the dashboard's alerts button. */
public class NotificationSettingsTest extends AppTestCase {

	/** Taps the dashboard's alerts button; the screen it opens, kept to be left later. */
	private ActivityController<NotificationSettingsActivity> settings(Activity dashboard) {
		// The click only records the start intent, so the activity is built from that intent
		// below. peekNextStartedActivity turns non-null once the click has been handled.
		assertTrue(withText(dashboard.getWindow().getDecorView(), "Alerts").performClick());
		waitUntil("the settings screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(NotificationSettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static ListView list(Activity settings) {
		ListView list = settings.findViewById(android.R.id.list);
		// Rows appear only after the settings request has answered, so the test waits for them.
		waitUntil("the settings listed", () -> list.getChildCount() > 0);
		return list;
	}

	/** The e-mail (bx) or SMS (bA) switch of the row named, scrolled to as a user does. */
	private static CheckBox check(ListView list, String name, int id) {
		// A ListView makes views only for visible rows, so the named row is scrolled in before its
		// views are searched. If no row has that name, the wait fails with "<name> shown".
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((NotificationSetting) list.getItemAtPosition(i)).name))
				list.setSelection(i);
		waitUntil(name + " shown", () -> withText(list, name) != null);
		// The switch is looked up in the parent of the text view, which is the row itself, so each
		// switch belongs to the named row.
		return ((View) withText(list, name).getParent()).findViewById(id);
	}

	private static String config(String type) {
		// Returns the configuration string of the first entry with that serviceType, or null when
		// there is none.
		for (JsonElement c : StandIns.vehicle(DetailsTest.VIN).getAsJsonArray("serviceconfig"))
			if (type.equals(c.getAsJsonObject().get("serviceType").getAsString()))
				return c.getAsJsonObject().get("configuration").getAsString();
		return null;
	}

	@Test
	public void settingsLoadedChangedSavedAndReadBack() throws Exception {
		Activity dashboard = DetailsTest.dashboard(this);
		ActivityController<NotificationSettingsActivity> first = settings(dashboard);
		ListView list = list(first.get());
		// The vehicle's server data yields 18 settings rows.
		assertEquals(18, list.getCount());
		screenshot(first.get(), "notification-settings");
		assertTrue(check(list, "Charge completed", R.id.bx).isChecked());
		assertTrue(check(list, "Charge completed", R.id.bA).isChecked());
		assertFalse(check(list, "Charge fault", R.id.bA).isChecked());
		assertTrue(check(list, "Remote door lock", R.id.bx).isChecked());
		// These two clicks turn on Charge fault's bA and Remote door unlock's bx. Pausing and
		// stopping the screen then sends the save.
		check(list, "Charge fault", R.id.bA).performClick();
		check(list, "Remote door unlock", R.id.bx).performClick();
		first.pause().stop();
		// The save is asynchronous, so the test waits. EV_CHARGE_FAULT becomes email,sms in EVNOT,
		// RDU becomes email only, and RDL keeps its value.
		waitUntil("the settings saved", () -> config("EVNOT").contains("EV_CHARGE_FAULT=email,sms")
				&& "evNotification=email".equals(config("RDU")));
		assertEquals("evNotification=email", config("RDL"));

		// A second screen opened from the same dashboard loads the values again, so the checks
		// below read what was saved rather than view state.
		ListView again = list(settings(dashboard).get());
		assertTrue(check(again, "Charge fault", R.id.bA).isChecked());
		assertTrue(check(again, "Remote door unlock", R.id.bx).isChecked());
		assertFalse(check(again, "Remote door unlock", R.id.bA).isChecked());
	}

	@Test
	public void failedLoadShowsErrorAndRetryLoads() throws Exception {
		JsonArray configs = StandIns.vehicle(DetailsTest.VIN).getAsJsonArray("serviceconfig");
		// Removing entry 1 from the vehicle's serviceconfig makes the load fail with
		// UNKNOWN_VEHICLE. The removed entry is kept so that it can be put back before the retry.
		JsonElement rdl = configs.remove(1);
		Activity settings = settings(DetailsTest.dashboard(this)).get();
		// The expected text is string bc wrapped around the error message for UNKNOWN_VEHICLE, and
		// it must match the dialog's message exactly.
		String message = app.getString(R.string.bc, Utils.getErrorMessageFor(app, TransactionError.UNKNOWN_VEHICLE));
		waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ListView list = settings.findViewById(android.R.id.list);
		assertEquals(0, list.getCount());
		// With the entry restored, the dialog's positive button loads again and the list fills to
		// 18 rows.
		configs.add(rdl);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the settings listed", () -> list.getCount() == 18);
	}

	@Test
	public void cancelledLoadingAbandonsRequest() throws Exception {
		Activity dashboard = DetailsTest.dashboard(this);
		Activity settings;
		// LOCK is a private field of StandIns, so it is read by reflection. Holding its monitor
		// keeps the server's answers waiting until the block ends, by which time the screen is
		// finishing.
		Field lock = StandIns.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) { // the server answers only once the user has pressed back
			settings = settings(dashboard).get();
			waitUntil("the loading dialog", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
			waitUntil("the screen closed", settings::isFinishing);
		}
		// The settings activity's injector gives the same Operation.Manager, so the history
		// includes the settings request.
		Operation.Manager history = RoboGuice.getInjector(settings).getInstance(Operation.Manager.class);
		// The test waits for the newest operation to end before counting. There must be exactly
		// one GET_NOTIFICATIONS load, ended as CANCELLED, and the list stays empty, so the late
		// answer is never shown.
		waitUntil("the request ended", () -> !history.all().get(history.all().size() - 1).pending);
		List<Operation> loads = history.all().stream().filter(o -> o.type == Operation.Type.GET_NOTIFICATIONS)
				.collect(Collectors.toList());
		assertEquals(1, loads.size());
		assertEquals(TransactionError.CANCELLED, loads.get(0).error);
		assertEquals(0, ((ListView) settings.findViewById(android.R.id.list)).getCount());
	}
}
