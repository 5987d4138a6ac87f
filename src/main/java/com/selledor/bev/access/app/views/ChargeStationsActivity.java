/*
 * Shows the injected station adapter in the list, opens StationDetailsActivity for a tapped row
 * and passes a non-cancelled result from there back to whatever started this screen. onCreate
 * wires the adapter and click listener first. onItemClick and onActivityResult then make the round
 * trip to the details screen.
 */
package com.selledor.bev.access.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.presenters.ChargeStationsPresenter;
import com.selledor.bev.access.app.views.interfaces.IChargeStationsActivity;
import com.selledor.bev.access.widget.adapters.ChargeStationsListAdapter;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Lists the stored charge stations, nearest first. A pick opens its details; a result other than
 * cancel from there goes back to the map unchanged.
 */
@ContextSingleton
public class ChargeStationsActivity extends NavigationActivity implements AdapterView.OnItemClickListener, IChargeStationsActivity {

	@InjectView(android.R.id.list)
	ListView mListView;

	@Inject
	ChargeStationsPresenter mPresenter;

	@Inject
	ChargeStationsListAdapter mAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.A, mPresenter);
		mHeaderText.setText(R.string.cK);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// The adapter's item id is the station's id.
		Intent intent = new Intent(this, StationDetailsActivity.class);
		// The row id travels as a long extra under the details screen's key. Request code 0 is not
		// checked when the result comes back.
		intent.putExtra(StationDetailsActivity.BUNDLE_STATION_ID, id);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the details keeps the list open.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
