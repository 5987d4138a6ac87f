/*
 * Launches the app as its launcher would, checks that the login screen shows with bb visible, and
 * saves a screenshot named "start".
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selledor.bev.access.app.views.LoginActivity;

import org.junit.Test;

/**
 * The start: the app launched as its host launches it, and a picture of the screen it shows
 * written to target/start.png.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsLoginScreen() throws Exception {
		Activity activity = launch();
		assertEquals(LoginActivity.class, activity.getClass());
		assertTrue(activity.findViewById(R.id.bb).isShown());
		screenshot(activity, "start");
	}
}
