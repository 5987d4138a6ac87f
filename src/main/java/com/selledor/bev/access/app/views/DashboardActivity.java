/*
 * Shows one vehicle's dashboard and forwards the user's vehicle commands to DashboardPresenter.
 * The presenter pushes values in through the IDashboardActivity setters: battery level, charge
 * time, range, tire pressures and preconditioning state. The activity turns each value into a view
 * update. Command buttons reach the presenter only while the sub-menu is expanded;
 * onPinCodeEntered sends the same commands again with the entered PIN. Charging start and stop
 * drive a battery progress animation through AnimationManager, whose listener writes each frame
 * into the indicator and then restores the stored level.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.presenters.DashboardPresenter;
import com.selledor.bev.access.app.views.interfaces.IDashboardActivity;
import com.selledor.bev.access.util.NotificationUtils;
import com.selledor.bev.access.util.SystemProperties;
import com.selledor.bev.access.util.Utils;
import com.selledor.bev.access.widget.animation.AnimationManager;
import com.selledor.bev.access.widget.animation.listener.IndicatorProgressAnimListener;
import com.selledor.bev.access.widget.view.AnimatingSubMenu;
import com.selledor.bev.access.widget.view.DashboardBatteryIndicator;
import com.selledor.bev.access.widget.view.DragableSpace;
import com.selledor.bev.access.widget.view.TextViewWithCustomFont;
import com.selledor.bev.access.widget.view.TirePressureView;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContextSingleton
public class DashboardActivity extends OperationActivity implements View.OnClickListener, IDashboardActivity {

	@InjectView(R.id.ai)
	TextView mTimeLeftUntilFullChargeBottomTextView;

	@InjectView(R.id.aj)
	LinearLayout mTimeLeftUntilFullChargeContentView;

	@InjectView(R.id.ak)
	LinearLayout mTimeLeftUntilFullChargeLayout;

	@InjectView(R.id.J)
	TextView mChargeLeftMinute;

	@InjectView(R.id.H)
	TextView mChargeLeftHour;

	@InjectView(R.id.M)
	ImageView mChargeNowButton;

	@InjectView(R.id.W)
	ImageView mLockButton;

	@InjectView(R.id.T)
	ImageView mHonkButton;

	@InjectView(R.id.ad)
	ImageView mCondOnButton;

	@InjectView(R.id.ac)
	ImageView mCondOffButton;

	@InjectView(R.id.am)
	ImageView mUnlockButton;

	@InjectView(R.id.ao)
	LinearLayout mNormalWidget;

	@InjectView(R.id.ap)
	LinearLayout mNotificationWidget;

	@InjectView(R.id.an)
	TextViewWithCustomFont mVersionTextView;

	@InjectView(R.id.F)
	DashboardBatteryIndicator mBatteryIndicator;

	@InjectView(R.id.ah)
	LinearLayout mDashboardRightBezelLayout;

	@InjectView(R.id.al)
	TirePressureView mTirePressureWidget;

	@InjectView(R.id.R)
	ImageView mToggleSubMenuButton;

	@InjectView(R.id.O)
	AnimatingSubMenu mSubMenu;

	@Inject
	AnimationManager mAnimManager;

	@Inject
	DashboardPresenter mPresenter;

	@Inject
	Vehicle.Manager mVehicleManager;

	/**
	 * Set by startedCharging and cleared by stopCharging.
	 */
	boolean mCharging;
	/**
	 * True while the notification widget takes the place of the time-left layout. showErrorDialog
	 * and showNotificationDialog set it, and hideNotifications clears it.
	 */
	boolean mOperationNotificationShown;
	/**
	 * Cleared by the animation listener once the battery animation finishes.
	 */
	boolean mIndicatorsAnimating;

	/**
	 * Last battery level passed to setBatteryChargeStats. It is kept so the final value can be put
	 * back after an animation overwrites the indicator.
	 */
	private int mBatteryPercentage;

	/**
	 * onClick reads this flag to decide whether a click sends a vehicle command or expands the
	 * sub-menu.
	 */
	public static boolean subMenuExpanded = false;

	public static final String BUNDLE_FORCE_REFRESH = "DashboardActivity.force_refresh";

	/**
	 * Passed to AnimationManager in startedCharging. Each animated frame is written into the
	 * battery indicator.
	 */
	IndicatorProgressAnimListener indicatorProgressAnimListener = new IndicatorProgressAnimListener() {

		@Override
		public void batteryProgressChanged(int progress) {
			mBatteryIndicator.setProgress(progress);
		}

		@Override
		public void batteryAnimationFinished() {
			mIndicatorsAnimating = false;
			// Once the animation ends, the real level replaces the last animated frame. For
			// example, an animation that stops at 100 while the level is 62 leaves 62 shown.
			mBatteryIndicator.setProgress(mBatteryPercentage);
		}
	};

	@Override
	public void doRefresh(View v) {
	}

	@Override
	public void startChargingActivity(View v) {
		Intent intent = new Intent(this, ChargingActivity.class);
		startActivity(intent);
	}

	@Override
	public void startHistoryActivity(View v) {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
	}

	@Override
	public void startLocationActivity(View v) {
		Intent intent = new Intent(this, MapActivity.class);
		startActivity(intent);
	}

	@Override
	public void startLoginActivity() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void startNotificationSettingsActivity(View v) {
		Intent i = new Intent(this, NotificationSettingsActivity.class);
		startActivity(i);
	}

	@Override
	public void startVehicleListActivity() {
		Intent i = new Intent(this, VehiclesListActivity.class);
		startActivity(i);
	}

	@Override
	public void hideNotifications(View view) {
		// Undoes showErrorDialog and showNotificationDialog: the time-left layout returns and the
		// notification widget is removed from the layout.
		mOperationNotificationShown = false;
		mTimeLeftUntilFullChargeLayout.setVisibility(View.VISIBLE);
		mNotificationWidget.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// When expanded, a click on a command button calls the matching presenter method with no
		// PIN and false. The PIN path in onPinCodeEntered passes the PIN and true instead.
		if (subMenuExpanded) {
			if (v == mLockButton) {
				mPresenter.lockCar(null, false);
			} else if (v == mHonkButton) {
				mPresenter.honkHorn(null, false);
			} else if (v == mCondOnButton) {
				mPresenter.preconditioningOn(null, false);
			} else if (v == mCondOffButton) {
				mPresenter.preconditioningOff(null, false);
			} else if (v == mUnlockButton) {
				mPresenter.unlockCar(null, false);
			} else if (v == mChargeNowButton) {
				mPresenter.chargeOn(null, false);
			}
			// Any click while the menu is expanded collapses it and resets the toggle icon, even
			// when the clicked view is not a command button.
			mSubMenu.snapToMenuState(false);
			mToggleSubMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.ad));
		} else {
			// When collapsed, only the right bezel reacts; the other views' clicks are ignored.
			if (v == mDashboardRightBezelLayout) {
				mSubMenu.snapToMenuState(true);
				mToggleSubMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.af));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected view fields and the findViewById calls below refer to views in this layout,
		// so they depend on it being set first.
		setContentView(R.layout.f, mPresenter);
		setOnClickListeners();
		DragableSpace.setIndicators(this);
		// The indicator is given a separate TextView, found by id, in addition to its own view.
		mBatteryIndicator.setTextView((TextView) findViewById(R.id.G));
		TextView milesLeft = (TextView) findViewById(R.id.af);
		// This is the same view that setRangeLeft later fills, so the custom typeface applies to
		// the range text.
		milesLeft.setTypeface(Typeface.createFromAsset(getAssets(), "eurostile_condensed.otf"));

		/* Use a window format with an alpha channel */
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Shows the application version string from SystemProperties in the version label.
		mVersionTextView.setText(SystemProperties.getApplicationVersion(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		List<Vehicle> vehicles = mVehicleManager.all();
		// Exactly one stored vehicle selects R.menu.c. Zero or several vehicles select R.menu.b.
		if (vehicles.size() == 1) {
			inflater.inflate(R.menu.c, menu);
		} else {
			inflater.inflate(R.menu.b, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns false for any item id not listed, so other handlers can process it.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.bu:
			// Logout happens only through the positive button of this confirmation. The negative
			// button has a null listener, so it only closes the dialog.
			AlertDialog.Builder dialog = NotificationUtils.getDialogWithConfirmButtons(this,
					getString(R.string.bF), getString(R.string.bG));
			dialog.setPositiveButton(R.string.ct, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPresenter.logout();
				}
			}).setNegativeButton(R.string.N, null);
			dialog.show();
			break;
		case R.id.bt:
			Intent i = new Intent(this, VehiclesListActivity.class);
			startActivity(i);
			// The dashboard finishes after opening the vehicle list, so going back does not return
			// to it.
			finish();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public void setBatteryChargeStats(int batteryLevel, int timeLeftToCharge) {
		mBatteryPercentage = batteryLevel;

		// The static animating flag is switched off just for this setProgress call and then set
		// back to its earlier value. This writes the new level directly without changing the flag
		// state that any running animation sees afterwards.
		boolean isAnimating = DashboardBatteryIndicator.animating;

		DashboardBatteryIndicator.animating = false;
		mBatteryIndicator.setProgress(mBatteryPercentage);

		DashboardBatteryIndicator.animating = isAnimating;

		// Converts the total minutes into a pair: index 0 is shown as hours and index 1 as
		// minutes.
		int[] chargeTime = Utils.getChargeTimeFromMinutes(timeLeftToCharge);
		mChargeLeftHour.setText(Integer.toString(chargeTime[0]));
		mChargeLeftMinute.setText(Integer.toString(chargeTime[1]));
	}

	@Override
	public void setCarName(String name) {
		// mHeaderText is inherited; this class never assigns it.
		mHeaderText.setText(name);
	}

	@Override
	public void setChargeLevel(String chargeLevelText) {
		((TextView) findViewById(R.id.N)).setText(chargeLevelText);
	}

	@Override
	public void setChargeTimeLeftColor(int color) {
		// The color is applied to the hour and minute numbers and to two more labels found by id.
		mChargeLeftHour.setTextColor(color);
		mChargeLeftMinute.setTextColor(color);
		((TextView) findViewById(R.id.I)).setTextColor(color);
		((TextView) findViewById(R.id.K)).setTextColor(color);
	}

	/**
	 * Each listed view routes its clicks to onClick, which tells the views apart by reference.
	 */
	private void setOnClickListeners() {
		mLockButton.setOnClickListener(this);
		mHonkButton.setOnClickListener(this);
		mCondOnButton.setOnClickListener(this);
		mCondOffButton.setOnClickListener(this);
		mUnlockButton.setOnClickListener(this);
		mNotificationWidget.setOnClickListener(this);
		mDashboardRightBezelLayout.setOnClickListener(this);
		mChargeNowButton.setOnClickListener(this);
	}

	@Override
	public void setPluggedInImage(int resourceId) {
		((ImageView) findViewById(R.id.L)).setImageResource(resourceId);
	}

	@Override
	public void setPreconditioningActive(int resourceId) {
		((ImageView) findViewById(R.id.ab)).setImageResource(resourceId);
	}

	@Override
	public void setPreconditioningState(boolean condOn) {
		// On: one icon is set and an animation is started on the same view. Off: another icon is
		// set and clearAnimation stops any running animation.
		if (condOn) {
			((ImageView) findViewById(R.id.ab)).setImageResource(R.drawable.U);
			((ImageView) findViewById(R.id.ab)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.b));
		} else {
			((ImageView) findViewById(R.id.ab)).setImageResource(R.drawable.T);
			((ImageView) findViewById(R.id.ab)).clearAnimation();
		}
	}

	@Override
	public void setRangeLeft(String milesLeft) {
		((TextView) findViewById(R.id.af)).setText(milesLeft);
	}

	@Override
	public void setRangeLeftColor(int color) {
		((TextView) findViewById(R.id.af)).setTextColor(color);
		((TextView) findViewById(R.id.ag)).setTextColor(color);
		((TextView) findViewById(R.id.X)).setTextColor(color);
	}

	@Override
	public void setTimeLeftToFullCharge(String hours, String minutes) {
		// Writes preformatted strings, unlike setBatteryChargeStats, which derives the hour and
		// minute values from a minute count.
		mChargeLeftHour.setText(hours);
		mChargeLeftMinute.setText(minutes);
	}

	@Override
	public void setTirePressures(String frontRight, String frontLeft, String backRight, String backLeft) {
		mTirePressureWidget.setFrontRightTirePressureText(frontRight);
		mTirePressureWidget.setFrontLeftTirePressureText(frontLeft);
		mTirePressureWidget.setBackRightTirePressureText(backRight);
		mTirePressureWidget.setBackLeftTirePressureText(backLeft);
	}

	@Override
	public void setTyreImagesToResources(int frontLeft, int frontRight, int backLeft, int backRight) {
		mTirePressureWidget.setFrontLeftDrawableFromResource(frontLeft);
		mTirePressureWidget.setFrontRightDrawableFromResource(frontRight);
		mTirePressureWidget.setBackLeftDrawableFromResource(backLeft);
		mTirePressureWidget.setBackRightDrawableFromResource(backRight);
		mTirePressureWidget.invalidate(); // Redraw the tires.
	}

	@Override
	public void showErrorDialog(String message) {
		// Shares the same swap as showNotificationDialog but leaves the icon unchanged.
		mOperationNotificationShown = true;
		mTimeLeftUntilFullChargeLayout.setVisibility(View.GONE);
		mNotificationWidget.setVisibility(View.VISIBLE);
		// Relies on the notification widget's child order: child 0 is the icon and child 1 is the
		// message text.
		TextView notificationText = (TextView) mNotificationWidget.getChildAt(1);
		notificationText.setText(message);
	}

	@Override
	public void showNotificationDialog(String message) {
		mOperationNotificationShown = true;
		mTimeLeftUntilFullChargeLayout.setVisibility(View.GONE);
		mNotificationWidget.setVisibility(View.VISIBLE);

		TextView notificationText = (TextView) mNotificationWidget.getChildAt(1);
		ImageView icon = (ImageView) mNotificationWidget.getChildAt(0);
		// Sets a fixed notification icon before the text, then fills the text at child 1.
		icon.setImageDrawable(getResources().getDrawable(R.drawable.l));
		notificationText.setText(message);
	}

	@Override
	public void onPinCodeEntered(Operation.Type operation, String pinCode) {
		// Each PIN-protected operation type maps to the same presenter call as its button. Other
		// types are ignored.
		switch (operation) {
		case DOOR_LOCK:
			mPresenter.lockCar(pinCode, true);
			break;
		case DOOR_UNLOCK:
			mPresenter.unlockCar(pinCode, true);
			break;
		case HONK_BLINK:
			mPresenter.honkHorn(pinCode, true);
			break;
		case PRECONDITIONING_ON:
			mPresenter.preconditioningOn(pinCode, true);
			break;
		case PRECONDITIONING_OFF:
			mPresenter.preconditioningOff(pinCode, true);
			break;
		case CHARGE_ON:
			mPresenter.chargeOn(pinCode, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void sliderMove(View v) {

	}

	@Override
	public void startedCharging() {
		mCharging = true;
		// The charge animation starts from 0, so the indicator climbs from empty during the
		// animation.
		mAnimManager.startChargeProgressAnimation(indicatorProgressAnimListener, 0);
		mTimeLeftUntilFullChargeContentView.setVisibility(View.VISIBLE);
		// While charging, the time-left content is visible and the bottom label shows a fixed
		// charging string.
		mTimeLeftUntilFullChargeBottomTextView.setText(R.string.af);
	}

	@Override
	public void stopCharging(boolean pluggedIn) {
		mCharging = false;
		mAnimManager.stopChargeAnimation();
		// INVISIBLE keeps the content's space in the layout. The bottom label keeps a plugged-in
		// message only when pluggedIn is true and is blank otherwise.
		mTimeLeftUntilFullChargeContentView.setVisibility(View.INVISIBLE);
		mTimeLeftUntilFullChargeBottomTextView.setText(pluggedIn ? getString(R.string.ae) : "");
	}

	@Override
	public void showLocationErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_mylocation);
		builder.setTitle(R.string.ba);
		builder.setMessage(R.string.aZ);
		builder.setNegativeButton(R.string.N, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled, so the single button is the only way to close it.
		builder.setCancelable(false);
		builder.show();
	}

}
