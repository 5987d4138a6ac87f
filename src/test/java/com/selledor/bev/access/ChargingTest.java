/*
 * Exercises the charging screen through the UI from login on. The tests read the vehicle data held
 * by StandIns, turn the time wheels with synthetic touches, answer PIN and message dialogs, and
 * check both the screen and the stored charging-profile JSON after each save. The helpers run in
 * sequence, and each waits for the screen or dialog the step before it caused. VIN is the
 * plugged-in vehicle used by most tests; the other VIN is asserted to be not plugged in.
 */
package com.selledor.bev.access;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selledor.bev.access.app.models.Vehicle;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

public class ChargingTest extends AppTestCase {

	static final String VIN = "1FABEV0A1KT000101";

	/** Signs in as anna, picks the vehicle, waits for its status on the dashboard and taps the button. */
	static Activity fromDashboard(AppTestCase t, String vin, String button) throws Exception {
		Activity list = t.signIn("anna.rossi", "anna-pass-1");
		ListView vehicles = list.findViewById(android.R.id.list);
		// The list is expected to hold exactly two vehicles; the loop below checks both rows for
		// the VIN.
		waitUntil("the vehicles", () -> vehicles.getCount() == 2);
		for (int i = 0; i < 2; i++)
			if (vin.equals(((Vehicle) vehicles.getItemAtPosition(i)).vin))
				vehicles.performItemClick(null, i, 0);
		Activity dashboard = t.open("the dashboard");
		// R.id.G turning non-empty marks the status as loaded before the button is looked up by
		// its text.
		waitUntil("the status", () -> text(dashboard, R.id.G).length() > 0);
		assertTrue(withText(dashboard.getWindow().getDecorView(), button).performClick());
		// The button's text also serves as the description for the wait inside open.
		return t.open(button);
	}

