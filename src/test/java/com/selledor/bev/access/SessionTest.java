/*
 * Tests session handling through Robolectric: remembered and unremembered sign-in across a
 * restart, token renewal on start and on resume, a renewal the server refuses, logout and
 * switching vehicle. restart() imitates a new process by running the application's onCreate again
 * and then launching. Tokens are made to look expired by setting their expiration to now, and
 * StandIns.reset() makes the server refuse the stored renew token. apiAnswer() asks the vehicle
 * API directly, so the tests can check whether a token is live or revoked.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.views.VehiclesListActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;
import standin.StandIns;

/**
 * The session: automatic login on a new start (valid tokens, renewable tokens), logout, switching
 * vehicle and token renewal when the dashboard comes back.
 */
public class SessionTest extends AppTestCase {

	@Test
	public void rememberedLoginSkipsLoginScreen() throws Exception {
		signInRemembered();
		// The relaunched login activity forwards to the vehicle list on its own and finishes
		// itself.
		Activity login = restart();
		assertEquals(VehiclesListActivity.class, open("the vehicle list").getClass());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginNotRememberedEndsWithTheProcess() throws Exception {
		signIn("anna.rossi", "anna-pass-1");
		Activity login = restart();
		// The main looper is idled so that any start the login screen would make is queued. None
		// is queued, the login screen stays, and the access token is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(login.findViewById(R.id.bb).isShown());
		assertNull(prefs().getAccessToken());
	}

	@Test
	public void expiredTokensRenewOnStart() throws Exception {
		signInRemembered();
		String old = prefs().getAccessToken();
		// An expiration of now makes the tokens count as expired, so the restart has to renew them
		// before the list can load.
		prefs().setTokenExpiration(new Date());
		restart();
		// row() waits for that vehicle's row, which can appear only after a request made with the
		// renewed token.
		VehicleListTest.row(open("the vehicle list"), "1FABEV0A1KT000101");
		assertNotEquals(old, prefs().getAccessToken());
		assertEquals(200, apiAnswer(prefs().getAccessToken()));
		// After renewal the old token is dead: the API answers 401.
		assertEquals(401, apiAnswer(old));
	}

	/** A renewal the server refuses: the stored session is dropped and the login screen says why. */
	@Test
	public void refusedRenewalLogsOut() throws Exception {
		signInRemembered();
		prefs().setTokenExpiration(new Date());
		// Clearing the server's state means it no longer knows the renew token, so renewal is
		// refused.
		StandIns.reset();
		Activity login = restart();
		String text = app.getString(R.string.bu);
		// The dialog's message must equal string bu.
		waitUntil("the error dialog", () -> text.equals(VehicleListTest.message(ShadowAlertDialog.getLatestAlertDialog())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(prefs().getRenewToken());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(login.findViewById(R.id.bb).isShown());
	}

	@Test
	public void logoutRevokesTokens() throws Exception {
		Activity dashboard = dashboard().get();
		String token = prefs().getAccessToken();
		// The menu item only asks first: a dialog with string bF must be confirmed with its
		// positive button before the logout happens.
		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.bu));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bF), VehicleListTest.message(confirm));
		assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertEquals(LoginActivity.class, open("the login screen").getClass());
		assertTrue(dashboard.isFinishing());
		// Revocation happens asynchronously, so the test polls until the server refuses the old
		// token.
		waitUntil("the token revoked", () -> apiAnswer(token) == 401);
		assertNull(prefs().getAccessToken());
	}

	@Test
	public void switchVehicleOpensList() throws Exception {
		Activity dashboard = dashboard().get();
		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.bt));
		Activity list = open("the vehicle list");
		assertEquals(VehiclesListActivity.class, list.getClass());
		// Finding the second vehicle's row shows the list loaded the user's vehicles, and the
		// dashboard finishes when the list opens.
		VehicleListTest.row(list, "1FABEV0A1KT000102");
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void expiredTokensRenewOnResume() throws Exception {
		ActivityController<DashboardActivity> dashboard = dashboard();
		String old = prefs().getAccessToken();
		prefs().setTokenExpiration(new Date());
		// Taking the dashboard back through restart to resume is what starts the renewal.
		dashboard.pause().stop().restart().start().resume();
		waitUntil("the tokens renewed", () -> prefs().areTokensValid());
		assertEquals(200, apiAnswer(prefs().getAccessToken()));
		assertEquals(401, apiAnswer(old));
		// A refresh, queued behind the renewal's last step (client registration), reads the status
		// and the user stays on the dashboard.
		View progress = dashboard.get().findViewById(R.id.aN);
		assertTrue(dashboard.get().findViewById(R.id.aO).performClick());
		waitUntil("the status read", () -> progress.getVisibility() == View.GONE);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(prefs().areTokensValid());
	}

	/** A renewal the server refuses on the dashboard: logged out, back on the login screen. */
	@Test
	public void refusedRenewalOnResumeLogsOut() throws Exception {
		ActivityController<DashboardActivity> dashboard = dashboard();
		prefs().setTokenExpiration(new Date());
		StandIns.reset();
		// When the server refuses renewal on resume, the app clears the renew token and opens the
		// login screen.
		dashboard.pause().stop().restart().start().resume();
		assertEquals(LoginActivity.class, open("the login screen").getClass());
		assertNull(prefs().getRenewToken());
	}

	/** Logs in as anna with "remember me" ticked and gives the vehicle list. */
	private Activity signInRemembered() throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.bb)).setText("anna.rossi");
		((EditText) login.findViewById(R.id.aY)).setText("anna-pass-1");
		// The ba click comes before "Log in", so it takes effect for this sign-in.
		login.findViewById(R.id.ba).performClick();
		assertTrue(withText(login.getWindow().getDecorView(), "Log in").performClick());
		return open("the vehicle list");
	}

	/** A new start of the process: the application created again, then the launcher activity. */
	private Activity restart() throws Exception {
		// Only what the app keeps across onCreate survives. The unremembered test shows that the
		// access token does not.
		app.onCreate();
		return launch();
	}

	/** Anna's dashboard for her first vehicle, picked from the list. */
	private ActivityController<DashboardActivity> dashboard() throws Exception {
		// signIn comes from AppTestCase, and pick() chooses the first vehicle's row, which starts
		// the dashboard.
		VehicleListTest.pick(signIn("anna.rossi", "anna-pass-1"), "1FABEV0A1KT000101");
		waitUntil("the dashboard", () -> shadowOf(app).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private IPreferences prefs() {
		// The preferences are fetched from the app's injector on each call instead of being
		// cached.
		return RoboGuice.getInjector(app).getInstance(IPreferences.class);
	}

	/** The vehicle API's answer to a request with this access token: 200, or 401 for a dead token. */
	private static int apiAnswer(String token) {
		try {
			// Any IOException fails the test as an AssertionError, because only the response code
			// matters here.
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8081/if9/v1/users?loginName=anna.rossi").openConnection();
			c.setRequestProperty("Authorization", "Bearer " + token);
			return c.getResponseCode();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
