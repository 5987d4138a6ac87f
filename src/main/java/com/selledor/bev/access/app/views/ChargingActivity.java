/*
 * Drives the charging screen: it shows battery level, plug-in state and time to full charge as
 * these are set through IChargingActivity, and lets the user start charging or edit a charging
 * schedule with a weekday and a weekend time range. Each range is picked on four wheels inside a
 * drop-down column, and the toggles keep at most one column expanded. Wheel turns relabel the
 * column at once. A column save or a tap on the schedule switch sends the enabled flag and all
 * eight wheel values to ChargingPresenter.saveChargingProfile via onProfileChanged. A pending
 * switch state survives retries and PIN prompts until onChargingProfileSent or a save clears it.
 */
package com.selledor.bev.access.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.presenters.ChargingPresenter;
import com.selledor.bev.access.app.views.interfaces.IChargingActivity;
import com.selledor.bev.access.widget.animation.AnimationManager;
import com.selledor.bev.access.widget.animation.listener.IndicatorProgressAnimListener;
import com.selledor.bev.access.widget.view.ChargeViewBatteryIndicator;
import com.selledor.bev.access.widget.view.ChargeViewPlugInIcon;
import com.selledor.bev.access.widget.view.DropDownChargingColumn;
import com.selledor.bev.access.widget.view.DropDownChargingColumns;
import com.google.inject.Inject;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * @ClassName: ChargingActivity
 * @Description: Class responsible for managing the ChargingActivity screen UI
 */
