/*
 * Lists the POI-type entries of the injected POI manager with an inline ArrayAdapter, opens
 * PoiDetailsActivity for a tapped entry and hands a non-cancelled result back to the caller. The
 * entries are read once, in onCreate, so entries added later only appear in a new instance. Clicks
 * look up the adapter's item, not the row id.
 */
package com.selledor.bev.access.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.presenters.PoiListPresenter;
import com.selledor.bev.access.app.views.interfaces.IPoiListActivity;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Lists the POIs of the last search (name and distance). A pick opens its details; a result other
 * than cancel from there goes back to the map unchanged.
 */
@ContextSingleton
public class PoiListActivity extends NavigationActivity implements AdapterView.OnItemClickListener, IPoiListActivity {

	@InjectView(android.R.id.list)
	ListView mListView;

	@Inject
	PoiListPresenter mPresenter;

	@Inject
	POI.Manager mPoiManager;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a, mPresenter);
		mHeaderText.setText(R.string.bW);

		// simple_list_item_2 holds two TextViews. Naming text1 lets ArrayAdapter fill it with the
		// item's toString(), which getView then overwrites with the name.
		mListView.setAdapter(new ArrayAdapter<POI>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				mPoiManager.all(POI.Type.POI)) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// super.getView reuses convertView when one is given, so both texts are set on
				// every call and no value is kept from a recycled row.
				POI poi = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(poi.name);
				((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.dc, poi.distance));
				return row;
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// ArrayAdapter's row id is the position, not the POI's id, so the POI itself is fetched by
		// position to get its id.
		final POI poi = (POI) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(this, PoiDetailsActivity.class);
		intent.putExtra(PoiDetailsActivity.BUNDLE_POI_ID, poi.getId());
		// Request code 3 is not looked at when the result returns.
		startActivityForResult(intent, 3);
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
