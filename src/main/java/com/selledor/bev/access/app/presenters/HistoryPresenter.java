/*
 * Shows the vehicle's distance, energy and efficiency figures for four ranges (odometer total,
 * since ignition off, trip 1 and trip 2) and estimates the money saved against a gasoline car over
 * each. On start and after each successful GET_STATUS operation, refreshData pushes the figures
 * and calculateSavings pushes the savings. Both read the latest status from mStatusManager and do
 * nothing while it is null. Energy arrives as kWh per 100 km and distance in meters, and the
 * private helpers convert these to miles, kWh per mile and miles per kWh. Prices live in
 * mPreferences, so setPrices stores them before recomputing.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.interfaces.IHistoryActivity;
import com.google.inject.Inject;

import roboguice.activity.event.OnStartEvent;
import roboguice.event.Observes;

public class HistoryPresenter extends NavigationPresenter<IHistoryActivity> {
    /**
     * Fixed fuel economy of the gasoline car that savings are measured against; 100 miles need 100
     * / 36.6 ≈ 2.73 gallons.
     */
    static final private float MILES_PER_GALLON = 36.6f;

    @Inject IPreferences mPreferences;

    /**
     * Inverts kWh per mile for display: 15 kWh/100 km gives 0.2414 kWh/mile, so about 4.14
     * miles/kWh. A zero reading returns 0 rather than dividing by zero and showing infinity.
     */
    private double getConsumptionInMilesPerKwh(float consumptionInKwhPerHundredKm) {
        double consumptionInKwhPerMile = getConsumptionInKwhPerMile(consumptionInKwhPerHundredKm);
        if (consumptionInKwhPerMile == 0) {
            return 0;
        }
        return 1 / consumptionInKwhPerMile;
    }

    private double getConsumptionInKwhPerMile(float consumptionInKwhPerHundredKm) {
        // One mile is 1.609344 km, so a per-100-km figure times 0.01609344 is the per-mile figure.
        return consumptionInKwhPerHundredKm * 0.01609344;
    }

    private double getMilesFromMeters(long meters) {
        // Meters to statute miles; 1609 m gives about 1.0 mile.
        return meters * 0.00062137119;
    }

    public void loadDataOnStart(@Observes OnStartEvent onStartEvent) {
        // Rates are set here first because calculateSavings returns before setting them when no
        // status is stored yet.
        getView().setRates(mPreferences.getElectricityPrice(), mPreferences.getGasPrice());
        refreshData();
        calculateSavings();
    }

    private void refreshData() {
        VehicleStatus vehicleStatus = mStatusManager.get();
        if (vehicleStatus != null) {
            setVehicleData(vehicleStatus);
        }
    }

    public void setPrices(float electricityPrice, float gasPrice) {
        mPreferences.setElectricityPrice(electricityPrice);
        mPreferences.setGasPrice(gasPrice);
        calculateSavings();
    }

    /**
     * Savings are the gas cost minus the electric cost for the same miles. For example, 100 miles
     * at gas price 3 cost 2.73 × 3 ≈ 8.20, and at 0.25 kWh/mile with electricity price 0.10 cost
     * 2.50, giving 5.70. A zero consumption leaves the electric cost at 0, so the whole gas cost
     * counts as savings. The result is negative when electricity costs more.
     */
    private double calcSavings(double miles, double consumptionInKwhPerMile) {
        double gasPrice = mPreferences.getGasPrice();
        double electricPrice = mPreferences.getElectricityPrice();
        double gasVolume = miles / MILES_PER_GALLON;
        double gasCost = gasVolume * gasPrice;
        double electricCost = 0;
        if (consumptionInKwhPerMile != 0) {
            electricCost = miles * consumptionInKwhPerMile * electricPrice;
        }
        return gasCost - electricCost;
    }

    private void calculateSavings() {
        VehicleStatus status = mStatusManager.get();
        if (status == null) {
            return;
        }
        double milesTotal = getMilesFromMeters(status.odometer);
        double consumptionInKwhPerMile = getConsumptionInKwhPerMile(status.totalAverageEnergyUsed);
        double totalSavings = calcSavings(milesTotal, consumptionInKwhPerMile);
        double milesLast = getMilesFromMeters(status.ignitionOffMeter);
        double consumptionInKwhPerMileLast = getConsumptionInKwhPerMile(status.ignitionOffAverageEnergyUsed);
        double lastSavings = calcSavings(milesLast, consumptionInKwhPerMileLast);
        double milesTrip1 = getMilesFromMeters(status.tripMeter1);
        double consumptionTrip1 = getConsumptionInKwhPerMile(status.trip1AverageEnergyUsed);
        double trip1Savings = calcSavings(milesTrip1, consumptionTrip1);
        double milesTrip2 = getMilesFromMeters(status.tripMeter2);
        double consumptionTrip2 = getConsumptionInKwhPerMile(status.trip2AverageEnergyUsed);
        double trip2Savings = calcSavings(milesTrip2, consumptionTrip2);
        getView().setSavings(totalSavings, lastSavings, trip1Savings, trip2Savings);
        // Rates are redrawn from preferences so the view matches prices just stored by setPrices.
        getView().setRates(mPreferences.getElectricityPrice(), mPreferences.getGasPrice());
    }

    private void setVehicleData(VehicleStatus status) {
        getView().set(R.id.cl, R.string.au, getConsumptionInMilesPerKwh(status.totalAverageEnergyUsed));
        getView().set(R.id.cm, R.string.aG, getMilesFromMeters(status.odometer));
        getView().set(R.id.co, R.string.aU, status.totalEnergyUsed);

        getView().set(R.id.aW, R.string.aU, status.ignitionOffEnergyUsed);
        getView().set(R.id.aU, R.string.aG, getMilesFromMeters(status.ignitionOffMeter));
        getView().set(R.id.aT, R.string.au, getConsumptionInMilesPerKwh(status.ignitionOffAverageEnergyUsed));

        getView().set(R.id.cs, R.string.aU, status.trip1EnergyUsed);
        getView().set(R.id.cq, R.string.aG, getMilesFromMeters(status.tripMeter1));
        getView().set(R.id.cp, R.string.au, getConsumptionInMilesPerKwh(status.trip1AverageEnergyUsed));

        getView().set(R.id.cw, R.string.aU, status.trip2EnergyUsed);
        getView().set(R.id.cu, R.string.aG, getMilesFromMeters(status.tripMeter2));
        getView().set(R.id.ct, R.string.au, getConsumptionInMilesPerKwh(status.trip2AverageEnergyUsed));

        // The update time of the shown status goes to the navigation view, not the history view.
        getNavigationView().setUpdateTime(status.getPrettyUpdateTimestamp(getActivity()));
    }

    @Override
    public void onOperationSuccess(Operation.Type operationType) {
        // Base handling runs before this screen redraws its figures.
        super.onOperationSuccess(operationType);
        switch (operationType) {
            // The new status gives new figures and new savings.
            case GET_STATUS:
                refreshData();
                calculateSavings();
                break;
        }
    }
}
