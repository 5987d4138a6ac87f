/*
 * Shows one point of interest, looked up by an id from the saved state or the launching intent,
 * and fills text views with its name, distance, address and phone number. Its location is shown on
 * a local HTML map inside a WebView with JavaScript enabled. Once the page finishes loading, the
 * coordinates are pushed in through a JavaScript call. Clicks on the send and call controls go to
 * the presenter. The route button finishes the activity with a result that carries the id. Retry
 * and PIN callbacks send the POI again through the presenter.
 */
package com.selledor.bev.access.app.views;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.presenters.PoiDetailsPresenter;
import com.selledor.bev.access.app.views.interfaces.IPoiDetailsActivity;
import com.google.inject.Inject;

import java.util.Locale;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Activity for POI details.
 */
@ContextSingleton
public class PoiDetailsActivity extends OperationActivity implements View.OnClickListener, IPoiDetailsActivity {
  /**
   * One key serves three bundles: the incoming intent extras, the saved instance state and the
   * result intent built by mapRoute.
   */
  public static final String BUNDLE_POI_ID = ".PoiDetailsActivity.poiId";
  public static final int RESULT_SEND_TO_CAR = 1;
  public static final int RESULT_MAP_ROUTE = 2;

  @Inject
  PoiDetailsPresenter mPresenter;

  @Inject
  POI.Manager mPoiManager;

  @InjectView(R.id.bR)
  TextView mName;

  @InjectView(R.id.ch)
  TextView mStreet;

  @InjectView(R.id.bK)
  TextView mCity;

  @InjectView(R.id.bL)
  TextView mDistance;

  @InjectView(R.id.bP)
  WebView mMap;

  @InjectView(R.id.bT)
  ProgressBar mProgressBar;

  @InjectView(R.id.bU)
  Button mSendToCar;

  @InjectView(R.id.bQ)
  Button mMapRoute;

  @InjectView(R.id.bJ)
  TextView mCall;

  /**
   * Stays null when the lookup fails, and onCreate then skips filling the views.
   */
  POI mPoi;

