/*
 * Hosts a map page loaded from the app's assets in a WebView and drives it by loading javascript:
 * URLs that call functions defined in that page. The page calls back through an object registered
 * under the name fiat. The presenter pushes the client position, vehicle position, range, stations
 * and POI results in through the IMapActivity methods. Positions and range that arrive before the
 * page has finished loading are kept in fields and replayed once onPageFinished clears
 * mMapLoading. The POI search panel's state lives in mPoiMode, and each change is applied through
 * setupPoiPanelsElements.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.presenters.MapPresenter;
import com.selledor.bev.access.app.views.interfaces.IMapActivity;
import com.google.inject.Inject;

import java.util.Locale;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContextSingleton
public class MapActivity extends NavigationActivity implements View.OnClickListener, IMapActivity
{
	/**
	 * These layer names go unescaped into the quoted argument built by setLayerVisibility, so they
	 * must stay plain words without quotes.
	 */
	private static final String RANGE_LAYER = "range";
	private static final String ROUTE_LAYER = "route";
	private static final String STATIONS_LAYER = "stations";

	@InjectView(R.id.bc)
	// Used as a map container
	WebView mMap;
	@InjectView(R.id.bl)
	LinearLayout mLayerSelection;
	@Inject
	MapPresenter mPresenter;
	@InjectView(R.id.bm)
	CheckBox mStationsLayer;
	@InjectView(R.id.bk)
	CompoundButton mRouteLayerButton;
	@InjectView(R.id.bi)
	ViewGroup mDirectionsProgress;
	@InjectView(R.id.bg)
	ViewGroup mDirections;
	@InjectView(R.id.ci)
	TextView mTimeToDestination;
	@InjectView(R.id.bL)
	TextView mDestinationDistance;
	@InjectView(R.id.bR)
	TextView mDestinationName;
	@InjectView(R.id.bn)
	Button mPoiButton;
	@InjectView(R.id.bp)
	ViewGroup mPoiPanel;
	@InjectView(R.id.br)
	EditText mPoiSearchTerm;
	@InjectView(R.id.bo)
	ViewGroup mPoiEmptyPanel;
	@InjectView(R.id.bq)
	ViewGroup mPoiProgress;
	@Inject
	InputMethodManager mInputMethodManager;
	/**
	 * The last values received from the presenter, kept so onPageFinished can replay them. NaN and
	 * -1 mean nothing has been received yet, and onPageFinished only replays a range of zero or
	 * more.
	 */
	Location mLastKnownUserLocation;
	double mLastKnownVehicleLatitude = Double.NaN;
	double mLastKnownVehicleLongitude = Double.NaN;
	int mLastKnownVehicleRange = -1;
	/**
	 * True above API 10. It decides whether the WebView's own zoom is enabled, or the page's zoom
	 * controls are switched on after loading.
	 */
	boolean mIsBetterThanGB;
	/**
	 * Set in onCreate before the asset load and cleared on the first onPageFinished. While it is
	 * true, the location and range setters only record their values.
	 */
	boolean mMapLoading;

	ProgressDialog mLoadingDialog;
	PoiMode mPoiMode = PoiMode.DISABLED;
	/**
	 * The page keeps this in step through updateInfoWindowOpenStatus, and closeInfoWindow clears
	 * it. onBackPressed reads it to close the window before doing anything else.
	 */
	boolean mInfoWindowOpen = false;
	/**
	 * Set once the page reports directions. From then on, checking the route layer button also
	 * shows the directions panel.
	 */
	boolean mHasDirections = false;

	/**
	 * Multiply meters by this to get miles. For example, 1609 m × 0.000621371192 ≈ 0.9998, which
	 * is shown as 1.0.
	 */
	static final double METERS_TO_MILES_RATIO = 0.000621371192;

	private void centerMapOnClient()
	{
		mMap.loadUrl("javascript:centerOnClient()");
	}

	@Override
	public void centerMapOnVehicle()
	{
		mMap.loadUrl("javascript:centerOnVehicle()");
	}

	private static String escapeJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '%'
							|| c == '<' || c == '>')
					{
						sb.append(String.format(Locale.US, "\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private void closeInfoWindow()
	{
		mMap.loadUrl("javascript:closeInfoWindow()");
		mInfoWindowOpen = false;
	}

	@Override
	public void goPoiDetails(long id)
	{
		Intent i = new Intent(this, PoiDetailsActivity.class);
		i.putExtra(PoiDetailsActivity.BUNDLE_POI_ID, id);
		startActivityForResult(i, ACTIVITY_POI_DETAILS);
	}

	private void goPoiList()
	{
		Intent i = new Intent(this, PoiListActivity.class);
		startActivityForResult(i, ACTIVITY_SELECT_POI);
	}

	@Override
	public void goStationDetails(long id)
	{
		Intent i = new Intent(this, StationDetailsActivity.class);
		i.putExtra(StationDetailsActivity.BUNDLE_STATION_ID, id);
		startActivityForResult(i, ACTIVITY_STATION_DETAILS);
	}

	@Override
	public void goStationsList()
	{
		Intent i = new Intent(this, ChargeStationsActivity.class);
		startActivityForResult(i, ACTIVITY_SELECT_STATION);
	}

	/**
	 * The one button acts according to the mode: in WAITING_INPUT it starts a search, and in
	 * SHOWING it opens the result list. Every other mode only logs a warning.
	 */
	private void handlePoiButtonClick()
	{
		switch (mPoiMode)
		{
			case WAITING_INPUT:
				performPoiSearch();
				break;
			case SHOWING:
				goPoiList();
				break;
			default:
				Ln.w("Got a click on the POI button (that should be invisible).");
		}
	}

	/**
	 * Public with a View parameter so it can serve as a click handler; this class passes null.
	 * Unchecking the route button and hiding the route layer keep the button, the panel and the
	 * map in agreement.
	 */
	@SuppressWarnings("unused")
	public void hideDirections(View unused)
	{
		mDirections.setVisibility(View.GONE);
		mRouteLayerButton.setChecked(false);
		setLayerVisibility(ROUTE_LAYER, false);
	}

	@Override
	public void hideLoadingProgress()
	{
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Called right before the search box is displayed. This method will
	 * initialize all the required UI elements.
	 */
	private void initializePoiSearch()
	{
		// Closes the directions panel and the route layer before switching the POI panel to input
		// mode.
		hideDirections(null);
		mPoiMode = PoiMode.WAITING_INPUT;
		setupPoiPanelsElements();
	}

	@Override
	public boolean isStationsLayerShown()
	{
		return mStationsLayer.isChecked();
	}

	@Override
	public void navigateToPoi(String poiId)
	{
		// prepareNavigation runs first, so the info window is closed, the route layer shown and
		// the stations layer hidden before the page starts routing. The id is escaped because it
		// sits inside a quoted literal.
		prepareNavigation();
		String url = String.format("javascript:navigateToPoi('%s')",
				escapeJsString(poiId));
		mMap.loadUrl(url);
	}

	@Override
	public void navigateToStation(String stationId)
	{
		prepareNavigation();
		String url = String.format("javascript:navigateToStation('%s')",
				escapeJsString(stationId));
		mMap.loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		// Logic order is important here!
		if (mLayerSelection.getVisibility() == View.VISIBLE)
		{
			toggleLayerSelection();
		}
		else if (mInfoWindowOpen)
		{
			closeInfoWindow();
		}
		else if (mPoiMode == PoiMode.EMPTY)
		{
			mPoiMode = PoiMode.WAITING_INPUT;
			setupPoiPanelsElements();
		}
		else if (mPoiMode == PoiMode.SEARCHING)
		{
			// And we cancel a search
			mPresenter.cancelPoiSearch();
			mPoiMode = PoiMode.WAITING_INPUT;
			setupPoiPanelsElements();
		}
		else if (mPoiMode != PoiMode.DISABLED)
		{
			// And then we stop the POI search UI
			mPoiMode = PoiMode.DISABLED;
			setupPoiPanelsElements();
		}
		// If none of the above, just kill the activity
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bd:
				centerMapOnClient();
				break;
			case R.id.bf:
				centerMapOnVehicle();
				break;
			case R.id.be:
				toggleLayerSelection();
				break;
			case R.id.bk:
				// The directions panel appears only when directions have already loaded and the
				// button is now checked. Unchecking hides the route layer but leaves the panel as
				// it is.
				boolean checked = ((CompoundButton) v).isChecked();
				setLayerVisibility(ROUTE_LAYER, checked);
				if (mHasDirections && checked)
				{
					mDirections.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.bj:
				setLayerVisibility(RANGE_LAYER,
						((CompoundButton) v).isChecked());
				break;
			case R.id.bm:
				setLayerVisibility(STATIONS_LAYER,
						((CompoundButton) v).isChecked());
				break;
			case R.id.bn:
				handlePoiButtonClick();
				break;
			// Tapping the empty-result panel returns the POI panel to input mode.
			case R.id.bo:
				mPoiMode = PoiMode.WAITING_INPUT;
				setupPoiPanelsElements();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t, mPresenter);
		// The loading dialog stays up until onPageFinished dismisses it.
		showLoadingProgress(R.string.bR);
		mHeaderText.setText(R.string.cf);

		mPoiSearchTerm.setOnEditorActionListener(new PoiSearchListener());
		// In order to hide the POI list after a search has returned no results
		mPoiSearchTerm.addTextChangedListener(new PoiSearchTextWatcher());

		// Set before loadUrl so that presenter updates arriving during the load are held rather
		// than sent to a page that has not loaded yet.
		mMapLoading = true;
		mMap.setWebChromeClient(new MapChromeClient());
		mMap.setWebViewClient(new MapViewClient());
		// Registered before the asset load so the page can reach the fiat object once it runs.
		mMap.addJavascriptInterface(new JavascriptInterface(), "fiat");
		mMap.getSettings().setJavaScriptEnabled(true);
		mIsBetterThanGB = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
		mMap.getSettings().setSupportZoom(mIsBetterThanGB);
		mMap.getSettings().setBuiltInZoomControls(mIsBetterThanGB);
		mMap.loadUrl("file:///android_asset/map.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.e, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu items that name an activity start it and finish this one. The stations list and POI
		// search stay in this activity. The method returns true for every id, including unknown
		// ones.
		Class<?> activity = null;
		switch (item.getItemId())
		{
			case R.id.bH:
				mPresenter.goStationsList();
				break;
			case R.id.bF:
				activity = NotificationSettingsActivity.class;
				break;
			case R.id.bG:
				initializePoiSearch();
				break;
			case R.id.bC:
				activity = HistoryActivity.class;
				break;
			case R.id.bD:
				activity = DashboardActivity.class;
				break;
			case R.id.bB:
				activity = ChargingActivity.class;
				break;
		}
		if (activity != null)
		{
			startActivity(new Intent(this, activity));
			finish();
		}
		return true;
	}

	/**
	 * Hides the keyboard, hands the text to the presenter and shows the progress state. Results
	 * come back through setPointsOfInterest or showEmptyPoiSearchResult.
	 */
	private void performPoiSearch()
	{
		mInputMethodManager.hideSoftInputFromWindow(
				mPoiSearchTerm.getWindowToken(), 0);
		String term = mPoiSearchTerm.getText().toString();
		mPresenter.searchPoi(term);
		mPoiMode = PoiMode.SEARCHING;
		setupPoiPanelsElements();
	}

	private void prepareNavigation()
	{
		closeInfoWindow();
		mDirections.setVisibility(View.VISIBLE);
		// Until we receive the first event, we don't have the directions loaded
		mDirectionsProgress.setVisibility(View.VISIBLE);
		mRouteLayerButton.setChecked(true);
		setLayerVisibility(ROUTE_LAYER, true);
		centerMapOnVehicle();
		// Leaves POI mode and turns the stations layer off, so the map shows the route without the
		// other markers.
		mPoiMode = PoiMode.DISABLED;
		setupPoiPanelsElements();
		mStationsLayer.setChecked(false);
		setLayerVisibility(STATIONS_LAYER, false);
	}

	@Override
	public void setChargeStations(String stationsJson)
	{
		// XXX: there might be a better solution, but for now we just suppress
		// the newlines
		String stations = stationsJson.replace("\\n", " ");
		String url = String.format("javascript:setChargeStations('%s')",
				escapeJsString(stations));
		mMap.loadUrl(url);
	}

	@Override
	public void setClientLocation(Location location)
	{
		Ln.d("Setting user location: %f %f (%f)", location.getLongitude(),
				location.getLatitude(), location.getAccuracy());
		mLastKnownUserLocation = location;
		// While the page is loading, the location is only stored, and onPageFinished calls this
		// method again with it.
		if (!mMapLoading)
		{
			// Locale.US keeps the decimal separator a dot. In a locale that uses a comma, the
			// comma would split each number into extra JavaScript arguments.
			String url = String.format(Locale.US,
					"javascript:setClientLocation(%f,%f)",
					location.getLatitude(), location.getLongitude());
			mMap.loadUrl(url);
		}
	}

	private void setLayerVisibility(String layer, boolean visibility)
	{
		// %b prints true or false, which are valid JavaScript literals.
		mMap.loadUrl(String.format("javascript:setLayerVisibility('%s', %b)",
				layer, visibility));
		mMap.postInvalidate();
	}

	@Override
	public void setPointsOfInterest(String poiList)
	{
		// A null list still sends an empty array, which clears the page's POI markers, but leaves
		// the mode unchanged. A non-null list switches to SHOWING.
		String url = String.format("javascript:setPointsOfInterest('%s')",
				escapeJsString(poiList != null ? poiList : "[]"));
		mMap.loadUrl(url);
		if (poiList != null)
		{
			mPoiMode = PoiMode.SHOWING;
			setupPoiPanelsElements();
		}
	}

	/**
	 * What the relevant panels should look like depending on the current mode.
	 */
	private void setupPoiPanelsElements()
	{
		// Only SHOWING and WAITING_INPUT set the button text and the search header. DISABLED also
		// hides every POI marker on the map and restores the default header.
		switch (mPoiMode)
		{
			case DISABLED:
				mPoiPanel.setVisibility(View.GONE);
				mHeaderText.setText(R.string.cf);
				mMap.loadUrl("javascript:hideAllPoiMarkers()");
				break;
			case EMPTY:
				mPoiPanel.setVisibility(View.VISIBLE);
				mPoiEmptyPanel.setVisibility(View.VISIBLE);
				mPoiProgress.setVisibility(View.GONE);
				break;
			case SEARCHING:
				mPoiPanel.setVisibility(View.VISIBLE);
				mPoiEmptyPanel.setVisibility(View.GONE);
				mPoiProgress.setVisibility(View.VISIBLE);
				break;
			case SHOWING:
				mPoiPanel.setVisibility(View.VISIBLE);
				mPoiProgress.setVisibility(View.GONE);
				mPoiEmptyPanel.setVisibility(View.GONE);
				mPoiButton.setText(R.string.bU);
				mHeaderText.setText(R.string.bW);
				// Firmly enforce the stations layer visibility
				mStationsLayer.setChecked(false);
				setLayerVisibility(STATIONS_LAYER, false);
				break;
			case WAITING_INPUT:
				mPoiPanel.setVisibility(View.VISIBLE);
				mPoiEmptyPanel.setVisibility(View.GONE);
				mPoiProgress.setVisibility(View.GONE);
				mPoiButton.setText(R.string.bX);
				mHeaderText.setText(R.string.bZ);
				break;
		}
	}

	@Override
	public void setVehicleLocation(double latitude, double longitude)
	{
		mLastKnownVehicleLatitude = latitude;
		mLastKnownVehicleLongitude = longitude;
		// Same pattern as setClientLocation: the values are always stored and sent to the page
		// only after loading has finished.
		if (!mMapLoading)
		{
			String url = String.format(Locale.US,
					"javascript:setVehicleLocation(%f,%f)", latitude, longitude);
			mMap.loadUrl(url);
		}
	}

	@Override
	public void setVehicleRange(int range)
	{
		mLastKnownVehicleRange = range;
		if (!mMapLoading)
		{
			String url = String.format(Locale.US, "javascript:setVehicleRange(%d)", range);
			mMap.loadUrl(url);
		}
	}

	@Override
	public void showEmptyPoiSearchResult()
	{
		mPoiMode = PoiMode.EMPTY;
		setupPoiPanelsElements();
	}

	@Override
	public void showLoadingProgress(int resource)
	{
		// Dismissing any earlier dialog first means only one dialog is ever tracked in
		// mLoadingDialog. The new dialog is indeterminate and cancelable, and cancelling it
		// notifies the presenter.
		hideLoadingProgress(); // Just in case
		String message = getString(resource);
		mLoadingDialog = ProgressDialog.show(this, null, message, true, true,
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						mPresenter.goStationListCanceled();
					}
				});
	}

	@Override
	public void onRetryOperation(Operation.Type operation)
	{
		// Hands the operation back to the presenter to be run again.
		mPresenter.redoOperation(operation, false);
	}

	@Override
	public void showEnableGPSDialog(String message, final String intentAction)
	{
		// Not cancelable, so the user must pick a button. Positive opens the settings screen named
		// by intentAction in a new task; negative just closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ar);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ap, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Start the registered intent for system settings
				Intent settingsIntent = new Intent(intentAction);
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
			}
		});
		builder.setNegativeButton(R.string.aq, null);
		builder.show();
	}

	private void toggleLayerSelection()
	{
		if (mLayerSelection.getVisibility() == View.VISIBLE)
		{
			// Uses INVISIBLE rather than GONE, so the selector keeps its layout space while
			// hidden.
			mLayerSelection.setVisibility(View.INVISIBLE);
		}
		else
		{
			mLayerSelection.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the methods the page calls through the name fiat. These calls arrive off the UI
	 * thread, so directionsLoaded posts its view changes with runOnUiThread.
	 */
	private class JavascriptInterface
	{
		public void directionsLoaded(final String destination,
				final float meters, final int seconds)
		{
			MapActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mHasDirections = true;
					mDestinationName.setText(destination);
					// For example, 12000 m × 0.000621371192 ≈ 7.46, shown as 7.5. Seconds are cut
					// to whole minutes by integer division, so 125 s shows 2.
					mDestinationDistance.setText(String.format("%.1f",
							meters * METERS_TO_MILES_RATIO));
					mTimeToDestination.setText(String.valueOf(seconds / 60));
					// XXX might need to check the layer is active.
					mDirectionsProgress.setVisibility(View.GONE);
				}
			});
		}

		public void goToPoiDetails(String poiId)
		{
			mPresenter.goPoiDetails(poiId);
		}

		public void goToStationDetails(String stationId)
		{
			mPresenter.goStationDetails(stationId);
		}

		public void updateInfoWindowOpenStatus(boolean open)
		{
			mInfoWindowOpen = open;
		}
	}

	/**
	 * Sends the page's console output and alerts to the log. Confirming the alert result lets the
	 * page script carry on without a dialog on screen.
	 */
	private class MapChromeClient extends WebChromeClient
	{
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			Ln.d("Console: %d: %s (%s)", consoleMessage.lineNumber(),
					consoleMessage.message(), consoleMessage.messageLevel()
							.name());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result)
		{
			Ln.d("Alert from '%s': %s", url, message);
			result.confirm();
			return true;
		}
	}

	private class MapViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			Ln.d("Finishing page %s", url);
			// Only the first page finish after onCreate is handled, because mMapLoading is cleared
			// here. The stored location, vehicle position and range are replayed after the flag is
			// cleared, so the setters now forward them to the page.
			if (mMapLoading)
			{
				mMapLoading = false;
				mPresenter.onMapLoaded();
				hideLoadingProgress();
				if (mLastKnownUserLocation != null)
				{
					setClientLocation(mLastKnownUserLocation);
				}
				if (!Double.isNaN(mLastKnownVehicleLatitude)
						&& !Double.isNaN(mLastKnownVehicleLongitude))
				{
					setVehicleLocation(mLastKnownVehicleLatitude,
							mLastKnownVehicleLongitude);
				}
				if (mLastKnownVehicleRange >= 0)
				{
					setVehicleRange(mLastKnownVehicleRange);
				}
				// XXX: Since GB doesn't support disabling the buttons directly,
				// we do it the old school way
				if (!mIsBetterThanGB)
				{
					// Below API 11 the WebView's own zoom was disabled in onCreate, so the page's
					// zoom controls are switched on instead.
					mMap.loadUrl("javascript:enableZoomControls()");
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Ln.d("Starting page %s", url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			Ln.w("Error while loading %s: %d - %s", failingUrl, errorCode,
					description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Ln.d("Trying to override url: %s", url);
			// Any navigation the page starts is handed to the system as an ACTION_VIEW intent
			// built from the URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			// Links are always opened externally, never inside the map view
			return true;
		}
	}

	/**
	 * All the different states for the POI UI
	 * 
	 */
	enum PoiMode
	{
		/**
		 * DISABLED hides the panel. The other modes map to the panel layouts set in
		 * setupPoiPanelsElements.
		 */
		DISABLED, WAITING_INPUT, SEARCHING, SHOWING, EMPTY
	}

	/**
	 * Will reset the POI UI to waiting for input when the user starts writing
	 * again.
	 * 
	 */
	private class PoiSearchTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			// Any edit outside WAITING_INPUT resets the panel through initializePoiSearch, which
			// also hides directions and the route layer. In WAITING_INPUT, edits do nothing.
			if (mPoiMode != PoiMode.WAITING_INPUT)
			{
				initializePoiSearch();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
	}

	/**
	 * Will execute the POI search when the user press enter in the right text
	 * field.
	 */
	private class PoiSearchListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean done = false;
			// Only the keyboard's search action starts a search. Returning false for other actions
			// leaves them to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				performPoiSearch();
				done = true;
			}
			return done;
		}
	}
}
