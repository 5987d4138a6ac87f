package com.selledor.bev.access.app.views.interfaces;

/**
 * Each setter fills one tile. The set method takes a view id and a string resource id for the
 * summary, and the formatArgs fill that resource's placeholders.
 */
public interface IHistoryActivity {
    /**
     * Sets the consumption rate tile
     *
     * @param electricityPrice Electricity price
     * @param gasPrice         Gas price
     */
    void setRates(float electricityPrice, float gasPrice);

    /**
     *
     * Sets the savings
     *
     * @param total  The savings over the whole odometer
     * @param latest The savings since the last ignition off
     * @param tripA  The savings on trip 1
     * @param tripB  The savings on trip 2
     */
    void setSavings(double total, double latest, double tripA, double tripB);

    /**
     * Sets a value on a tile
     *
     * @param valueResourceId the value view
     * @param summary the string resource for the value paragraph
     * @param formatArgs the summary format arguments
     */
    void set(int valueResourceId, int summary, Object... formatArgs);
}