@ContextSingleton
public class ChargingActivity extends OperationActivity implements View.OnClickListener, IChargingActivity,
        IndicatorProgressAnimListener {

    /**
     * Battery gauge and its percentage text. setBatteryChargeLevel sets both, while the charge
     * animation moves only the gauge through batteryProgressChanged.
     */
    @InjectView(R.id.a)
    ChargeViewBatteryIndicator mBatteryIndicator;
    @InjectView(R.id.b)
    TextView mBatteryProgressText;

    @InjectView(R.id.c)
    Button mChargeNowButton;
    @InjectView(R.id.f)
    Button mToggleProfileButton;
    @InjectView(R.id.e)
    DropDownChargingColumns mColumns;

    @InjectView(R.id.n)
    ChargeViewPlugInIcon mPluggedInImage;

    /**
     * Receives every action from this screen (charge now, profile save, profile time refresh,
     * pending-switch reset) and also formats the time labels for the wheel listeners.
     */
    @Inject
    ChargingPresenter mPresenter;
    @Inject
    AnimationManager mAnimManager;

    /**
     * Weekday column: its settings button carries the label written by setWeekdaysTime, and its
     * cancel and save buttons act only while mFirstColumnExpanded is true.
     */
    @InjectView(R.id.l)
    DropDownChargingColumn mFirstColumn;
    @InjectView(R.id.h)
    RelativeLayout firstColumnExpanded;
    @InjectView(R.id.j)
    RelativeLayout firstColumnNormal;
    @InjectView(R.id.g)
    Button firstCancelButton;
    @InjectView(R.id.k)
    Button firstSaveButton;
    @InjectView(R.id.m)
    Button mFirstColumnSettingsButton;

    /**
     * Weekend column: its settings button carries the label written by setWeekendsTime, and its
     * cancel and save buttons act only while mSecondColumnExpanded is true.
     */
    @InjectView(R.id.v)
    DropDownChargingColumn mSecondColumn;
    @InjectView(R.id.r)
    RelativeLayout secondColumnExpanded;
    @InjectView(R.id.t)
    RelativeLayout secondColumnNormal;
    @InjectView(R.id.q)
    Button secondCancelButton;
    @InjectView(R.id.u)
    Button secondSaveButton;
    @InjectView(R.id.w)
    Button mSecondColumnSettingsButton;

    /**
     * Weekday range wheels. On the hour wheels the index equals the hour (0 to 23); the minute
     * wheels have two items, and the index times 30 gives 0 or 30 minutes.
     */
    @InjectView(R.id.x)
    WheelView mWDFromHour;
    @InjectView(R.id.y)
    WheelView mWDFromMinute;
    @InjectView(R.id.z)
    WheelView mWDToHour;
    @InjectView(R.id.A)
    WheelView mWDToMinute;

    /**
     * Weekend range wheels, set up and read exactly like the weekday ones.
     */
    @InjectView(R.id.B)
    WheelView mWEFromHour;
    @InjectView(R.id.C)
    WheelView mWEFromMinute;
    @InjectView(R.id.D)
    WheelView mWEToHour;
    @InjectView(R.id.E)
    WheelView mWEToMinute;

    /**
     * Shows its drawable only while the schedule is enabled; chargingProfileDisabled clears it.
     */
    @InjectView(R.id.p)
    ImageView mProfileEnabledClockImage;

    /**
     * Expansion flags for the two columns. Each toggle clears the other column's flag, so at most
     * one is true.
     */
    private boolean mFirstColumnExpanded;
    private boolean mSecondColumnExpanded;

    /**
     * Mirrors what the schedule button shows; only chargingProfileEnabled and
     * chargingProfileDisabled write it.
     */
    private boolean mChargingProfileEnabled;
    /**
     * A pending switch request. Each toggle records the state it shows, which is sent until
     * onChargingProfileSent or a column save clears it.
     */
    private boolean mSwitchCPRequested;
    /**
     * State shown right after the last switch tap. onProfileChanged reads it only while
     * mSwitchCPRequested is true.
     */
    private boolean mSwitchStateAtRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, none of the layout, listeners
        // or wheels are set up.
        if (!isFinishing()) {
            // RoboGuice fills the @InjectView fields once content is set, so this must come before
            // setOnClickListeners and initTimePickerSpinners touch those views.
            setContentView(R.layout.c, mPresenter);
            mHeaderText.setText(R.string.ab);

            setOnClickListeners();
            initTimePickerSpinners();

            // The screen starts with no pending switch, so the first send follows the button
            // state.
            mSwitchCPRequested = false;
        }
    }

    @Override
    public void onClick(View v) {
        // A settings button only ever opens its column. Tapping it while the column is open does
        // nothing; closing goes through cancel or save.
        if (v == mFirstColumnSettingsButton) {
            if (!mFirstColumnExpanded) {
                toggleFirstColumn();
            }
        } else if (v == mSecondColumnSettingsButton) {
            if (!mSecondColumnExpanded) {
                toggleSecondColumn();
            }
        }

        // Cancel and save are handled only while their own column is expanded; otherwise a tap on
        // them has no effect here.
        if (mFirstColumnExpanded) {
            if (v == firstCancelButton) {
                toggleFirstColumn();
                // The wheel listeners have already rewritten the column label on each turn, and
                // collapsing does not restore it; the presenter's updateProfileTimes is the only
                // step here that acts on the times.
                mPresenter.updateProfileTimes();
            } else if (v == firstSaveButton) {
                // Saving the new info, enabled as shown: any pending switch ends here
                chargingProfileEnabled();
                // Clearing the pending switch before sending makes onProfileChanged use
                // mChargingProfileEnabled, which the line above just set to true. For example, a
                // switch tap recorded false and then save is pressed: the sent flag is true.
                mSwitchCPRequested = false;
                onProfileChanged(null, false);
                toggleFirstColumn();
            }
        }

        if (mSecondColumnExpanded) {
            if (v == secondCancelButton) {
                toggleSecondColumn();
                mPresenter.updateProfileTimes();
            } else if (v == secondSaveButton) {
                // Saving the new info, enabled as shown: any pending switch ends here
                chargingProfileEnabled();
                // Same order as the weekday save, so the flag sent is true whatever a pending
                // switch tap recorded.
                mSwitchCPRequested = false;
                onProfileChanged(null, false);
                toggleSecondColumn();
            }
        }

        if (v == mChargeNowButton) {
            // Sent with a null PIN and pinEntered false; onPinCodeEntered repeats the call with
            // the PIN and true.
            mPresenter.chargeNow(null, false);
        }

        if (v == mToggleProfileButton) {
            // The displayed state is flipped first, so the value recorded below is the new one.
            if (mChargingProfileEnabled) {
                chargingProfileDisabled();
            } else {
                chargingProfileEnabled();
            }

            // Example: the schedule starts enabled. One tap disables it and records false. A
            // second tap before the send completes re-enables it and records true, which is
            // what a resend then sends.
            mSwitchCPRequested = true;
            mSwitchStateAtRequest = mChargingProfileEnabled;

            // Sent at once with no PIN. A PIN prompt or retry resends through onPinCodeEntered or
            // onRetryOperation with the same recorded state.
            onProfileChanged(null, false);
        }
    }

    /**
     * Opens or closes the weekday column depending on mFirstColumnExpanded, then flips that flag
     * and forces the weekend column closed by clearing its flag and restoring its header
     * background and button drawables. R.drawable.k and R.drawable.bk mark a closed header; they
     * are set to null when a column opens.
     */
    private void toggleFirstColumn() {
        if (mFirstColumnExpanded) {
            findViewById(R.id.i).setBackgroundDrawable(getResources().getDrawable(R.drawable.k));
            mFirstColumnSettingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk));

            // When the weekend column is hidden, closing the weekday one unhides it and shows the
            // shared container instead of acting on the weekday column alone.
            if (mSecondColumn.hidden) {
                mSecondColumn.hide(false);
                mColumns.show(false);
            } else {
                mFirstColumn.show(false, true);
            }
        } else {
            findViewById(R.id.i).setBackgroundDrawable(null);
            mFirstColumnSettingsButton.setBackgroundDrawable(null);

            // Opening the weekday column while the weekend one is open changes the weekend column
            // instead; the flag reset below then records the weekend column as closed.
            if (mSecondColumnExpanded) {
                if (mSecondColumn.hidden || mSecondColumn.shown) {
                    mSecondColumn.show(false, false);
                } else {
                    mSecondColumn.hide(true);
                }
            } else {
                mFirstColumn.show(true, true);
            }
        }

        // The flip comes after the branch above because that branch reads the old value.
        mFirstColumnExpanded = !mFirstColumnExpanded;

        mSecondColumnExpanded = false;
        findViewById(R.id.s).setBackgroundDrawable(getResources().getDrawable(R.drawable.k));
        mSecondColumnSettingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk));
    }

    /**
     * Does for the weekend column what toggleFirstColumn does for the weekday one: it branches on
     * mSecondColumnExpanded, flips that flag afterwards, and forces the weekday column closed with
     * its header and button drawables restored.
     */
    private void toggleSecondColumn() {
        if (mSecondColumnExpanded) {
            findViewById(R.id.s).setBackgroundDrawable(getResources().getDrawable(R.drawable.k));
            mSecondColumnSettingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk));

            // If the weekday column is still shown, both columns are reset one by one; otherwise
            // the shared container is used.
            if (mFirstColumn.shown) {
                mFirstColumn.show(false, true);
                mSecondColumn.show(false, false);
            } else {
                mColumns.show(false);
            }
        } else {
            findViewById(R.id.s).setBackgroundDrawable(null);
            mSecondColumnSettingsButton.setBackgroundDrawable(null);

            // When the weekday column is open, the weekend column is shown or unhidden depending
            // on its hidden field rather than through the container.
            if (mFirstColumnExpanded) {
                if (!mSecondColumn.hidden) {
                    mSecondColumn.show(true, false);
                } else {
                    mSecondColumn.hide(false);
                }
            } else {
                mColumns.show(true);
            }
        }

        mSecondColumnExpanded = !mSecondColumnExpanded;

        mFirstColumnExpanded = false;
        findViewById(R.id.i).setBackgroundDrawable(getResources().getDrawable(R.drawable.k));
        mFirstColumnSettingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk));
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#chargingProfileEnabled()
     */
    @Override
    public void chargingProfileEnabled() {
        // Every path that enables the schedule goes through here, including a column save and any
        // call made through IChargingActivity.
        mToggleProfileButton.setText("schedule\nenabled");
        mProfileEnabledClockImage.setImageResource(R.drawable.z);

        mChargingProfileEnabled = true;
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#chargingProfileDisabled()
     */
    @Override
    public void chargingProfileDisabled() {
        // Clearing the image leaves the clock visible only for the enabled state.
        mToggleProfileButton.setText("schedule\ndisabled");
        mProfileEnabledClockImage.setImageDrawable(null);

        mChargingProfileEnabled = false;
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#startCharging()
     */
    @Override
    public void startCharging() {
        // Passes this activity, which implements IndicatorProgressAnimListener, so progress can
        // come back through batteryProgressChanged.
        mAnimManager.startChargeProgressAnimation(this, 0);
    }

    @Override
    public void stopCharging() {
        // Nothing here resets the gauge or the percentage text.
        mAnimManager.stopChargeAnimation();
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setWeekdaysTime(java.lang.String)
     */
    @Override
    public void setWeekdaysTime(String formattedTime) {
        // Called through IChargingActivity and by the wheel listeners on every turn, so the label
        // follows the wheels before anything is saved.
        mFirstColumnSettingsButton.setText(formattedTime);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setWeekendsTime(java.lang.String)
     */
    @Override
    public void setWeekendsTime(String formattedTime) {
        mSecondColumnSettingsButton.setText(formattedTime);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setWeekdaysWheel(java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer)
     */
    @Override
    public void setWeekdaysWheel(Integer fromHour, Integer fromSegment, Integer toHour, Integer toSegment) {
        mWDFromHour.setCurrentItem(fromHour);
        // Unboxing a null Integer here throws NullPointerException. Any nonzero segment selects
        // the second minute item: 30 gives item 1, which is read back as 1 * 30 = 30; 15 also
        // gives item 1 and comes back as 30.
        mWDFromMinute.setCurrentItem(fromSegment == 0 ? 0 : 1);

        mWDToHour.setCurrentItem(toHour);
        mWDToMinute.setCurrentItem(toSegment == 0 ? 0 : 1);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setWeekendsWheel(java.lang.Integer, java.lang.Integer, java.lang.Integer, java.lang.Integer)
     */
    @Override
    public void setWeekendsWheel(Integer fromHour, Integer fromSegment, Integer toHour, Integer toSegment) {
        // Same mapping as setWeekdaysWheel, applied to the weekend wheels.
        mWEFromHour.setCurrentItem(fromHour);
        mWEFromMinute.setCurrentItem(fromSegment == 0 ? 0 : 1);

        mWEToHour.setCurrentItem(toHour);
        mWEToMinute.setCurrentItem(toSegment == 0 ? 0 : 1);
    }

    /**
     * Method for adding the button click listeners to controls
     */
    private void setOnClickListeners() {
        // Only these eight buttons route to onClick; the wheels get their own listeners in
        // initTimePickerSpinners.
        mFirstColumnSettingsButton.setOnClickListener(this);
        firstCancelButton.setOnClickListener(this);
        firstSaveButton.setOnClickListener(this);
        mSecondColumnSettingsButton.setOnClickListener(this);
        secondCancelButton.setOnClickListener(this);
        secondSaveButton.setOnClickListener(this);
        mChargeNowButton.setOnClickListener(this);
        mToggleProfileButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.a, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> activity = null;
        // Each of the four menu items maps to a screen. After starting it this activity finishes,
        // so the screens replace one another rather than stacking.
        switch (item.getItemId()) {
            case R.id.bD:
                activity = DashboardActivity.class;
                break;
            case R.id.bE:
                activity = MapActivity.class;
                break;
            case R.id.bC:
                activity = HistoryActivity.class;
                break;
            case R.id.bF:
                activity = NotificationSettingsActivity.class;
                break;
        }

        startActivity(new Intent(this, activity));
        finish();
        return true;
    }

    private void initTimePickerSpinners() {
        // Hour adapters cover 0 to 23, so an hour wheel's index equals its hour.
        mWDFromHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        mWDToHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        // The minute adapters have a two-value range with indices 0 and 1, which readers turn into
        // 0 or 30 minutes. They are non-cyclic, so a spin stops at either end instead of wrapping.
        mWDFromMinute.setViewAdapter(new NumericWheelAdapter(this, 29, 30));
        mWDFromMinute.setCyclic(false);
        mWDToMinute.setViewAdapter(new NumericWheelAdapter(this, 29, 30));
        mWDToMinute.setCyclic(false);

        mWEFromHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        mWEToHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        mWEFromMinute.setViewAdapter(new NumericWheelAdapter(this, 29, 30));
        mWEFromMinute.setCyclic(false);
        mWEToMinute.setViewAdapter(new NumericWheelAdapter(this, 29, 30));
        mWEToMinute.setCyclic(false);

        // Every wheel gets a changing listener, so any turn relabels its group at once.
        addChangingListener(mWDFromMinute);
        addChangingListener(mWDFromHour);
        addChangingListener(mWDToMinute);
        addChangingListener(mWDToHour);

        addChangingListener(mWEFromMinute);
        addChangingListener(mWEFromHour);
        addChangingListener(mWEToMinute);
        addChangingListener(mWEToHour);

        // One shared click listener moves whichever wheel was tapped to the tapped item, with the
        // library's animate flag set.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mWDFromHour.addClickingListener(click);
        mWDFromMinute.addClickingListener(click);
        mWDToHour.addClickingListener(click);
        mWDToMinute.addClickingListener(click);

        mWEFromHour.addClickingListener(click);
        mWEFromMinute.addClickingListener(click);
        mWEToHour.addClickingListener(click);
        mWEToMinute.addClickingListener(click);
    }

    /**
     * The inner wheel parameter is the wheel that changed, and it chooses which group label is
     * rebuilt. The hours passed on are item indices; each minute is its index times 30.
     */
    private void addChangingListener(final WheelView wheel) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Example: weekday wheels at hour 22, minute item 1, hour 6, minute item 0 pass
                // timeFromIntegers(22, 30, 6, 0), and the result becomes the weekday label.
                if ((wheel == mWDFromHour) || (wheel == mWDFromMinute) || (wheel == mWDToHour)
                        || (wheel == mWDToMinute)) {
                    setWeekdaysTime(mPresenter.timeFromIntegers(mWDFromHour.getCurrentItem(),
                            mWDFromMinute.getCurrentItem() * 30, mWDToHour.getCurrentItem(), mWDToMinute.getCurrentItem() * 30));
                } else if ((wheel == mWEFromHour) || (wheel == mWEFromMinute) || (wheel == mWEToHour)
                        || (wheel == mWEToMinute)) {
                    setWeekendsTime(mPresenter.timeFromIntegers(mWEFromHour.getCurrentItem(),
                            mWEFromMinute.getCurrentItem() * 30, mWEToHour.getCurrentItem(), mWEToMinute.getCurrentItem() * 30));
                }

            }
        });
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.widget.animation.listener.IndicatorProgressAnimListener#batteryProgressChanged(int)
     */
    @Override
    public void batteryProgressChanged(int newProgress) {
        // Moves only the gauge and leaves the percentage text as setBatteryChargeLevel last wrote
        // it.
        mBatteryIndicator.setProgress(newProgress);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.widget.animation.listener.IndicatorProgressAnimListener#batteryAnimationFinished()
     */
    @Override
    public void batteryAnimationFinished() {

    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setBatteryChargeLevel(int)
     */
    @Override
    public void setBatteryChargeLevel(int chargeLevel) {
        // For example, 80 gives the text 80% and gauge progress 80; no range check is made.
        mBatteryProgressText.setText(Integer.toString(chargeLevel) + "%");

        mBatteryIndicator.setProgress(chargeLevel);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setTimeLeftToFullCharge(java.lang.String)
     */
    @Override
    public void setTimeLeftToFullCharge(String timeToFullCharge) {
        // The label is looked up on each call rather than injected. It is made visible here
        // because hideTimeLeftToFullCharge may have hidden it.
        TextView time = (TextView) findViewById(R.id.d);
        time.setText(timeToFullCharge);
        time.setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#hideTimeLeftToFullCharge()
     */
    @Override
    public void hideTimeLeftToFullCharge() {
        // INVISIBLE keeps the label's space in the layout, so the views around it do not shift.
        findViewById(R.id.d).setVisibility(View.INVISIBLE);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setPluggedInIconTo(int)
     */
    @Override
    public void setPluggedInIconTo(int drawableId) {
        // drawableId must be a drawable resource id; it is resolved against this activity's
        // resources.
        mPluggedInImage.setImageDrawable(getResources().getDrawable(drawableId));
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setPluggedInInformationTextTo(int)
     */
    @Override
    public void setPluggedInInformationTextTo(int stringId) {
        ((TextView) findViewById(R.id.o)).setText(getString(stringId));
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#setPluggedInIconText(java.lang.String)
     */
    @Override
    public void setPluggedInIconText(String chargeLevel) {
        mPluggedInImage.setChargeLevel(chargeLevel);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.OperationActivity#onRetryOperation(com.selledor.bev.access.app.models.Operation.Type)
     */
    @Override
    public void onRetryOperation(Operation.Type operation) {
        // Retries resend with no PIN. For a profile the pending switch is still set, so the same
        // recorded state is resent. CHARGE_ON falls into default, which only breaks, and other
        // operations are ignored.
        switch (operation) {
            case SET_CHARGING_PROFILE:
                onProfileChanged(null, false);
                break;
            case CHARGE_ON:
                mPresenter.chargeNow(null, false);
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.OperationActivity#onPinCodeEntered(com.selledor.bev.access.app.models.Operation.Type, java.lang.String)
     */
    @Override
    public void onPinCodeEntered(Operation.Type operation, String pinCode) {
        // Repeats the same action with the entered PIN and pinEntered true.
        switch (operation) {
            case SET_CHARGING_PROFILE:
                onProfileChanged(pinCode, true);
                break;
            case CHARGE_ON:
                mPresenter.chargeNow(pinCode, true);
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.OperationActivity#onPinCodeDialogDismissed(com.selledor.bev.access.app.models.Operation.Type)
     */
    @Override
    public void onPinCodeDialogDismissed(Operation.Type operation) {
        switch (operation) {
            case SET_CHARGING_PROFILE:
                // Only a profile prompt has a dismiss action. mSwitchCPRequested stays as it was,
                // so the next send still uses the recorded state.
                mPresenter.resetChargingProfileEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * A pending toggle takes priority over the current button state. The hours are sent as their
     * wheel indices, each minute as its index times 30 (0 or 30).
     */
    private void onProfileChanged(String pinCode, boolean pinEntered) {
        // Example: a switch tap recorded false, and chargingProfileEnabled has run since then, so
        // the button reads enabled. The profile still goes out as disabled until the pending
        // switch is cleared.
        boolean enabled = mSwitchCPRequested ? mSwitchStateAtRequest : mChargingProfileEnabled;

        // After the PIN pair comes the flag, then the weekday from hour, from minute, to hour and
        // to minute, then the same four values for weekends.
        mPresenter.saveChargingProfile(pinCode, pinEntered, enabled, mWDFromHour.getCurrentItem(),
                mWDFromMinute.getCurrentItem() * 30, mWDToHour.getCurrentItem(), mWDToMinute.getCurrentItem() * 30,
                mWEFromHour.getCurrentItem(), mWEFromMinute.getCurrentItem() * 30, mWEToHour.getCurrentItem(),
                mWEToMinute.getCurrentItem() * 30);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IChargingActivity#onChargingProfileSent()
     */
    @Override
    public void onChargingProfileSent() {
        // From here on, sends follow the button state again instead of the recorded one.
        mSwitchCPRequested = false;
    }
}
