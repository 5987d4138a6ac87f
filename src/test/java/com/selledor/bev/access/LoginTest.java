/*
 * Signs in through the login screen and checks where it leads: the vehicle list on success, an
 * error dialog on a wrong password, and no service left bound when the screen stops early. The
 * wrong-password test reuses one AlertDialog across two errors and a lifecycle round trip before
 * the second try.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.views.VehiclesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensVehicleList() throws Exception {
		assertEquals(VehiclesListActivity.class, signIn("anna.rossi", "anna-pass-1").getClass());
	}

	/** A login id with a plus sign, as e-mail addresses have, finds its user. */
	@Test
	public void loginIdWithPlusSignFindsItsUser() throws Exception {
		assertEquals(VehiclesListActivity.class, signIn("carla+ev@example.com", "carla-pass-3").getClass());
	}

	/** The screen left before its services connect lets them go. */
	@Test
	public void leftBeforeItsServicesConnect() {
		// The screen is stopped without ever being resumed; idling the looper runs any queued
		// unbinding before the check.
		Robolectric.buildActivity(LoginActivity.class).create().start().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/**
	 * A wrong password: the error dialog, then a second try (trailing spaces of the name dropped).
	 * Leaving the screen and coming back in between tries nothing by itself.
	 */
	@Test
	public void wrongPasswordShowsErrorThenRetryWorks() throws Exception {
		LoginActivity login = (LoginActivity) launch();
		// The controller from the launch is kept in a local, so the lifecycle round trip below
		// reaches the login screen.
		ActivityController<? extends Activity> screen = controller;
		((EditText) login.findViewById(R.id.bb)).setText("anna.rossi");
		((EditText) login.findViewById(R.id.aY)).setText("anna-pass-2");
		assertTrue(withText(login.getWindow().getDecorView(), "Log in").performClick());
		String text = app.getString(R.string.bu);
		// The wait ends once the latest alert dialog's message is string bu.
		waitUntil("the error dialog", () -> text.equals(VehicleListTest.message(ShadowAlertDialog.getLatestAlertDialog())));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bw), shadowOf(error).getTitle().toString());
		assertFalse(VehicleListTest.progressShown());
		// No screen has been started after the failed try.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
		waitUntil("the error dialog closed", () -> !error.isShowing());
		// another kind of error shows its own title
		login.showErrorDialog(R.string.dq, R.string.bx);
		// showErrorDialog reuses the same AlertDialog, so the one already held now carries title
		// dq.
		assertEquals(app.getString(R.string.dq), shadowOf(error).getTitle().toString());
		assertTrue(error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
		screen.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.bb)).setText("anna.rossi  ");
		((EditText) login.findViewById(R.id.aY)).setText("anna-pass-1");
		assertTrue(withText(login.getWindow().getDecorView(), "Log in").performClick());
		assertEquals(VehiclesListActivity.class, open("the vehicle list").getClass());
		// A successful login finishes the login screen, and the error dialog is no longer showing.
		assertTrue(login.isFinishing());
		assertFalse(error.isShowing());
	}
}
