/*
 * Feeds a list view with charge-station points of interest, nearest first. The injector calls
 * loadStations, which fetches every POI of type CHARGE_STATION from the manager and sorts the list
 * by distance. getCount, getItem and getItemId read that list and assume it has been loaded.
 * getView fills a recycled or newly inflated row with the name, formatted distance, an optional
 * price and a status icon.
 */
package com.selledor.bev.access.widget.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.POI;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * mList is set only in loadStations, which the injector calls. It is sorted there once and not
 * reloaded afterwards.
 */
public class ChargeStationsListAdapter extends BaseAdapter
{
    @Inject
    Activity mActivity;

    private List<POI> mList;

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return mList.get(position).getId();
    }

    @Inject
    public void loadStations(POI.Manager stationManager)
    {
        mList = stationManager.all(POI.Type.CHARGE_STATION);

        Collections.sort(mList, new Comparator<POI>()
        {
            @Override
            public int compare(POI poi1, POI poi2)
            {
                // Sorts ascending by distance, returning -1, 0 or 1 from the sign of the
                // difference instead of the difference itself.
                return poi1.distance == poi2.distance ? 0 : poi1.distance - poi2.distance < 0 ? -1 : 1;
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Reuses the view the list hands back; only a null view is inflated.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            view = inflater.inflate(R.layout.b, parent, false);
        }

        POI station = (POI) getItem(position);
        String distance = mActivity.getString(R.string.dc, station.distance);

        ((TextView) view.findViewById(R.id.bR)).setText(station.name);
        ((TextView) view.findViewById(R.id.bL)).setText(distance);
        TextView costText = (TextView) view.findViewById(R.id.bS);

        if (station.price != null)
        {
            String cost = mActivity.getString(R.string.cY, station.price);
            costText.setText(cost);
            costText.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE instead of GONE keeps the cost text's space, so rows without a price keep
            // the same layout.
            costText.setVisibility(View.INVISIBLE);
        }

        // Free slots across all three levels; any single free slot selects the bG icon, and
        // otherwise the category decides between bI (category contains "NREL") and bH.
        int availableSlots = station.level_1_available + station.level_2_available +
            station.level_3_available;

        ((ImageView) view.findViewById(R.id.bO)).setImageResource(
                availableSlots > 0
                        ? R.drawable.bG :
                        station.category.contains("NREL") ? R.drawable.bI : R.drawable.bH);

        return view;
    }
}
