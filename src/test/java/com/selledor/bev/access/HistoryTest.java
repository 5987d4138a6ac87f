/*
 * Checks the charging history screen: its figures, the savings worked out from the electricity and
 * gas rates typed into the rates editor, and the four columns that expand one at a time. The rates
 * helper drives the editor, expanded reads which columns are open, and tap lets the animations
 * finish before anything is read.
 */
package com.selledor.bev.access;

import static com.selledor.bev.access.ChargingTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selledor.bev.access.app.models.interfaces.IPreferences;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;

import roboguice.RoboGuice;

public class HistoryTest extends AppTestCase {

	Activity history() throws Exception {
		return ChargingTest.fromDashboard(this, ChargingTest.VIN, "History");
	}

	/** Opens the rates editor, types the rates and taps the button (aG save, aD cancel). */
	static void rates(Activity h, String electricity, String gas, int button) {
		h.findViewById(R.id.aK).performClick();
		// aC must turn VISIBLE when the editor opens and INVISIBLE after either button, so a
		// button that leaves it open fails here.
		assertEquals(View.VISIBLE, h.findViewById(R.id.aC).getVisibility());
		((EditText) h.findViewById(R.id.aE)).setText(electricity);
		((EditText) h.findViewById(R.id.aF)).setText(gas);
		h.findViewById(button).performClick();
		assertEquals(View.INVISIBLE, h.findViewById(R.id.aC).getVisibility());
	}

	/** Which columns show their figures: the expanded part of each of the four. */
	static String expanded(Activity h) {
		// Builds one character per column in the order as, az, aH, av; for example "+---" means
		// only the first column shows its figures.
		String s = "";
		for (int id : new int[] { R.id.as, R.id.az, R.id.aH, R.id.av })
			s += h.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		return s;
	}

	/** Taps a column's header (0: none) and lets the animations run. */
	static void tap(Activity h, int header) {
		if (header != 0)
			h.findViewById(header).performClick();
		// A second of main-looper time lets expand and collapse animations end before heights or
		// visibility are read. With header 0 this only lets the first layout settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void figuresAndSavingsWithPrices() throws Exception {
		Activity h = history();
		// 3.9 fits 946.6 mi divided by 243.7 kWh, about 3.88, shown with one decimal.
		assertEquals("3.9 mi/kWh", text(h, R.id.cl));
		assertEquals("946.6 mi", text(h, R.id.cm));
		assertEquals("243.7 kWh", text(h, R.id.co));
		assertEquals("$0.00", text(h, R.id.cn));
		screenshot(h, "history");

		rates(h, "0.12", "3", R.id.aG);
		assertEquals("$0.12 per kWh", text(h, R.id.ar));
		assertEquals("$3.00 per gallon", text(h, R.id.ay));
		// At 0.12 per kWh the 243.7 kWh cost about $29.24. The savings of $48.34 equal the gas
		// cost with a zero electricity rate, $77.59 (checked in
		// rateEditorCancelAndUnreadableRates), minus that amount.
		assertEquals("$48.34", text(h, R.id.cn));
		assertEquals("$0.36", text(h, R.id.aV));
		assertEquals("$1.07", text(h, R.id.cr));
		assertEquals("$4.06", text(h, R.id.cv));
	}

	@Test
	public void columnsExpandAndCollapse() throws Exception {
		Activity h = history();
		tap(h, 0);
		assertEquals("+---", expanded(h));
		int contracted = h.findViewById(R.id.aB).getHeight();
		tap(h, R.id.aB);
		assertEquals("-+--", expanded(h));
		assertEquals(contracted, h.findViewById(R.id.au).getHeight());
		// The newly expanded column's header grows past twice the collapsed height, while au keeps
		// the collapsed height.
		assertTrue(h.findViewById(R.id.aB).getHeight() > 2 * contracted);
		tap(h, R.id.ax);
		assertEquals("---+", expanded(h));
	}

	@Test
	public void rateEditorCancelAndUnreadableRates() throws Exception {
		Activity h = history();
		rates(h, "0.12", "3", R.id.aG);
		rates(h, "9", "9", R.id.aD);
		assertEquals("$0.12 per kWh", text(h, R.id.ar));
		// A rate of "." cannot be read and counts as zero, so the savings equal the gas cost
		// alone, $77.59.
		rates(h, ".", "3", R.id.aG);
		assertEquals("$0.00 per kWh", text(h, R.id.ar));
		assertEquals("$77.59", text(h, R.id.cn));
		// rates saved untouched where the decimal separator is a comma keep their values
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			rates(h, "0.12", "3", R.id.aG);
			h.findViewById(R.id.aK).performClick();
			// Opening the editor again and saving without typing writes back whatever the editor
			// shows, formatted under the German locale.
			h.findViewById(R.id.aG).performClick();
		} finally {
			// The default locale is put back even when an assertion fails, so later tests in the
			// same JVM keep their own.
			Locale.setDefault(before);
		}
		assertEquals(0.12f, RoboGuice.getInjector(app).getInstance(IPreferences.class).getElectricityPrice(), 0);
	}
}
