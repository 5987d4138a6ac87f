/*
 * Drives the dashboard from login, using RoboGuice-injected managers and the data held by
 * StandIns. The tests check what the screen shows, what the stored models hold after a refresh and
 * what commands change in StandIns. The helpers chain the steps. dashboard signs in and picks a
 * row, command taps a command, pin answers the PIN dialog, and notice waits for a message in the
 * notification bar. Each helper waits for the state its action causes, so a test reads as a user's
 * taps in order.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selledor.bev.access.app.models.ServiceStatus;
import com.selledor.bev.access.app.models.VehiclePosition;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.presenters.DashboardPresenter;
import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;
import standin.StandIns;

/**
 * The dashboard, reached as a user reaches it: its status, the shallow (header tap) and deep (long
 * press) refresh, remote commands with their PIN, and the rules those rest on.
 */
public class DashboardTest extends AppTestCase {

	static final String VIN1 = "1FABEV0A1KT000101", VIN2 = "1FABEV0A1KT000102";

	@Test
	public void showsStoredStatus() throws Exception {
		// Edits made to the JSON before signing in are what the dashboard reads first.
		JsonObject status = StandIns.vehicle(VIN1).getAsJsonObject("status");
		status.addProperty("preconditioning", true);
		status.getAsJsonObject("tyrepressure").addProperty("frontRightTyrePressure", 1900);
		status.getAsJsonObject("tyrepressure").addProperty("frontRightTyreStatus", "Low");
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 0);
		assertEquals("72", text(d, R.id.G));
		// Four views, joined with one space between the second and third, must read "1 h 35 min".
		assertEquals("1 h 35 min", text(d, R.id.H) + text(d, R.id.I) + " " + text(d, R.id.J) + text(d, R.id.K));
		assertEquals("61", text(d, R.id.af));
		assertEquals("2", text(d, R.id.N));
		assertEquals("Plugged in", text(d, R.id.ai));
		assertTrue(shows(d.findViewById(R.id.L), R.drawable.N));
		assertTrue(shows(d.findViewById(R.id.ab), R.drawable.U));
		ViewGroup tyres = (ViewGroup) d.findViewById(R.id.al);
		int[] images = { R.drawable.bO, R.drawable.bP, R.drawable.bK, R.drawable.bM };
		String[] psi = { "35", "28", "35", "35" };
		// TirePressureView adds each tyre image and then its text, so child 2i is the image and
		// 2i+1 the pressure. Only front right, set above to 1900 and Low, differs from the others.
		for (int i = 0; i < 4; i++) { // front left, front right, back left, back right
			assertTrue(shows(tyres.getChildAt(2 * i), images[i]));
			assertEquals(psi[i], ((TextView) tyres.getChildAt(2 * i + 1)).getText().toString());
		}
		assertEquals("1.0", text(d, R.id.an));
		screenshot(d, "dashboard");
	}

	@Test
	public void headerTapShowsStoredStatusAndPosition() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 0);
		// Waiting for the first stored position lets the latitude check below see a change rather
		// than the first read.
		waitUntil("the position stored", () -> position() != null);
		JsonObject v = StandIns.vehicle(VIN1);
		v.getAsJsonObject("status").addProperty("distanceToEmptyBattery", 50);
		v.getAsJsonObject("position").addProperty("latitude", 37.8);
		// R.id.aN is shown while the header-tap refresh runs, and its hiding marks the end of the
		// refresh.
		assertTrue(d.findViewById(R.id.aO).performClick());
		assertTrue(d.findViewById(R.id.aN).isShown());
		waitUntil("the new status and position", () -> "50".equals(text(d, R.id.af))
				&& !d.findViewById(R.id.aN).isShown() && position().position.getLatitudeDoubleValue() == 37.8);
	}

	@Test
	public void longPressRunsHealthStatusServiceToItsEnd() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 0);
		// statusTime in StandIns moves forward once the health status service has run.
		long before = StandIns.vehicle(VIN1).get("statusTime").getAsLong();
		assertTrue(d.findViewById(R.id.aO).performLongClick());
		notice(d, "Updating the vehicle status...");
		assertTrue(d.findViewById(R.id.aN).isShown());
		waitUntil("the service's end and the status read again", () -> !d.findViewById(R.id.aN).isShown());
		long after = StandIns.vehicle(VIN1).get("statusTime").getAsLong();
		assertTrue(after > before);
		// The comparison is in whole seconds. The stored timestamp string is parsed back, and both
		// sides are divided by 1000.
		assertEquals(after / 1000, Utils.parseUTCDate(status().statusTimestamp).getTime() / 1000);
	}

	@Test
	public void lockWithPinRunsItsServiceAndTheNextStatusShowsItLocked() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 1);
		// Row 1 is VIN2, which reports UNLOCKED before the command.
		assertEquals("UNLOCKED", status().reportCard.items.get(0).value);
		command(d, R.id.W);
		// pin returns the message of the dialog it answered. The first dialog asks for the PIN,
		// and the one after a wrong PIN says it was wrong. 4321 is then accepted.
		assertEquals("Enter your PIN", pin("0000"));
		assertEquals("Wrong PIN. Please try again.", pin("4321"));
		notice(d, "Lock command running");
		notice(d, "Doors locked");
		assertTrue(StandIns.locked(VIN2));
		assertTrue(d.findViewById(R.id.aO).performClick());
		// The lock appears in the stored status only after a refresh.
		waitUntil("the next status", () -> "LOCKED".equals(status().reportCard.items.get(0).value));
	}

	@Test
	public void lastAllowedWrongPinLogsOut() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 1);
		command(d, R.id.W);
		// Three wrong PINs in a row: the third returns to the login screen, finishes the dashboard
		// and sends no lock.
		pin("0000");
		pin("0000");
		pin("0000");
		assertEquals(LoginActivity.class, open("the login screen").getClass());
		assertTrue(d.isFinishing());
		assertFalse(StandIns.locked(VIN2));
	}

	@Test
	public void sleepingVehicleIsNotWoken() throws Exception {
		// This user's vehicle is asleep. The command ends with the notice and no PIN dialog.
		DashboardActivity d = dashboard("bruno.bianchi", "bruno-pass-2", -1);
		command(d, R.id.W);
		notice(d, "The vehicle is asleep and cannot be reached now.");
		assertFalse("the wake-up progress closes, no PIN is asked", ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void commandIsRefusedWhileAnIncompatibleServiceRuns() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 1);
		command(d, R.id.W);
		pin("4321");
		notice(d, "Lock command running");
		// A second command while the lock runs is refused with a notice.
		command(d, R.id.am);
		notice(d, "Service already running");
		// the dashboard left while the lock runs: its end reaches no screen
		controller.pause().stop();
		ServiceStatus.Manager services = RoboGuice.getInjector(app).getInstance(ServiceStatus.Manager.class);
		// An empty ServiceStatus.Manager means no service is still tracked.
		waitUntil("the lock's end", () -> StandIns.locked(VIN2) && services.all().isEmpty());
		// The sleep and idle run whatever main-thread work the lock's end posted, so an exception
		// from that work fails this test.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noLocationProviderShowsLocationError() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the dashboard is expected to show the Location unavailable
		// dialog when it opens.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		dashboard("anna.rossi", "anna-pass-1", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Location unavailable", shadowOf(dialog).getTitle());
	}

	@Test
	public void freshLocationReachesDashboard() throws Exception {
		DashboardActivity d = dashboard("anna.rossi", "anna-pass-1", 0);
		// mPresenter is not public, so it is read by reflection.
		DashboardPresenter presenter = ReflectionHelpers.getField(d, "mPresenter");
		assertFalse(presenter.isLocationAvailable());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.79);
		here.setLongitude(-122.40);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to the registered listeners, after which the presenter
		// should report a location.
		shadowOf(locations).simulateLocation(here);
		waitUntil("the location at the dashboard", presenter::isLocationAvailable);
	}

	/** Opens the submenu with the right bezel and taps the command. */
	private static void command(DashboardActivity d, int id) {
		assertTrue(d.findViewById(R.id.ah).performClick());
		// isShown needs the view and all its ancestors visible, so this confirms that R.id.O
		// appeared before the command is tapped.
		assertTrue(d.findViewById(R.id.O).isShown());
		assertTrue(d.findViewById(id).performClick());
	}

	/** Answers the PIN dialog with the pin; gives the message the dialog showed. */
	private static String pin(String pin) {
		waitUntil("the PIN dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The PIN dialog is recognised by holding R.id.bI.
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bI) != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.bI)).setText(pin);
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Waiting for the dialog to close keeps the next pin call from answering this same dialog
		// again.
		waitUntil("the PIN dialog closed", () -> !dialog.isShowing());
		// The message is read from the shadow after closing, so it is the text the answered dialog
		// showed.
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits until the dashboard's notification bar shows the message. */
	private static void notice(DashboardActivity d, String message) {
		ViewGroup bar = (ViewGroup) d.findViewById(R.id.ap);
		waitUntil("\"" + message + "\"", () -> bar.isShown()
				&& message.equals(((TextView) bar.getChildAt(1)).getText().toString()));
	}

	private VehicleStatus status() {
		return RoboGuice.getInjector(app).getInstance(VehicleStatus.Manager.class).get();
	}

	private VehiclePosition position() {
		return RoboGuice.getInjector(app).getInstance(VehiclePosition.Manager.class).get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the image view shows the drawable's picture. */
	private boolean shows(View v, int drawable) {
		// sameAs compares size and pixels, so two separate decodes of one resource match.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap());
	}

	/** Signs in, picks the vehicle in the list's row (none: the list goes on by itself), waits for its status. */
	private DashboardActivity dashboard(String user, String password, int row) throws Exception {
		Activity list = signIn(user, password);
		if (row >= 0) {
			ListView vehicles = (ListView) list.findViewById(android.R.id.list);
			// getChildCount counts only laid-out rows, so the row must be on screen before it can
			// be clicked.
			waitUntil("the vehicles listed", () -> vehicles.getChildCount() > row);
			vehicles.performItemClick(vehicles.getChildAt(row), row, vehicles.getItemIdAtPosition(row));
		}
		DashboardActivity d = (DashboardActivity) open("the dashboard");
		// R.id.af being non-empty and R.id.aN being hidden, together, mark the first status read
		// as finished.
		waitUntil("the status shown", () -> text(d, R.id.af).length() > 0 && !d.findViewById(R.id.aN).isShown());
		return d;
	}
}
