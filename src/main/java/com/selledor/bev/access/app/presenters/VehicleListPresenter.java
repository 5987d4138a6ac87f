/*
 * Runs the vehicle list screen. Once the service binds, a logged-in user gets a vehicle request
 * and a loading dialog, while anyone else is sent to login and the screen closes. On success the
 * vehicles are read from the vehicle manager. A single vehicle is selected automatically and the
 * screen goes straight to the dashboard; any other count fills the list. The selection is stored
 * in preferences as the vehicle's VIN.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.Vehicle;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.interfaces.IVehiclesListActivity;
import com.google.inject.Inject;

import java.util.List;

import roboguice.util.Ln;

/**
 * Presenter for vehicle list activity.
 */
public class VehicleListPresenter extends NavigationPresenter<IVehiclesListActivity> {
    @Inject IPreferences mPreferences;
    @Inject Vehicle.Manager mVehicleManager;

    public void setSelectedVehicle(Vehicle vehicle) {
        mPreferences.setSelectedVehicle(vehicle.vin);
        Ln.d("Set selected vehicle to: %s", vehicle.vin);
    }

    @Override
    public void onOperationSuccess(final Operation.Type operationType) {
        super.onOperationSuccess(operationType);
        
        switch (operationType) {
            case GET_USER_VEHICLES:
                // The vehicles come from the local manager, not from the callback, so the
                // operation must have stored them before reporting success.
                List<Vehicle> vehicles = mVehicleManager.all();
                // Only exactly one vehicle skips the list. Zero vehicles shows an empty list.
                if (vehicles.size() == 1) {
                    // if user has only one vehicle, go directly to dashboard
                    getView().goToDashboard(null);
                    setSelectedVehicle(vehicles.get(0));
                    // In this branch the loading dialog is never hidden; the activity finishes
                    // instead.
                    getActivity().finish();
                } else {
                    getView().hideLoadingDialog();
                    getView().populateVehicleList(vehicles);
                }
                break;
            default:break;
        }
    }

    @Override
    public void onOperationError(Operation.Type operationType, TransactionError error) {
        super.onOperationError(operationType, error);
        switch (operationType) {
            case GET_USER_VEHICLES:
                getView().hideLoadingDialog();
                getNavigationView().showErrorDialog("Could not load vehicles");
                break;
            default:break;
        }
    }

    @Override
    void onServiceBound() {
        super.onServiceBound();
        if (mPreferences.isLoggedIn()) {
            mService.getUserVehicles();
            getView().showLoadingDialogWithText("Loading vehicles...");
        } else {
            // not logged in, go to login
            getNavigationView().startLoginActivity();
            getActivity().finish();
        }
    }

    @Override
    public void logout() {
        // Only the preferences are logged out. This override does not call the superclass logout.
        mPreferences.logout();
    }
}
