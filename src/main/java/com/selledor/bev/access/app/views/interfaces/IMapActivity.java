package com.selledor.bev.access.app.views.interfaces;

import android.location.Location;

/**
 * The four codes are distinct and start at zero. A new code needs an unused value so activity
 * results stay apart.
 */
public interface IMapActivity {
    // activity return codes
    int ACTIVITY_SELECT_STATION = 0;
    int ACTIVITY_STATION_DETAILS = 1;
    int ACTIVITY_SELECT_POI = 2;
    int ACTIVITY_POI_DETAILS = 3;

    /**
     * Starts navigation to a station
     * @param stationId The id of the station to navigate to
     */
    void navigateToStation(String stationId);

    /**
     * Works like navigateToStation, but with the id of a point of interest.
     */
    void navigateToPoi(String poiId);

    /**
     * Opens the station details
     */
    void goStationDetails(long stationId);

    /**
     * Opens the POI details
     */
    void goPoiDetails(long poiId);

    /**
     * Opens the stations list
     */
    void goStationsList();

    /**
     * Warn the user that the GPS is disabled and open location settings
     */
    void showEnableGPSDialog(String message, String intentAction);

    void showEmptyPoiSearchResult();

    //
    // map relates methods
    //

    /**
     * Centers the map on the vehicle
     */
    void centerMapOnVehicle();

    /**
     * Specify the charge stations for displaying
     * @param stationsJson JSON array
     */
    void setChargeStations(String stationsJson);

    /**
     * Points arrive as one string, in the same way setChargeStations takes its JSON array.
     */
    void setPointsOfInterest(String pointsOfInterest);

    /**
     * Specify the position of the vehicle
     */
    void setVehicleLocation(double latitude, double longitude);

    /**
     * Specifies the client location
     */
    void setClientLocation(Location clientLocation);

    /**
     * Specifies the vehicle range in meters
     */
    void setVehicleRange(int rangeMeters);

    /**
     * Shows loading progress with a given text resource id
     */
    void showLoadingProgress(int resourceId);

    void hideLoadingProgress();

    boolean isStationsLayerShown();
}
