package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selledor.bev.access.app.views.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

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

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
