/*
 * Shows one row per Vehicle, displaying only its vin. setVehicles replaces the list and refreshes
 * attached views; until it is called the list is null and getCount reports zero rows. Rows reuse
 * the recycled view when one is given and are inflated only otherwise.
 */
package com.selledor.bev.access.widget.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Vehicle;
import com.google.inject.Inject;

import java.util.List;

public class VehicleListAdapter extends BaseAdapter
{
    private final Activity mActivity;
    private List<Vehicle> mVehicles;

    @Inject
    protected VehicleListAdapter(Activity activity)
    {
        mActivity = activity;
    }

    public void setVehicles(List<Vehicle> vehicles)
    {
        mVehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mVehicles != null ? mVehicles.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mVehicles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the vehicle's own id as the row id.
        return mVehicles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(mActivity).inflate(R.layout.D, parent, false);
        }

        TextView vinText = (TextView) view.findViewById(R.id.cx);
        // Reads mVehicles directly by position, the same item getItem would return.
        vinText.setText(mVehicles.get(position).vin);

        return view;
    }
}
