/*
 * Shows a savings history table whose four columns can each be expanded, plus an overlay editor
 * for the electricity and gas rates. Every click on this screen goes through the single onClick,
 * which uses the ratesViewShown flag to decide whether column taps or editor buttons apply. The
 * presenter is passed in with the layout and pushes data back through set, setRates and
 * setSavings. Saving parses both edit fields and hands the prices to the presenter. The back key
 * and the toggle button share the same show/hide routine with the editor buttons.
 */
package com.selledor.bev.access.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.presenters.HistoryPresenter;
import com.selledor.bev.access.app.views.interfaces.IHistoryActivity;
import com.selledor.bev.access.widget.animation.AnimationManager;
import com.selledor.bev.access.widget.view.HistoryRowsHolder;
import com.google.inject.Inject;

import java.util.Locale;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * The four column pairs each have a normal and an expanded view, and both views of a pair trigger
 * the same expand call on the rows holder.
 */
@ContextSingleton
@SuppressWarnings("UnusedDeclaration")
public class HistoryActivity extends NavigationActivity implements View.OnClickListener, IHistoryActivity {

    @Inject
    HistoryPresenter mPresenter;

    @Inject
    AnimationManager mAnimationManager;

    @InjectView(R.id.aR)
    HistoryRowsHolder mRowsHolder;

    @InjectView(R.id.as)
    RelativeLayout firstColumnExpanded;

    @InjectView(R.id.au)
    RelativeLayout firstColumnNormal;

    @InjectView(R.id.az)
    RelativeLayout secondColumnExpanded;

    @InjectView(R.id.aB)
    RelativeLayout secondColumnNormal;

    @InjectView(R.id.aH)
    RelativeLayout thirdColumnExpanded;

    @InjectView(R.id.aJ)
    RelativeLayout thirdColumnNormal;

    @InjectView(R.id.av)
    RelativeLayout fourthColumnExpanded;

    @InjectView(R.id.ax)
    RelativeLayout fourthColumnNormal;

    @InjectView(R.id.ar)
    TextView electricityRate;

    @InjectView(R.id.ay)
    TextView gasRate;

    @InjectView(R.id.aK)
    TextView toggleRatesButton;

    @InjectView(R.id.aG)
    Button setRatesButton;

    @InjectView(R.id.aE)
    EditText setElectricityEditText;

    @InjectView(R.id.aF)
    EditText setGasEditText;

    @InjectView(R.id.aD)
    Button cancelRatesButton;

    @InjectView(R.id.aC)
    LinearLayout setRatesView;

    /**
     * True while the rates editor is visible. It is read by onClick and onBackPressed and flipped
     * only inside toggleSetRatesView.
     */
    boolean ratesViewShown;

    boolean refreshing;

