/*
 * Shows the details of one station, looked up by id through the injected POI manager, and finishes
 * with RESULT_CANCELED when the station cannot be loaded. onCreate binds the click listeners,
 * loads the station, fills the text, icons and per-level slot rows, and then loads a local HTML
 * page into the WebView. When that page finishes loading, a delayed runnable calls the page's
 * setStationLocation function with the station's coordinates and two flags. Taps and pin or retry
 * callbacks hand sending to the presenter. The route button returns RESULT_MAP_ROUTE with the
 * station id to the caller.
 */
package com.selledor.bev.access.app.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.presenters.StationDetailsPresenter;
import com.selledor.bev.access.app.views.interfaces.IStationDetailsActivity;
import com.google.inject.Inject;

import java.util.Locale;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContextSingleton
public class StationDetailsActivity extends OperationActivity implements View.OnClickListener, IStationDetailsActivity {

	public static final int RESULT_SEND_TO_CAR = 1;

	/**
	 * Set together with an intent holding BUNDLE_STATION_ID when the route button is tapped (see
	 * mapRoute).
	 */
	public static final int RESULT_MAP_ROUTE = 2;

	/**
	 * One key, read and written as a long, serves three places: the launching intent's extra, the
	 * saved instance state and the result intent.
	 */
	public static final String BUNDLE_STATION_ID = ".StationDetailsActivity.stationId";

	@Inject
	StationDetailsPresenter mPresenter;

	@Inject
	POI.Manager mStationManager;

	@InjectView(R.id.bR)
	TextView mName;

	@InjectView(R.id.ch)
	TextView mStreet;

	@InjectView(R.id.bK)
	TextView mCity;

	@InjectView(R.id.bL)
	TextView mDistance;

	@InjectView(R.id.bS)
	TextView mPrice;

	@InjectView(R.id.bJ)
	TextView mCall;

	@InjectView(R.id.bO)
	ImageView mStationIcon;

	@InjectView(R.id.bV)
	TextView mAvailableSlotsL1;

	@InjectView(R.id.bX)
	TextView mAvailableSlotsL2;

	@InjectView(R.id.bZ)
	TextView mAvailableSlotsL3;

	@InjectView(R.id.ce)
	TextView mTotalSlotL1;

	@InjectView(R.id.cf)
	TextView mTotalSlotL2;

	@InjectView(R.id.cg)
	TextView mTotalSlotL3;

	@InjectView(R.id.bW)
	ImageView mAvailableSlotsL1Icon;

	@InjectView(R.id.bY)
	ImageView mAvailableSlotsL2Icon;

	@InjectView(R.id.ca)
	ImageView mAvailableSlotsL3Icon;

	@InjectView(R.id.cb)
	View mL1SlotRow;

	@InjectView(R.id.cc)
	View mL2SlotRow;

	@InjectView(R.id.cd)
	View mL3SlotRow;

	@InjectView(R.id.bP)
	WebView mMap;

	@InjectView(R.id.bT)
	ProgressBar mProgressBar;

	@InjectView(R.id.bQ)
	Button mMapRoute;

	@InjectView(R.id.bU)
	Button mSendToCar;

	/**
	 * Assigned in loadStationData and left null when the lookup fails.
	 */
	POI mStation;

