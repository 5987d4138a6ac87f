package com.selledor.bev.access.app.views.interfaces;

import android.view.View;

import com.selledor.bev.access.app.models.Vehicle;

import java.util.List;

/**
 * goToDashboard takes a View so it can serve as a layout onClick handler.
 */
public interface IVehiclesListActivity {

    /**
     * Displays a dialog with a loading text
     */
    void showLoadingDialogWithText(String text);

    /**
     * Hides a dialog with a loading text
     */
    void hideLoadingDialog();

    /**
     * Displays the vehicle list from a given list of vehicles
     */
    void populateVehicleList(List<Vehicle> vehicleList);

    /**
     * Advance to the main activity
     */
    void goToDashboard(View view);
}
