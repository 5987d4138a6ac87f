package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;

import com.selledor.bev.access.app.views.VehiclesListActivity;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensVehicleList() throws Exception {
		assertEquals(VehiclesListActivity.class, signIn("anna.rossi", "anna-pass-1").getClass());
	}
}