    @Override
    public void onClick(View v) {
        // While the editor is open, taps on the column headers are ignored, and only the save and
        // cancel buttons act.
        if (!ratesViewShown) {
            if (v == firstColumnNormal || v == firstColumnExpanded) {
                mRowsHolder.expandFirstColumn();
            } else if (v == secondColumnNormal || v == secondColumnExpanded) {
                mRowsHolder.expandSecondColumn();
            } else if (v == thirdColumnNormal || v == thirdColumnExpanded) {
                mRowsHolder.expandThirdColumn();
            } else if (v == fourthColumnNormal || v == fourthColumnExpanded) {
                mRowsHolder.expandFourthColumn();
            }
        } else {
            // Saving happens before the toggle so the fields are read while the editor is still
            // shown. After the toggle the flag is false, and the toggle-button check below does
            // not match this view.
            if (v == setRatesButton) { // save new rates
                saveNewRates();
                toggleSetRatesView();
            } else if (v == cancelRatesButton) { // close without saving
                toggleSetRatesView();
            }

        }
        // This check sits outside the if/else, so the toggle button opens the editor when it is
        // hidden and closes it without saving when it is shown.
        if (v == toggleRatesButton) { // show or hide the rates editor
            toggleSetRatesView();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views marked with InjectView are only usable after the content view is set, so listeners
        // and the animation manager are attached after this call.
        setContentView(R.layout.m, mPresenter);
        mHeaderText.setText(R.string.aO);

        setOnClickListeners();

        mRowsHolder.setAnimationManager(mAnimationManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.d, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled menu item starts its activity and finishes this one, so this screen is not
        // left on the back stack. The method returns true.
        Class<?> activity = null;

        switch (item.getItemId()) {
            case R.id.bB: {
                activity = ChargingActivity.class;
                break;
            }
            case R.id.bD: {
                activity = DashboardActivity.class;
                break;
            }
            case R.id.bE: {
                activity = MapActivity.class;
                break;
            }
            case R.id.bF: {
                activity = NotificationSettingsActivity.class;
                break;
            }
        }

        Intent nextActivity = new Intent(this, activity);
        startActivity(nextActivity);
        finish();
        return true;
    }

    /**
     * Returns 0 for text Float.parseFloat rejects. For example, "1.5" gives 1.5f, but "0,25" or an
     * empty field gives 0, because parsing always expects a dot as the decimal separator.
     */
    private float parseFloat(String floatString) {
        float result = 0;

        try {
            result = Float.parseFloat(floatString);
        } catch (NumberFormatException e) {
            // ignore invalid
        }

        return result;
    }

    private void saveNewRates() {
        // Each field is parsed on its own, so one invalid entry becomes 0 without blocking the
        // other.
        float electricity = parseFloat(setElectricityEditText.getText().toString());
        float gas = parseFloat(setGasEditText.getText().toString());
        mPresenter.setPrices(electricity, gas);
    }

    @Override
    public void set(int textViewResource, int resource, Object... args) {
        ((TextView) findViewById(textViewResource)).setText(getString(resource, args));
    }

    /**
     * The edit fields get two decimals with a decimal point in any locale, e.g. 0.1234f shows as
     * "0.12", so saving untouched fields stores the rounded value.
     */
    @Override
    public void setRates(float electricityPrice, float gasPrice) {
        setElectricityEditText.setText(String.format(Locale.US, "%.2f", electricityPrice));
        setGasEditText.setText(String.format(Locale.US, "%.2f", gasPrice));
        // The read-only labels use the string resources' own formats rather than the fixed
        // two-decimal US format of the edit fields.
        electricityRate.setText(getString(R.string.ax, electricityPrice));
        gasRate.setText(getString(R.string.ay, gasPrice));
    }

    @Override
    public void setSavings(double total, double latest, double tripA, double tripB) {
        ((TextView) findViewById(R.id.cn)).setText(getString(R.string.aH, total));
        ((TextView) findViewById(R.id.aV)).setText(getString(R.string.aH, latest));
        ((TextView) findViewById(R.id.cr)).setText(getString(R.string.aH, tripA));
        ((TextView) findViewById(R.id.cv)).setText(getString(R.string.aH, tripB));
    }

    private void toggleSetRatesView() {
        if (ratesViewShown) {
            // The soft keyboard is hidden using the editor's window token before the editor
            // disappears, so it does not stay open over the table.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(setRatesView.getWindowToken(), 0);
            // INVISIBLE keeps the editor's layout space, so the rest of the screen does not shift
            // when it closes.
            setRatesView.setVisibility(View.INVISIBLE);
            ratesViewShown = false;
        } else {
            setRatesView.setVisibility(View.VISIBLE);
            ratesViewShown = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open rates editor without saving, and only a second press leaves
        // the screen.
        if (ratesViewShown) {
            toggleSetRatesView();
        } else {
            super.onBackPressed();
        }
    }

    private void setOnClickListeners() {
        firstColumnNormal.setOnClickListener(this);
        firstColumnExpanded.setOnClickListener(this);
        secondColumnNormal.setOnClickListener(this);
        secondColumnExpanded.setOnClickListener(this);
        thirdColumnNormal.setOnClickListener(this);
        thirdColumnExpanded.setOnClickListener(this);
        fourthColumnNormal.setOnClickListener(this);
        fourthColumnExpanded.setOnClickListener(this);
        toggleRatesButton.setOnClickListener(this);
        setRatesButton.setOnClickListener(this);
        cancelRatesButton.setOnClickListener(this);
    }

}