	/** The charging screen of the vehicle, once it shows the stored schedule. */
	Activity charging(String vin) throws Exception {
		Activity c = fromDashboard(this, vin, "Charging");
		// R.id.m starts with the text "Weekdays". Any other text means the stored schedule has
		// been shown.
		waitUntil("the schedule", () -> !text(c, R.id.m).equals("Weekdays"));
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int item(Activity a, int id) {
		return ((WheelView) a.findViewById(id)).getCurrentItem();
	}

	/** Drags the wheel by that many items (up: next, down: previous) as a finger does. */
	static void drag(Activity a, int id, int items) {
		WheelView wheel = a.findViewById(id);
		// A one-element array, so the lambda can count. Each changing event is one item passed.
		int[] moved = { 0 };
		wheel.addChangingListener((w, from, to) -> moved[0]++);
		int y = 0;
		touch(wheel, MotionEvent.ACTION_DOWN, y);
		// Each move goes 1 px against the sign of items. For items = 2, y becomes -1, -2 and so on
		// until two changes are counted. The 9999 px bound ends the loop if the wheel never turns.
		while (moved[0] < Math.abs(items) && Math.abs(y) < 9999)
			touch(wheel, MotionEvent.ACTION_MOVE, y -= Integer.signum(items));
		touch(wheel, MotionEvent.ACTION_UP, y);
	}

	private static void touch(WheelView wheel, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 10. The same time is used as both down time and event time.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Waits for the PIN dialog and enters the PIN. */
	static void pin(String pin) {
		// The dialog that holds R.id.bI is taken as the PIN dialog; any other dialog shown
		// meanwhile is passed over.
		waitUntil("the PIN dialog", () -> shown() != null && shown().findViewById(R.id.bI) != null);
		AlertDialog d = (AlertDialog) shown();
		((EditText) d.findViewById(R.id.bI)).setText(pin);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a dialog with the message and taps its first button (OK or Retry). */
	static void dialog(String message) {
		// The whole message must match and the dialog must be showing. A progress message and the
		// final message are therefore waited for one after the other.
		waitUntil("\"" + message + "\"", () -> shown() instanceof AlertDialog && shown().findViewById(android.R.id.message) != null
				&& message.equals(((TextView) shown().findViewById(android.R.id.message)).getText().toString()));
		((AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog counts, and only while it shows, so a dismissed one reads as
		// none.
		return d != null && d.isShowing() ? d : null;
	}

	static JsonObject profile() {
		// This is the live object StandIns keeps. Edits made before opening the screen change what
		// the app reads, and reads after a save show what the app sent.
		return StandIns.vehicle(VIN).getAsJsonObject("chargingProfile");
	}

	@Test
	public void showsBatteryPlugAndSchedule() throws Exception {
		Activity c = charging(VIN);
		assertEquals("72%", text(c, R.id.b));
		assertEquals("Plugged in, not charging", text(c, R.id.o));
		assertEquals("1hr 35min to full", text(c, R.id.d));
		assertEquals("10:00 pm - 06:30 am", text(c, R.id.m));
		assertEquals("12:00 am - 08:00 am", text(c, R.id.w));
		assertEquals("schedule\nenabled", text(c, R.id.f));
		// The wheels are start hour, start minute, end hour and end minute for weekdays, then the
		// same four for the weekend. 22,0 and 6,1 match 10:00 pm - 06:30 am, so minute item 1 is
		// 30. 0,0 and 8,0 match 12:00 am - 08:00 am.
		assertArrayEquals(new int[] { 22, 0, 6, 1, 0, 0, 8, 0 }, new int[] { item(c, R.id.x), item(c, R.id.y),
				item(c, R.id.z), item(c, R.id.A), item(c, R.id.B), item(c, R.id.C), item(c, R.id.D), item(c, R.id.E) });
		screenshot(c, "charging");
	}

	@Test
	public void chargeNowRunsToItsEnd() throws Exception {
		Activity c = charging(VIN);
		// Tapping R.id.c starts the charge command; the PIN accepted for this vehicle is 1234.
		c.findViewById(R.id.c).performClick();
		pin("1234");
		dialog("Charge command running");
		dialog("Charging started");
		// StandIns records the charge that the command started.
		assertTrue(StandIns.charging(VIN));
		// Tapping R.id.aO is expected to read the status again, which then shows the new plug
		// state.
		c.findViewById(R.id.aO).performClick();
		waitUntil("charging shown", () -> text(c, R.id.o).equals("Charging"));
	}

	@Test
	public void chargeNowOfAnUnpluggedVehicleFails() throws Exception {
		// For the unplugged vehicle the command still runs, but it ends with the failure message
		// and no charge is recorded.
		Activity c = charging("1FABEV0A1KT000102");
		assertEquals("Not plugged in", text(c, R.id.o));
		c.findViewById(R.id.c).performClick();
		pin("4321");
		dialog("Charge command running");
		dialog("Charging could not start.");
		assertFalse(StandIns.charging("1FABEV0A1KT000102"));
	}

	@Test
	public void scheduleSavedAndReadBack() throws Exception {
		Activity c = charging(VIN);
		c.findViewById(R.id.m).performClick();
		// One item forward on the minute wheel turns the start from :00 to :30.
		drag(c, R.id.y, 1);
		assertEquals("10:30 pm - 06:30 am", text(c, R.id.m));
		// Tapping R.id.k saves, and the PIN is asked for before anything is sent.
		c.findViewById(R.id.k).performClick();
		pin("1234");
		dialog("Saving the charging schedule...");
		dialog("Charging schedule saved");
		assertEquals(22, profile().get("chargeStartWeekDayHr").getAsInt());
		assertEquals(30, profile().get("chargeStartWeekDayMin").getAsInt());

		// Back leaves the screen. charging then reopens it from login, so the schedule is read
		// again from StandIns.
		c.onBackPressed();
		Activity again = charging(VIN);
		again.findViewById(R.id.aO).performClick();
		waitUntil("the saved schedule", () -> text(again, R.id.m).equals("10:30 pm - 06:30 am"));
		assertEquals(22, item(again, R.id.x));
		assertEquals(1, item(again, R.id.y));
	}

	@Test
	public void scheduleDisabledThenEnabled() throws Exception {
		Activity c = charging(VIN);
		// The label flips at once, before the PIN. The save that follows carries the disabled
		// flag.
		c.findViewById(R.id.f).performClick();
		assertEquals("schedule\ndisabled", text(c, R.id.f));
		pin("1234");
		dialog("Saving the charging schedule...");
		dialog("Charging schedule saved");
		assertFalse(profile().get("chargeProfileEnabledWeekdays").getAsBoolean());
		// the screen shows what was saved, with no refresh
		assertEquals("schedule\ndisabled", text(c, R.id.f));
		// The time window is not changed by the switch.
		assertEquals("10:00 pm - 06:30 am", text(c, R.id.m));

		c.findViewById(R.id.f).performClick();
		pin("1234");
		dialog("Saving the charging schedule...");
		dialog("Charging schedule saved");
		assertTrue(profile().get("chargeProfileEnabledWeekdays").getAsBoolean());
		assertEquals("schedule\nenabled", text(c, R.id.f));
	}

	@Test
	public void droppedEditsShowTheStoredSchedule() throws Exception {
		Activity c = charging(VIN);
		c.findViewById(R.id.m).performClick();
		// Two items forward from hour 22 gives 12:00 am, so the hour wheel is expected to wrap
		// past 23.
		drag(c, R.id.x, 2);
		assertEquals("12:00 am - 06:30 am", text(c, R.id.m));
		// Tapping R.id.g drops the edit: both the text and the wheel return to the stored
		// schedule.
		c.findViewById(R.id.g).performClick();
		assertEquals("10:00 pm - 06:30 am", text(c, R.id.m));
		assertEquals(22, item(c, R.id.x));

		c.findViewById(R.id.f).performClick();
		waitUntil("the PIN dialog", () -> shown() != null && shown().findViewById(R.id.bI) != null);
		((AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the negative button the label returns to enabled and the profile keeps its value.
		waitUntil("the dialog closed", () -> shown() == null);
		assertEquals("schedule\nenabled", text(c, R.id.f));
		assertTrue(profile().get("chargeProfileEnabledWeekdays").getAsBoolean());
		// a save after the dropped switch keeps the schedule enabled, as shown
		c.findViewById(R.id.m).performClick();
		c.findViewById(R.id.k).performClick();
		pin("1234");
		dialog("Saving the charging schedule...");
		dialog("Charging schedule saved");
		assertTrue(profile().get("chargeProfileEnabledWeekdays").getAsBoolean());
	}

	@Test
	public void offStepMinuteReadsBackAsAnEmptyWindow() throws Exception {
		// 15 is written to the profile before the screen opens. The weekday window is expected to
		// read as 12:00 am to 12:00 am, and the weekend window is left as it was.
		profile().addProperty("chargeEndWeekDayMin", 15);
		Activity c = charging(VIN);
		assertEquals("12:00 am - 12:00 am", text(c, R.id.m));
		assertEquals("12:00 am - 08:00 am", text(c, R.id.w));
	}
}
