/*
 * Base for the Robolectric tests. StandIns is started once per class and reset before each test.
 * The app's APIService and PollingService are then created and registered, so a bind to them
 * returns their binder. Tests move through the app with launch, open and signIn, which keep
 * controller on the activity built last. waitUntil alternates idling the main looper with short
 * sleeps so that work on other threads can finish. withText and screenshot find views without ids
 * and record what a screen shows.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selledor.bev.access.app.services.APIService;
import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.services.PollingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * The host's part of every test: the stand-in servers, and the local services created and handed
 * to whoever binds them, as Android does for a bound service of the same process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	/** The controller of the activity launch or open started last, to stop and start it again. */
	protected ActivityController<? extends Activity> controller;

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Before
	public void setUpHost() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		serve(APIService.class);
		serve(PollingService.class);
	}

	private void serve(Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		// create() runs onCreate. onBind gives the binder that Robolectric hands to any
		// bindService call made with an equal intent, with no real connection behind it.
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	/** The app's launcher activity, started from the manifest's MAIN/LAUNCHER entry. */
	protected Activity launch() throws ClassNotFoundException {
		// Takes the MAIN/LAUNCHER intent from the package manager. Its component names the class,
		// which is loaded by name so it can be built.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views are laid out and can be clicked.
		controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Starts the activity the app asked for last, as the host does, once it has asked. */
	protected Activity open(String what) throws ClassNotFoundException {
		// peek leaves the intent queued and getNextStartedActivity then removes it. Each open
		// therefore consumes exactly one start request, in the order the app made them.
		waitUntil(what, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Logs in on the launcher screen as a user does; gives the screen that follows. */
	protected Activity signIn(String user, String password) throws ClassNotFoundException {
		LoginActivity login = (LoginActivity) launch();
		((EditText) login.findViewById(R.id.bb)).setText(user);
		((EditText) login.findViewById(R.id.aY)).setText(password);
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue(withText(login.getWindow().getDecorView(), "Log in").performClick());
		return open("the screen after login");
	}

	/** The view under root showing the text, for the views the code has no id for. */
	protected static View withText(View root, String text) {
		// The search is depth-first in child order. The first matching TextView wins, and null is
		// returned when none matches. contentEquals compares characters only, so styled text still
		// matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Draws the activity's window to target/NAME.png. */
	protected static void screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A zero width means the window is not laid out yet, and createBitmap rejects a zero size.
		waitUntil("the screen laid out", () -> root.getWidth() > 0);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// PNG is lossless; the quality argument 100 has no effect for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the main looper until the condition holds; background requests run on their own threads. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The wait is capped at 40 s. Each round idles the looper, checks the condition, then
		// sleeps 20 ms, so a result posted from another thread is seen within about one round.
		long deadline = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < deadline) {
			// Idling first runs the tasks posted to the main thread, such as callbacks from
			// background requests, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// fail throws an AssertionError carrying the description, which ends the test.
		fail("timed out waiting for " + what);
	}
}
