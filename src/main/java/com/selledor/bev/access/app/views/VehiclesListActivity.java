/*
 * Lists the user's vehicles in a ListView through an injected adapter filled by
 * populateVehicleList. An empty list instead opens a dialog that cannot be dismissed, offering to
 * close the screen or to log out and go to login. Tapping a row stores that vehicle as selected in
 * the presenter, then opens the dashboard with a forced refresh and finishes. A loading dialog is
 * shown and hidden through the interface callbacks, and cancelling it also finishes the activity.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.presenters.VehicleListPresenter;
import com.selledor.bev.access.app.views.interfaces.IVehiclesListActivity;
import com.selledor.bev.access.widget.adapters.VehicleListAdapter;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Activity that displays a list of the user's vehicles
 */
@ContextSingleton
public class VehiclesListActivity extends NavigationActivity implements AdapterView.OnItemClickListener, IVehiclesListActivity {

	@InjectView(android.R.id.list)
	ListView mListView;

	@Inject
	VehicleListPresenter mPresenter;

	@Inject
	VehicleListAdapter mAdapter;

	/**
	 * Null until showLoadingDialogWithText runs, so hideLoadingDialog needs a show call before it.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.C, mPresenter);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mHeaderText.setText(getString(R.string.du));
		// The header refresh button gets no listener here, and onStart hides it.
		mHeaderRefreshButton.setOnClickListener(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hidden on every start, after the base class onStart has run.
		mHeaderRefreshButton.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// The cast relies on the adapter returning Vehicle items.
		final Vehicle vehicle = (Vehicle) adapterView.getItemAtPosition(position);
		mPresenter.setSelectedVehicle(vehicle);

		// No view is involved in this path, so null is passed.
		goToDashboard(null);
	}

	@Override
	public void populateVehicleList(final List<Vehicle> vehicleList) {
		// On an empty list the adapter keeps its previous contents and only the dialog appears.
		if (vehicleList.size() == 0) {
			showNoVehicleDialog();
		} else {
			mAdapter.setVehicles(vehicleList);
		}
	}

	/**
	 * Show an alert when there is no vehicle, offering to close the list or to log out and log in again
	 */
	private void showNoVehicleDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.aV);
		alertDialog.setMessage(R.string.cp);
		alertDialog.setNegativeButton(R.string.cJ, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});
		alertDialog.setPositiveButton(R.string.O, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Logging out happens before the login screen is started.
				mPresenter.logout();

				Intent intent = new Intent(VehiclesListActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// With cancelling disabled, the user must choose one of the two buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Go to the dashboard activity
	 */
	@Override
	public void goToDashboard(final View view) {
		Intent intent = new Intent(VehiclesListActivity.this, DashboardActivity.class);
		// DashboardActivity reads this flag under its own BUNDLE_FORCE_REFRESH key.
		intent.putExtra(DashboardActivity.BUNDLE_FORCE_REFRESH, true);
		startActivity(intent);
		finish();
	}

	/**
	 * Show a loading dialog with the given text
	 *
	 * @param text to be displayed
	 */
	@Override
	public void showLoadingDialogWithText(final String text) {
		// Back cancels the dialog but an outside touch does not, and cancelling closes this
		// activity.
		mLoadingDialog = ProgressDialog.show(this, "Loading", text);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public void hideLoadingDialog() {
		mLoadingDialog.dismiss();
	}

}
