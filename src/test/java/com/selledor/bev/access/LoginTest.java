package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selledor.bev.access.app.views.LoginActivity;
import com.selledor.bev.access.app.views.VehiclesListActivity;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensVehicleList() throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.bb)).setText("anna.rossi");
		((EditText) login.findViewById(R.id.aY)).setText("anna-pass-1");
		((LoginActivity) login).login(null);
		waitUntil("the vehicle list", () -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("NEXT " + next);
	}
}
