package com.selledor.bev.access.app.views.interfaces;

/**
 * Each setter fills one tile. The set method takes a view id and a string resource id for the
 * summary, and the formatArgs fill that resource's placeholders.
 */
public interface IHistoryActivity {
    /**
     * Sets the consumption rate tile
     *
     * @param fuelRate  Fuel rate
     * @param powerRate Power rate
     */
    void setRates(float fuelRate, float powerRate);

    /**
     *
     * Sets the last charge savings
     *
     * @param cost      The cost saved
     * @param power     The power saved
     * @param fuel      The fuel saved
     * @param carbonDioxide The carbon dioxide saved
     */
    void setSavings(double cost, double power, double fuel, double carbonDioxide);

    /**
     * Sets a value on a tile
     *
     * @param valueResourceId the value view
     * @param summary the string resource for the value paragraph
     * @param formatArgs the summary format arguments
     */
    void set(int valueResourceId, int summary, Object... formatArgs);
}