  private class WebClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      // The coordinates are pushed half a second after the page reports finished, while the map is
      // made visible and the spinner hidden at once.
      mMap.postDelayed(new ShowLocation(), 500);
      mMap.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
    }
  }

  private class ChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Ln.d("Alert from '%s': %s", url, message);
      // Confirming dismisses the JavaScript alert without showing a dialog, and returning true
      // tells the WebView it was handled.
      result.confirm();
      return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      Ln.d("Console: %d: %s (%s)",
           consoleMessage.lineNumber(), consoleMessage.message(), consoleMessage.messageLevel().name());
      return true;
    }
  }

  private class ShowLocation implements Runnable {
    @Override public void run() {
      // Locale.US keeps a dot as the decimal separator, so 48.1 becomes 48.100000 rather than
      // 48,100000, which JavaScript would read as two arguments.
      mMap.loadUrl(String.format(Locale.US,
                                 "javascript:setPOILocation(%f, %f);",
                                 mPoi.geoPosition.lat, mPoi.geoPosition.lng));
    }
  }

  private void fillData() {
    mName.setText(mPoi.name);
    mDistance.setText(getString(R.string.dc, mPoi.distance));

    // A null result leaves the call view with its layout text, and setPhoneNumber can still update
    // it later through the view interface.
    String number = mPresenter.getOrPreloadPhoneNumber(mPoi);
    if (number != null) {
      setPhoneNumber(number);
    }

    if (mPoi.address != null) {
      mStreet.setText(mPoi.address.formattedAddress);
      mCity.setText(mPoi.address.city);

      // The city view is hidden when the city is null or empty, while the street stays visible.
      if (mPoi.address.city == null || mPoi.address.city.length() == 0) {
        mCity.setVisibility(View.GONE);
      }
    } else {
      mStreet.setText("");
      mCity.setText("");
    }
  }

  private void initializeMap() {
    mMap.setWebViewClient(new WebClient());
    mMap.setWebChromeClient(new ChromeClient());

    WebSettings webSettings = mMap.getSettings();
    // JavaScript must be on for the javascript: URL that ShowLocation loads to run setPOILocation.
    webSettings.setJavaScriptEnabled(true);

    // Both clients are set before loading, so onPageFinished fires for this page.
    mMap.loadUrl("file:///android_asset/smallmap.html");
  }

  private void loadPoiData(Bundle savedInstanceState) {
    //Retrieve station id.
    long poiId = 0;

    // Saved state takes priority over the intent, so a recreated activity reopens the same POI
    // that onSaveInstanceState stored.
    if (savedInstanceState != null) {
      // Restore state first:
      poiId = savedInstanceState.getLong(BUNDLE_POI_ID);

    } else {
      Bundle extras = getIntent().getExtras();

      if (extras == null) {
        Ln.e("Station details activity has been invoked with an empty intent!");
        setResult(RESULT_CANCELED);
        finish();
      } else {
        poiId = extras.getLong(BUNDLE_POI_ID);
      }
    }

    //Final retrieve POI instance.
    try {
      // An unknown id throws InstanceNotFoundException, which leaves mPoi null.
      mPoi = mPoiManager.find(poiId);

    } catch (InstanceNotFoundException e) {
      Ln.e(e, "Station details activity has been invoked with an invalid station id: %d!", poiId);
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  private void mapRoute() {
    Intent intent = new Intent();
    intent.putExtra(BUNDLE_POI_ID, mPoi.getId());
    // Callers read the POI id back from this intent under BUNDLE_POI_ID.
    setResult(RESULT_MAP_ROUTE, intent);
    finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bU:
        // The first attempt passes no PIN and false, and onPinCodeEntered repeats the send with
        // the entered PIN and true.
        mPresenter.sendPoi(null, false, mPoi);
        break;

      case R.id.bQ:
        mapRoute();
        break;

      case R.id.bJ:
        mPresenter.callPoi();
        break;

      default:
        break;

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.z, mPresenter);

    mHeaderText.setText(R.string.bS);

    setButtonListeners();
    loadPoiData(savedInstanceState);
    // The activity is already finishing when no POI could be loaded.
    if (mPoi == null) {
      return;
    }
    fillData();
    initializeMap();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the id is saved, and loadPoiData looks the POI up again from it on recreation.
    outState.putLong(BUNDLE_POI_ID, mPoi.getId());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.f, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Class<?> activity = null;
    
    // Unmatched items leave activity null, so nothing starts, yet the event is still reported as
    // handled.
    switch (item.getItemId()) {
      case R.id.bD:
        activity = DashboardActivity.class;
        break;
        
      case R.id.bC:
      	activity = HistoryActivity.class;
      	break;
      
      case R.id.bB:
      	activity = ChargingActivity.class;
      	break;
        
      case R.id.bF:
      	activity = NotificationSettingsActivity.class;
      	break;
    }

    if (null != activity) {
      startActivity(new Intent(this, activity));
      // Finishing after the start replaces this screen rather than stacking the new one on top of
      // it.
      finish();
    }

    return true;
  }

  private void setButtonListeners() {
    mSendToCar.setOnClickListener(this);
    mMapRoute.setOnClickListener(this);
    mCall.setOnClickListener(this);
  }

  @Override
  public void onRetryOperation(Operation.Type operation) {
    // Only SEND_POI is retried, and other operation types are ignored.
    switch (operation) {
      case SEND_POI:
        mPresenter.sendPoi(null, false, mPoi);
        break;
    }
  }

  @Override
  public void onPinCodeEntered(Operation.Type operation, String pinCode) {
    switch (operation) {
      case SEND_POI:
        mPresenter.sendPoi(pinCode, true, mPoi);
        break;
    }
  }

  @Override
  public void setPhoneNumber(String number) {
    // Without a number a fallback string is shown and the view stops taking clicks.
    if (number == null) {
      mCall.setText(R.string.db);
      mCall.setClickable(false);

    } else {
      //Show the number underlined and make the call button clickable.
      SpannableString content = new SpannableString(number);
      // The span runs from 0 to the full length, so a ten-character number is underlined from 0 to
      // 10.
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      mCall.setText(content);
      mCall.setClickable(true);
    }
  }
}
