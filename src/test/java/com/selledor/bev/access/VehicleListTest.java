/*
 * Signs in and checks where the vehicle list leads. With two vehicles, both rows show, and tapping
 * one opens a dashboard whose aQ view holds the last nine characters of that VIN
 * (1FABEV0A1KT000102 gives 1KT000102). With one vehicle, the list finishes itself and the
 * dashboard opens on its own. When the kept tokens are refused, an error dialog appears and the
 * list stays empty. The static helpers poll until a row or dialog appears, so the assertions never
 * run against a list that is still loading.
 */
package com.selledor.bev.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.app.views.VehiclesListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The vehicle list after login: several vehicles to pick from, or a single one opened at once. */
public class VehicleListTest extends AppTestCase {

	@Test
	public void pickedVehicleOpensItsDashboard() throws Exception {
		Activity list = signIn("anna.rossi", "anna-pass-1");
		assertTrue(row(list, "1FABEV0A1KT000101").isShown());
		assertTrue(row(list, "1FABEV0A1KT000102").isShown());
		assertEquals("My vehicles", ((TextView) list.findViewById(R.id.aQ)).getText().toString());
		screenshot(list, "vehicle-list");
		pick(list, "1FABEV0A1KT000102");
		Activity dashboard = open("the dashboard");
		assertEquals(DashboardActivity.class, dashboard.getClass());
		assertEquals("1KT000102", ((TextView) dashboard.findViewById(R.id.aQ)).getText().toString());
	}

	@Test
	public void singleVehicleGoesStraightToDashboard() throws Exception {
		Activity list = signIn("bruno.bianchi", "bruno-pass-2");
		assertEquals(VehiclesListActivity.class, list.getClass());
		Activity dashboard = open("the dashboard");
		assertEquals(DashboardActivity.class, dashboard.getClass());
		// The list finished itself after handing over to the dashboard, so Back cannot return to a
		// one-row list.
		assertTrue(list.isFinishing());
		assertEquals(app.getString(R.string.bn), ((TextView) dashboard.findViewById(R.id.aQ)).getText().toString());
	}

	/** Stored tokens the server has dropped: the list says it could not load the vehicles. */
	@Test
	public void refusedListShowsError() throws Exception {
		signIn("anna.rossi", "anna-pass-1");
		// reset() clears every issued access and refresh token. The tokens kept from the sign-in
		// above are then unknown, so the relaunched list's request is refused.
		StandIns.reset();
		launch();
		Activity list = open("the vehicle list");
		waitUntil("the error dialog", () -> "Could not load vehicles".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The progress dialog must be gone once the error is up; otherwise it would sit over the
		// dialog.
		assertFalse(progressShown());
		// Zero rows: a refused load leaves the adapter empty rather than showing stale vehicles.
		assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
	}

	/** The message of a dialog, null for none. */
	static String message(AlertDialog dialog) {
		// String.valueOf turns a null message into the text "null", not null; only a missing
		// dialog gives null.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether a progress dialog is up. */
	static boolean progressShown() {
		// Shown dialogs can include ones already dismissed, so isShowing keeps those from
		// counting.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** The list row showing the text, once the list has loaded. */
	static View row(Activity list, String text) {
		waitUntil("the row " + text, () -> withText(list.findViewById(android.R.id.list), text) != null);
		// The lookup is repeated because the wait's predicate does not hand back the view it
		// found.
		return withText(list.findViewById(android.R.id.list), text);
	}

	/** Taps the list row of the vehicle. */
	static void pick(Activity list, String vin) {
		View row = row(list, vin);
		ListView view = list.findViewById(android.R.id.list);
		// performItemClick is true only when an item-click listener took the tap, so this fails if
		// the row has none. getPositionForView gives -1 for a view not in the list.
		assertTrue(view.performItemClick(row, view.getPositionForView(row), 0));
	}
}