	@Override
	public void setPhoneNumber(final String phoneNumber) {
		// setOnClickListener makes a view clickable, so this setClickable(false) only lasts
		// because setPhoneNumber runs after setButtonListeners; onCreate keeps that order.
		if (phoneNumber == null) {
			mCall.setText(R.string.db);
			mCall.setClickable(false);
		} else {
			SpannableString callString = new SpannableString(phoneNumber);
			// The underline covers the whole number, from index 0 to its length.
			callString.setSpan(new UnderlineSpan(), 0, callString.length(), 0);
			mCall.setText(callString);
			mCall.setClickable(true);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.B, mPresenter);

		mHeaderText.setText(R.string.cX);

		setButtonListeners();
		loadStationData(savedInstanceState);
		// The activity is already finishing when no station could be loaded
		if (mStation == null) {
			return;
		}
		fillData();

		// The map is set up last because ShowLocation reads mStation once the page has loaded.
		initializeMap();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeMap() {
		mMap.setWebViewClient(new WebClient());
		mMap.setWebChromeClient(new ChromeClient());
		WebSettings webSettings = mMap.getSettings();
		// JavaScript is required because ShowLocation drives the page through a javascript: URL.
		webSettings.setJavaScriptEnabled(true);

		// The progress bar stays visible until WebClient.onPageFinished swaps it for the map.
		mMap.loadUrl("file:///android_asset/smallmap.html");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; after recreation the station is looked up again through the
		// manager.
		outState.putLong(BUNDLE_STATION_ID, mStation.getId());
	}

	/**
	 * Load the station from the database, using the identifier from the bundle or intent extra
	 */
	private void loadStationData(final Bundle savedInstanceState) {

		// Stays 0 when there are no extras. finish() does not leave this method, so the lookup
		// below still runs.
		long stationId = 0;

		// Saved state takes priority over the intent, so a recreated activity reloads the same
		// station.
		if (savedInstanceState != null) {
			stationId = savedInstanceState.getLong(BUNDLE_STATION_ID);
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				Ln.e("Station details activity has been invoked with an empty intent!");
				setResult(RESULT_CANCELED);
				finish();
			} else {
				stationId = extras.getLong(BUNDLE_STATION_ID);
			}
		}

		try {
			// If this throws, mStation stays null, and onCreate checks for that.
			mStation = mStationManager.find(stationId);
		} catch (InstanceNotFoundException ex) {
			Ln.e(ex, "Station details activity has been invoked with an invalid station id: %d!", stationId);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.f, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Stays null for any other item, so nothing is started, yet the item is still reported as
		// handled.
		Class<?> activity = null;

		switch (item.getItemId()) {
			case R.id.bB:
				activity = ChargingActivity.class;
				break;

			case R.id.bC:
				activity = HistoryActivity.class;
				break;

			case R.id.bD:
				activity = DashboardActivity.class;
				break;

			case R.id.bF:
				activity = NotificationSettingsActivity.class;
				break;

			default:
				// No action necessary
				break;
		}

		if (activity != null) {
			final Intent intent = new Intent(this, activity);
			startActivity(intent);
			// The current screen closes, so the chosen screen replaces it rather than stacking on
			// top.
			finish();
		}
		return true;
	}

	/**
	 * Bind the click listeners to the interested buttons
	 *
	 * Notice that the text view reacting to a tap to call is going to be no clickable if a number was not successfully found
	 */
	private void setButtonListeners() {
		mSendToCar.setOnClickListener(this);
		mMapRoute.setOnClickListener(this);
		mCall.setOnClickListener(this);
	}

	/**
	 * Handler for user clicking on buttons
	 */
	@Override
	public void onClick(final View v) {
		// These ids match the @InjectView ids of mCall, mSendToCar and mMapRoute.
		switch (v.getId()) {
			case R.id.bJ:
				mPresenter.callPoi();
				break;
			case R.id.bU:
				// The first attempt sends no pin code and passes false; onPinCodeEntered repeats
				// the send with the pin and true.
				mPresenter.sendPoi(null, false, mStation);
				break;
			case R.id.bQ:
				mapRoute();
				break;
			default:
				break;
		}
	}

	/**
	 * Retry the given operation
	 */
	@Override
	public void onRetryOperation(final Operation.Type operation) {
		// Only SEND_POI is retried; every other type is ignored.
		switch (operation) {
			case SEND_POI:
				mPresenter.sendPoi(null, false, mStation);
				break;
			default:
				break;
		}
	}

	/**
	 * Execute the operation with the given type and pin code
	 */
	@Override
	public void onPinCodeEntered(final Operation.Type operation, final String pinCode) {
		// The operation type is not checked; this always sends the station with the given pin.
		mPresenter.sendPoi(pinCode, true, mStation);
	}

	/**
	 * Fill the activity data fields
	 */
	private void fillData() {

		mName.setText(mStation.name);
		mDistance.setText(getString(R.string.dc, mStation.distance));

		// Fill address
		if (mStation.address != null) {
			mStreet.setText(mStation.address.formattedAddress);
			mCity.setText(mStation.address.city);
			// The city view is hidden when the city is null or empty, and nothing here makes it
			// visible again.
			if (mStation.address.city == null || mStation.address.city.length() == 0) {
				mCity.setVisibility(View.GONE);
			}
		} else {
			mStreet.setText("");
			mCity.setText("");
		}

		// Try to retrieve the phone number
		String phoneNo = mPresenter.getOrPreloadPhoneNumber(mStation);
		if (phoneNo != null) {
			setPhoneNumber(phoneNo);
		}

		// If price is available
		if (mStation.price != null) {
			mPrice.setText(getString(R.string.dd, mStation.price));
		} else {
			mPrice.setVisibility(View.GONE);
		}

		// Example: 0 + 2 + 1 = 3 free plugs selects R.drawable.bG. A total of 0 picks the icon by
		// category instead.
		int availablePlugs = mStation.level_1_available + mStation.level_2_available + mStation.level_3_available;
		// Station icon
		if (availablePlugs > 0) {
			mStationIcon.setImageResource(R.drawable.bG);
		} else {
			// A category containing "NREL" selects bI, any other selects bH; category must not be
			// null here.
			mStationIcon.setImageResource(mStation.category.contains("NREL") ? R.drawable.bI : R.drawable.bH);
		}

		mAvailableSlotsL1.setText(getString(R.string.df, mStation.level_1_available));
		mAvailableSlotsL2.setText(getString(R.string.df, mStation.level_2_available));
		mAvailableSlotsL3.setText(getString(R.string.df, mStation.level_3_available));

		mTotalSlotL1.setText(getString(R.string.dg, mStation.level_1_total));
		mTotalSlotL2.setText(getString(R.string.dg, mStation.level_2_total));
		mTotalSlotL3.setText(getString(R.string.dg, mStation.level_3_total));

		// A level whose total is 0 has its whole row hidden. For example, level_3_total of 0 hides
		// the L3 row.
		mL1SlotRow.setVisibility(mStation.level_1_total > 0 ? View.VISIBLE : View.GONE);
		mL2SlotRow.setVisibility(mStation.level_2_total > 0 ? View.VISIBLE : View.GONE);
		mL3SlotRow.setVisibility(mStation.level_3_total > 0 ? View.VISIBLE : View.GONE);

		// Each level's icon switches between two drawables depending on whether that level has at
		// least one free slot.
		mAvailableSlotsL1Icon.setImageResource(mStation.level_1_available > 0 ? R.drawable.q : R.drawable.B);

		mAvailableSlotsL2Icon.setImageResource(mStation.level_2_available > 0 ? R.drawable.r : R.drawable.C);

		mAvailableSlotsL3Icon.setImageResource(mStation.level_3_available > 0 ? R.drawable.s : R.drawable.D);

	}

	private class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			// The coordinates are sent 500 ms after the page finishes, while the map is shown
			// immediately.
			mMap.postDelayed(new ShowLocation(), 500);

			mMap.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private class ShowLocation implements Runnable {
		@Override
		public void run() {
			// Uses the same plug sum as fillData. The last flag is true when the category lacks
			// "NREL".
			int availablePlugs = mStation.level_1_available + mStation.level_2_available + mStation.level_3_available;
			// Locale.US keeps a dot as the decimal mark. For example, lat 48.5, lng 11.25 and 3
			// free plugs give setStationLocation(48.500000, 11.250000, true, ...).
			mMap.loadUrl(String.format(Locale.US, "javascript:setStationLocation(%f, %f, %b, %b);", mStation.geoPosition.lat, mStation.geoPosition.lng, availablePlugs > 0,
					!mStation.category.contains("NREL")));
		}
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			// Page console output goes to the debug log; returning true marks the message as
			// handled.
			Ln.d("Console: %d: %s (%s)", consoleMessage.lineNumber(), consoleMessage.message(), consoleMessage.messageLevel().name());
			return true;
		}

		@Override
		public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
			Ln.d("Alert from '%s': %s", url, message);
			// Alerts are only logged and confirmed at once, so no dialog appears and the script
			// continues.
			result.confirm();
			return true;
		}
	}

	/**
	 * Move to the map view and show POI route
	 */
	private void mapRoute() {
		// No activity is started here; the caller receives the id through the result intent.
		Intent intent = new Intent();
		intent.putExtra(BUNDLE_STATION_ID, mStation.getId());
		setResult(RESULT_MAP_ROUTE, intent);
		finish();
	}
}
