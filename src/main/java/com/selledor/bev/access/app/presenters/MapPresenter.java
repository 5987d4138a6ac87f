/*
 * Drives a map screen by sequencing requests through its State field. Client location fixes arrive
 * through a broadcast receiver, then the vehicle position, then charge stations, with optional POI
 * searches pushed to the IMapActivity view. Service results come back through onOperationSuccess
 * and onOperationError, which advance the state, update the view or show dialogs. A station-list
 * request made early is recorded in a flag and completed when stations arrive. The receiver and
 * location updates are started on resume and stopped on pause, and creation checks GPS and WiFi
 * settings.
 */
package com.selledor.bev.access.app.presenters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.FiatBevApplication;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.VehiclePosition;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.views.PoiDetailsActivity;
import com.selledor.bev.access.app.views.StationDetailsActivity;
import com.selledor.bev.access.app.views.interfaces.IMapActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;
import com.novoda.location.exception.NoProviderAvailable;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public class MapPresenter extends NavigationPresenter<IMapActivity> {

	/**
	 * Set when the user asks for the station list. While true, the request methods show progress
	 * and onChargeStationsReceived opens the list; actuallyGoToStationList and
	 * goStationListCanceled clear it.
	 */
	boolean mStationListRequested;
	@Inject
	POI.Manager mPoiManager;
	@Inject
	VehiclePosition.Manager mPositionManager;

	/**
	 * Set when searchPoi is called before a vehicle position exists; onStatusAndPositionReceived
	 * then runs the deferred search with mLastSearchedPoiTerm.
	 */
	private boolean mPoiSearchRequested;
	private String mLastSearchedPoiTerm;
	/**
	 * Reset by each searchPoi call; when true, onPoiReceived drops the results.
	 */
	private boolean mPoiSearchCancelled;

	/**
	 * Assigned only by the receiver, requestVehicleLocation, requestChargeStationsList and
	 * onChargeStationsReceived.
	 */
	State mState = State.INITIAL;

	enum State {
		INITIAL, CLIENT_LOCATED, LOCATING_VEHICLE, VEHICLE_LOCATED, RECEIVING_STATIONS, STATIONS_RECEIVED
	}

	/**
	 * Every fix updates the client marker, but the state leaves INITIAL only on the first one;
	 * later fixes never move it back.
	 */
	public BroadcastReceiver freshLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Location clientLocation = mLocator.getLocation();
			getView().setClientLocation(clientLocation);

			if (mState == State.INITIAL) {
				mState = State.CLIENT_LOCATED;
			}
		}
	};

	private void actuallyGoToStationList() {
		Ln.d("Going to stations list");
		// Cleared before navigating so a later station result doesn't open the list again.
		mStationListRequested = false;

		getView().goStationsList();
	}

	public void cancelPoiSearch() {
		// The running search is not stopped; only its result is ignored in onPoiReceived.
		mPoiSearchCancelled = true;
	}

	public void goPoiDetails(String poiId) {
		// GET THE POI OBJECT FROM IF9 ID
		try {
			// The argument is an If9 id, but the view is given the local POI id; if no POI
			// matches, the trace is printed and nothing opens.
			POI searchedPoi = mPoiManager.findByIf9Id(poiId);
			getView().goPoiDetails(searchedPoi.getId());
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goStationDetails(String stationId) {
		try {
			POI searchedPoi = mPoiManager.findByIf9Id(stationId);
			getView().goStationDetails(searchedPoi.getId());
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goStationListCanceled() {
		mStationListRequested = false;
	}

	public void goStationsList() {
		mStationListRequested = true;

		// Each state starts the next missing step. For example, in CLIENT_LOCATED the vehicle
		// position is requested, the state becomes LOCATING_VEHICLE and progress shows; the list
		// then opens from onChargeStationsReceived because the flag is still set. Other unlisted
		// states only record the flag.
		switch (mState) {
		case CLIENT_LOCATED:
			requestVehicleLocation();
			break;
		case VEHICLE_LOCATED:
			requestChargeStationsList();
			break;
		case STATIONS_RECEIVED:
			actuallyGoToStationList();
			break;
		default:
			break;
		}
	}

	void initialize(@Observes OnCreateEvent event) {		
		// Drops stored charge stations so the map starts without any until a new search fills
		// them.
		mPoiManager.clear(POI.Type.CHARGE_STATION);

		final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		//GPS controllato tramite il Location Manager
		final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		//WiFi controllato tramite il Connectivity Manager
		final boolean wifiEnabled = (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable());

		final boolean isMobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		final boolean isWifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		// The settings prompt appears only when mobile or WiFi data is connected or connecting,
		// and only if GPS is off or WiFi is unavailable.
		if (isMobileConn || isWifiConn) {
			if (!gpsEnabled || !wifiEnabled) {

				String actionToPerform;
				String messageToPerform;

				// Both off: R.string.am is formatted with both names joined by ", " and the
				// location settings action is offered. Only WiFi off: the WiFi settings action is
				// offered instead.
				if (!gpsEnabled && !wifiEnabled)
				{
					messageToPerform = getActivity().getString(R.string.am, getActivity().getString(R.string.an) + ", " + getActivity().getString(R.string.ao));
					actionToPerform = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
				}
				else
				{
					if (!gpsEnabled) 
					{
						messageToPerform = getActivity().getString(R.string.am, getActivity().getString(R.string.an));
						actionToPerform = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
					}	
					else
					{
						messageToPerform = getActivity().getString(R.string.am, getActivity().getString(R.string.ao));
						actionToPerform = Settings.ACTION_WIFI_SETTINGS;
					}
				}

				getView().showEnableGPSDialog(messageToPerform, actionToPerform);
			}
		}

	}

	public void onMapLoaded() {
		// Covers the case where status and position both arrived before the map was ready, so the
		// first update is not lost.
		if ((mPositionManager.get() != null) && (mStatusManager.get() != null)) {
			onStatusAndPositionReceived();
		}
	}

	private void mapRouteToPoi(long poiId) {
		Ln.d("Mapping route to poi: %d", poiId);
		try {
			POI poi = mPoiManager.find(poiId);
			getView().navigateToPoi(poi.id);
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void mapRouteToStation(long stationId) {
		Ln.d("Mapping route to station: %d", stationId);
		try {
			POI poi = mPoiManager.find(stationId);
			getView().navigateToStation(poi.id);
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(@Observes OnActivityResultEvent event) {
		int requestCode = event.getRequestCode();
		int resultCode = event.getResultCode();

		// Cancelled results are ignored. Any other result reads the id from the returned Intent's
		// extras.
		if (resultCode != Activity.RESULT_CANCELED) {
			if ((requestCode == IMapActivity.ACTIVITY_SELECT_STATION)
					|| (requestCode == IMapActivity.ACTIVITY_STATION_DETAILS)) {
				long stationId = event.getData().getExtras().getLong(StationDetailsActivity.BUNDLE_STATION_ID);

				// Other result codes for these requests do nothing.
				if (resultCode == StationDetailsActivity.RESULT_MAP_ROUTE) {
					mapRouteToStation(stationId);
				} else if (resultCode == StationDetailsActivity.RESULT_SEND_TO_CAR) {
					sendStationToCar(stationId);
				}
			}

			if ((requestCode == IMapActivity.ACTIVITY_SELECT_POI)
					|| (requestCode == IMapActivity.ACTIVITY_POI_DETAILS)) {
				long poiId = event.getData().getExtras().getLong(PoiDetailsActivity.BUNDLE_POI_ID);

				if (resultCode == PoiDetailsActivity.RESULT_MAP_ROUTE) {
					mapRouteToPoi(poiId);
				} else if (resultCode == PoiDetailsActivity.RESULT_SEND_TO_CAR) {
					sendPoiToCar(poiId);
				}
			}
		}
	}

	private void onChargeStationsReceived() {
		Ln.d("onChargeStationsReceived()");
		// The vehicle position is used as the origin for the station distances before the stations
		// are handed to the view as JSON.
		VehiclePosition vehiclePosition = mPositionManager.get();
		mPoiManager.updateDistances(
				vehiclePosition.position.getLatitudeDoubleValue(),
				vehiclePosition.position.getLongitudeDoubleValue());
		getView().setChargeStations(mPoiManager.allJson(POI.Type.CHARGE_STATION));

		mState = State.STATIONS_RECEIVED;

		// Progress was shown by the request methods only while the flag was set, so it is hidden
		// under the same condition.
		if (mStationListRequested) {
			getView().hideLoadingProgress();

			actuallyGoToStationList();
		}
	}

	@Override
	public void onOperationError(Operation.Type operationType, TransactionError error) {
		super.onOperationError(operationType, error);

		String errorMsg = Utils.getErrorMessageFor(getActivity(), error);
		switch (operationType) {
		case GET_POSITION:
			// A GET_POSITION error with NO_CONTENT is silent. A charge-station search failure
			// shows a fixed message rather than errorMsg.
			if (error != TransactionError.NO_CONTENT) {
				getNavigationView().showOperationErrorDialog(operationType, R.string.bk, errorMsg);
			}
			break;
		case SEARCH_CHARGE_STATIONS:
			getNavigationView().showErrorDialog(getActivity().getString(R.string.aX));
			break;
		case SEARCH_POI:
			getNavigationView().showOperationErrorDialog(operationType, R.string.bg, errorMsg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onOperationSuccess(Operation.Type operationType) {
		super.onOperationSuccess(operationType);

		switch (operationType) {
		case GET_STATUS:
		case GET_POSITION:
			// we have both status and position, it may be possible to show the
			// first update
			if ((mPositionManager.get() != null) && (mStatusManager.get() != null)) {
				onStatusAndPositionReceived();
			}
			break;
		case SEARCH_CHARGE_STATIONS:
		case SEARCH_NREL_CHARGE_STATIONS:
			onChargeStationsReceived();
			break;
		case SEARCH_POI:
			onPoiReceived();
			break;
		default:
			break;
		}
	}

	private void onPoiReceived() {
		// Results stay in the manager after a cancellation; they are just not shown.
		if (mPoiSearchCancelled) {
			return;
		}

		VehiclePosition vehiclePosition = mPositionManager.get();
		mPoiManager.updateDistances(
				vehiclePosition.position.getLatitudeDoubleValue(),
				vehiclePosition.position.getLongitudeDoubleValue());
		if (mPoiManager.empty(POI.Type.POI)) {
			// Passing null clears any POI markers left from the previous search.
			getView().showEmptyPoiSearchResult();
			getView().setPointsOfInterest(null);
		} else {
			String poiJson = mPoiManager.allJson(POI.Type.POI);
			getView().setPointsOfInterest(poiJson);
		}
	}

	void onStatusAndPositionReceived() {
		// The order matters: show the vehicle data, request stations, run any search deferred for
		// lack of a position, then center the map.
		updateShownVehicleData();

		requestChargeStationsList();

		if (mPoiSearchRequested) {
			mPoiSearchRequested = false;
			searchPoi(mLastSearchedPoiTerm);
		}

		getView().centerMapOnVehicle();
	}

	/**
	 * Replays the request for the failed operation; a POI search reuses the last term.
	 */
	public void redoOperation(Operation.Type operationType, boolean ignoreSleepTime) {
		switch (operationType) {
		case GET_POSITION:
			requestVehicleLocation();
			break;
		case SEARCH_CHARGE_STATIONS:
			requestChargeStationsList();
			break;
		case SEARCH_POI:
			searchPoi(mLastSearchedPoiTerm);
			break;
		default:
			break;
		}
	}

	private void requestChargeStationsList() {
		mService.searchChargeStations();
		// The state is set after the request is sent, so goStationsList won't request again while
		// the stations are pending.
		mState = State.RECEIVING_STATIONS;

		if (mStationListRequested) {
			getView().showLoadingProgress(R.string.cb);
		}
	}

	private void requestVehicleLocation() {
		mService.getVehiclePosition(mLocator.getLocation());
		mState = State.LOCATING_VEHICLE;

		if (mStationListRequested) {
			getView().showLoadingProgress(R.string.bQ);
		}
	}

	public void searchPoi(final String term) {
		mLastSearchedPoiTerm = term;
		mPoiSearchCancelled = false;

		VehiclePosition vehiclePosition = mPositionManager.get();
		// Without a position the search is deferred; repeated calls before then keep only the last
		// term.
		if (vehiclePosition != null) {
			mService.searchPoi(term);
		} else {
			mPoiSearchRequested = true;
		}
	}

	public void sendPoiToCar(long poiId) {
		// Only logs the id; nothing is sent.
		Ln.d("Sending to car poi: %d", poiId);
	}

	private void sendStationToCar(long stationId) {
		Ln.d("Sending to car station: %d", stationId);
	}

	void startLocator(@Observes OnResumeEvent event) {

		// The receiver is registered before updates start so no early fix is missed. It stays
		// registered if no provider is available, which keeps it paired with the unregister in
		// stopLocator.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FiatBevApplication.LOCATION_UPDATE_ACTION);
		getActivity().registerReceiver(freshLocationReceiver, intentFilter);

		try {
			mLocator.startLocationUpdates();
		} catch (NoProviderAvailable e) {
			Ln.w(e, "Could not find a location provider");

			getNavigationView().showErrorDialog(getActivity().getString(R.string.aY));
		}

	}

	void stopLocator(@Observes OnPauseEvent event) {
		getActivity().unregisterReceiver(freshLocationReceiver);
		mLocator.stopLocationUpdates();
	}

	private void updateShownVehicleData() {
		// Callers reach this only after a position exists, but the status may still be null, in
		// which case the range and update time are left unchanged.
		VehiclePosition vehiclePosition = mPositionManager.get();
		getView().setVehicleLocation(
				vehiclePosition.position.getLatitudeDoubleValue(),
				vehiclePosition.position.getLongitudeDoubleValue());

		VehicleStatus status = mStatusManager.get();
		if (status != null) {
			getView().setVehicleRange(status.getDistanceToEmptyBatteryInKm());
			getNavigationView().setUpdateTime(status.getPrettyUpdateTimestamp(getActivity()));
		}
	}

}
