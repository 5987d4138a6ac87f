/*
 * Walks the map's station list and place list to their details screens and back. Each test opens
 * the map through MapTest, opens a list from a menu item or the search button, checks its rows,
 * taps one and taps bQ on the details. Results then flow back through MapTest.finishTo, first to
 * the list and then to the map, which sends a navigateTo call to the page. The MapTest.Page shadow
 * records those page calls so the tests can read them.
 */
package com.selledor.bev.access;

import static com.selledor.bev.access.MapTest.finishTo;
import static com.selledor.bev.access.MapTest.last;
import static com.selledor.bev.access.MapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selledor.bev.access.app.views.ChargeStationsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The map's station and place lists, their details screens, and route from there. */
@Config(shadows = MapTest.Page.class)
public class ListsTest extends AppTestCase {

	static ListView rows(Activity list, int count) {
		ListView rows = list.findViewById(android.R.id.list);
		// Waits for exactly count rows to be laid out, so getChildAt works for every index below
		// count.
		waitUntil("the rows", () -> rows.getChildCount() == count);
		return rows;
	}

	@Test
	public void stationListShowsNearestFirstAndRoutesFromDetails() throws Exception {
		Activity map = MapTest.anna(this);
		shadowOf(map).clickMenuItem(R.id.bH);
		Activity list = open("the station list");
		ListView rows = rows(list, 4);
		screenshot(list, "stations");
		// Expected rows in order of distance, nearest first; a null price means the row's bS view
		// must not be shown.
		String[][] shown = { { "Embarcadero Center Garage", "0.3 mi", "Price: $0.30/kWh" }, { "Pier 39 Public Charging", "1.3 mi", null },
				{ "Mission Bay Fast Charge", "1.7 mi", "Price: $0.45/kWh" }, { "Oakland City Center", "6.4 mi", null } };
		int[] icons = { R.drawable.bG, R.drawable.bI, R.drawable.bG, R.drawable.bI };
		for (int i = 0; i < 4; i++) {
			View row = rows.getChildAt(i);
			assertEquals(shown[i][0], text(row, R.id.bR));
			assertEquals(shown[i][1], text(row, R.id.bL));
			assertEquals(shown[i][2] != null, row.findViewById(R.id.bS).isShown());
			if (shown[i][2] != null)
				assertEquals(shown[i][2], text(row, R.id.bS));
			// getCreatedFromResId tells which drawable resource the row's icon came from; here the
			// rows with a price use bG and the others use bI.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.bO)).getDrawable()).getCreatedFromResId());
		}

		// Row 3 is the farthest station, 6.4 mi away.
		shadowOf(rows).performItemClick(3);
		Activity details = open("the station details");
		screenshot(details, "station-details");
		assertEquals("Oakland City Center", text(details, R.id.bR));
		assertEquals("0 free", text(details, R.id.bX));
		assertEquals("of 6", text(details, R.id.cf));
		// NREL gives this station no phone: no number is shown and none can be called
		waitUntil("no phone", () -> text(details, R.id.bJ).equals(details.getString(R.string.db)));
		// With no phone the field shows string db and is not clickable, so no call can start.
		assertFalse(details.findViewById(R.id.bJ).isClickable());
		assertTrue(details.findViewById(R.id.bQ).performClick());
		// The results are passed by hand, details to list and then list to map; the map's
		// navigation call appears only after both hand-offs.
		finishTo(details, list);
		finishTo(list, map);
		assertEquals("javascript:navigateToStation('50103')", last(map, "navigateToStation"));
		assertTrue(map.findViewById(R.id.bg).isShown());
	}

	@Test
	public void placeListShowsSearchAndRoutesFromDetails() throws Exception {
		Activity map = MapTest.anna(this);
		MapTest.searchPlaces(map, "er");
		waitUntil("the places", () -> "List".equals(text(map, R.id.bn)));
		assertTrue(map.findViewById(R.id.bn).performClick());
		Activity list = open("the place list");
		ListView rows = rows(list, 2);
		screenshot(list, "places");
		assertEquals("Ferry Building Marketplace", text(rows.getChildAt(0), android.R.id.text1));
		// The first place is 0.0 mi away; distances keep one decimal.
		assertEquals("0.0 mi", text(rows.getChildAt(0), android.R.id.text2));
		assertEquals("Coit Tower Cafe", text(rows.getChildAt(1), android.R.id.text1));
		assertEquals("0.8 mi", text(rows.getChildAt(1), android.R.id.text2));

		shadowOf(rows).performItemClick(1);
		Activity details = open("the place details");
		screenshot(details, "place-details");
		assertEquals("Coit Tower Cafe", text(details, R.id.bR));
		assertEquals("1 Telegraph Hill Blvd, San Francisco, CA 94133", text(details, R.id.ch));
		assertTrue(details.findViewById(R.id.bQ).performClick());
		finishTo(details, list);
		finishTo(list, map);
		assertEquals("javascript:navigateToPoi('P-103')", last(map, "navigateToPoi"));
		assertTrue(map.findViewById(R.id.bg).isShown());
	}

	@Test
	public void backFromDetailsKeepsTheList() throws Exception {
		Activity map = MapTest.anna(this);
		shadowOf(map).clickMenuItem(R.id.bH);
		Activity list = open("the station list");
		shadowOf(rows(list, 4)).performItemClick(0);
		Activity details = open("the station details");
		details.onBackPressed();
		finishTo(details, list);
		// Back finishes only the details screen; the list is not finishing.
		assertFalse(list.isFinishing());
	}

	@Test
	public void stationListAskedBeforeTheSearchOpensWhenStationsArrive() throws Exception {
		Activity map = MapTest.openMap(this, "anna.rossi", "anna-pass-1", "1FABEV0A1KT000101");
		shadowOf(map).clickMenuItem(R.id.bH);
		// Asking for the stations before the page has loaded starts nothing, and the load alone
		// still starts nothing; the list is expected to open once the stations arrive.
		assertNull(shadowOf(app).peekNextStartedActivity());
		MapTest.loaded(map);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(ChargeStationsActivity.class, open("the station list").getClass());
	}
}
