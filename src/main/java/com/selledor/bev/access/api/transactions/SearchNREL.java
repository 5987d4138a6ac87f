/*
 * Looks up charging stations near the vehicle's current position with a GET to the NREL
 * nearest-stations API, then reshapes the reply into a JSON list of points of interest. execute
 * builds the URI from the vehicle position and mRange and starts ExecuteGetTransactionTask. That
 * task's doInBackground stores the response or the IOException; its onPostExecute marks the
 * transaction terminated and calls transactionTerminated on the UI thread. The listener gets
 * success or an error kind chosen by status code. The caller then reads getResponseBody, which
 * parses the stations with Gson and rebuilds each one as a POI object, leaving out ChargePoint
 * stations.
 */
package com.selledor.bev.access.api.transactions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.Transaction;
import com.selledor.bev.access.api.interfaces.RequestSender;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.VehiclePosition;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.util.Utils;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.HeaderGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

public class SearchNREL implements Transaction {
	public static final String SERVICE_NREL_CHARGE_STATION = "CHARGE";

	@Inject
	protected HeaderGroup mHeaders;
	@Inject
	protected RequestSender mRestMethod;
	@Inject
	VehiclePosition.Manager mVpManager;
	@Inject
	VehicleStatus.Manager mVsManager;
	@Inject
	IPreferences mPreferences;
	@Inject 
	protected Context mContext;
	
	String mService;
	String mSearchTerm;
	/**
	 * The range is in kilometres. It stays NaN until setRange is called; setupRequestUri does not
	 * check it, and Math.round of NaN is 0, so the request then carries radius=0.
	 */
	double mRange = Double.NaN;
	/**
	 * Set once by execute; a second execute throws IllegalStateException.
	 */
	protected Boolean mExecuted = new Boolean(false);
	/**
	 * Set only in onPostExecute; getResponseBody refuses to run until it is true.
	 */
	protected Boolean mTerminated = new Boolean(false);
	protected HttpResponse mResponse;
	protected String mResponseString;
	protected IOException mError;
	protected URI mUri;

	/**
	 * parseNRELStations looks up its output key names here. For example, latitude becomes lat
	 * inside geoPosition and zip becomes postalcode inside address.
	 */
	private static Hashtable<String, String> nrelToPoiKeys = new Hashtable<String, String>();

	static {

		// NREL JSON KEy -> WC JSON Key

		nrelToPoiKeys.put("id", "id");
		nrelToPoiKeys.put("street_address", "formattedAddress");
		nrelToPoiKeys.put("city", "city");
		nrelToPoiKeys.put("distance", "distance");
		nrelToPoiKeys.put("zip", "postalcode");
		nrelToPoiKeys.put("station_phone", "value");
		nrelToPoiKeys.put("station_name", "name");
		nrelToPoiKeys.put("intersection_directions", "description");
		nrelToPoiKeys.put("latitude", "lat");
		nrelToPoiKeys.put("longitude", "lng");
	}

	/**
	 * The value is taken in kilometres; setupRequestUri divides it by 1.609344 to get the mile
	 * radius.
	 */
	public SearchNREL setRange(double rangeInKm) {
		mRange = rangeInKm;
		return this;
	}

	public SearchNREL setService(String service) {
		mService = service;
		return this;
	}

	@Override
	public void execute(TransactionListener callback) {
		if (isExecuted())
			throw new IllegalStateException(
					"This transaction has already been executed.");

		// mExecuted is set before the URI is built, so an object whose setupRequestUri threw still
		// counts as executed and will throw on any later execute.
		mExecuted = true;
		setupRequestUri();
		setupHeaders(mHeaders);

		// A null listener is replaced by IF9Transaction.DummyCallback, so transactionTerminated
		// always has a listener to call.
		if (callback == null)
			callback = new IF9Transaction.DummyCallback();

		// execute the task
		new ExecuteGetTransactionTask(mUri, mHeaders, callback).execute();
	}

	/**
	 * Reads the position from VehiclePosition.Manager and throws IllegalStateException when none
	 * is known. The result is stored in mUri for the task and for error logging.
	 */
	private void setupRequestUri() {

		VehiclePosition vehiclePosition = mVpManager.get();
		if (vehiclePosition == null)
			throw new IllegalStateException(
					"The position of the vehicle must be known before this operation can be executed");

		BigDecimal latitude = vehiclePosition.position.latitude;
		BigDecimal longitude = vehiclePosition.position.longitude;

		// %f gives six decimals with a decimal point, whatever the default locale. The radius is the
		// range in miles, as NREL reads it, rounded to a whole number, e.g. 12.6 gives 13.
		String url = String.format(Locale.US,
				"http://developer.nrel.gov/"
						+ "api/alt-fuel-stations/v1/nearest.json"
						+ "?api_key=YOUR_NREL_API_KEY"
						+ "&fuel_type=ELEC&limit=25&status=E"
						+ "&latitude=%f&longitude=%f&radius=%d",	latitude,longitude,(int) Math.round(mRange / 1.609344) );

		Log.d("dump NREL request: ", url);
		mUri = URI.create(url);
	}

	/**
	 * Adds no headers; a protected hook that leaves mHeaders as injected.
	 */
	protected void setupHeaders(HeaderGroup headers) {
		// nothing to do here
	}

	/* *******************************************************
	 * METHOD GETRESPONSEBODY - PARSE NREL RESPONSE
	 * ******************************************************
	 * @see com.selledor.bev.access.api.interfaces.Transaction#getResponseBody()
	 */
	@Override
	public String getResponseBody() {
		// Requires a terminated transaction with a response, or it throws IllegalStateException.
		// Returns the converted POI JSON, not the raw NREL text, and an empty string when there is
		// no entity or the reply has no fuel_stations.
		String strNREL = "";

		if (!isTerminated())
			throw new IllegalStateException(
					"Cannot retrieve response body if the transaction has not yet terminated!");

		if (mResponse == null)
			throw new IllegalStateException(
					"Cannot retrieve response body if the transaction terminated with an error!");

		// A string already stored by doInBackground is parsed directly. Otherwise the entity is
		// read here and cached in mResponseString. Each call parses again.
		if (mResponseString != null) {
			strNREL = parseNRELStations(mResponseString);
			return strNREL;
		}

		HttpEntity responseEntity = mResponse.getEntity();

		if (responseEntity == null)
			return "";

		try {
			mResponseString = Utils.streamlineHttpEntity(responseEntity);
			strNREL = parseNRELStations(mResponseString);
		} catch (IOException e) {
			// A read failure is only logged, and the empty string is returned.
			Ln.e(e, "Error while parsing HTTP response to URI: %s", mUri.toString());
		}

		return strNREL;
	}

	@Override
	public boolean isExecuted() {
		return mExecuted;
	}

	@Override
	public boolean isTerminated() {
		return mTerminated;
	}

	// internal call back methods from AsyncTask

	protected class ExecuteGetTransactionTask extends
			AsyncTask<Void, Void, Void> {
		/**
		 * These fields shadow the outer mUri and mHeaders and hold the values execute passed in.
		 * The results are still written to the outer mResponse, mResponseString and mError.
		 */
		private final URI mUri;
		private final HeaderGroup mHeaders;
		private final TransactionListener mCallback;

		public ExecuteGetTransactionTask(final URI uri,
				final HeaderGroup headers, final TransactionListener callback){
			mUri = uri;
			mHeaders = headers;
			mCallback = callback;
		}

		/**
		 * Runs off the UI thread. On an IOException mResponse stays null, and that null is what
		 * sends transactionTerminated to handleTransactionError.
		 */
		@Override
		protected Void doInBackground(Void... v) {

			try {
				mResponse = mRestMethod.get(mUri, mHeaders);
				mResponseString = Utils.debug(mUri, mHeaders, null, mResponse);
			} catch (IOException e) {
				mError = e;
				Ln.d(e, "Error while sending an NREL GET request.");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// The flag is set before the listener is called, so a listener may call
			// getResponseBody from inside its callback.
			synchronized (mTerminated) {
				mTerminated = true;
			}

			transactionTerminated(mCallback);
		}

	}

	// method called by the execute task to fetch the results
	protected void transactionTerminated(TransactionListener callback) {

		if (mResponse != null) {
			Ln.d("NREL response code is: "
					+ mResponse.getStatusLine().getStatusCode());

			// 200 is success; 400, 403, 404 and 500 map to their own errors; anything else,
			// including 401, is UNKNOWN_ERROR.
			switch (mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;

			case HttpStatus.SC_BAD_REQUEST:
				callback.onTransactionError(this,
						TransactionError.INVALID_PARAMETERS);
				break;
			case HttpStatus.SC_FORBIDDEN:
				callback.onTransactionError(this,
						TransactionError.NOT_AUTHORIZED);
				break;
			case HttpStatus.SC_NOT_FOUND:
				callback.onTransactionError(this,
						TransactionError.UNKNOWN_VEHICLE);
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				callback.onTransactionError(this, TransactionError.SERVER_ERROR);

				break;
			default:
				callback.onTransactionError(this, TransactionError.UNKNOWN_ERROR);
				break;
			}
		} else {
			handleTransactionError(callback);
		}
	}
	
	/**
	 * Gson fills NRELList from the raw reply. Each station whose ev_network contains "chargepoint"
	 * in any case is skipped; for example, "ChargePoint Network" is dropped and a null network is
	 * kept. Each kept station becomes an object with geoPosition, address, category, id, name,
	 * description and a poiAttributes.attribute array of four name/type/value entries. All of them
	 * are wrapped as {"pois": [...]}. A null station list returns "", and a JSONException is
	 * printed and also returns "", discarding the stations already built.
	 */
	private static String parseNRELStations(String NRELRaw) {
		String NRELString = "";
		
		Gson gson = new Gson();
		NRELList stations = gson.fromJson(NRELRaw, NRELList.class);
		
		if (stations.fuel_stations != null) {
			// make a structured WC JSON string
			try {
				JSONArray npois = new JSONArray();

				for (NRELStation station : stations.fuel_stations) {
					
					Log.d("parseNRELStations", "dump station: "
							+  station.station_name);
					Log.d("parseNRELStations", "dump network: "
							+  station.ev_network);

					// skip ChargePoint stations
					if (station.ev_network != null && station.ev_network.toLowerCase().contains("chargepoint"))
						continue;
					
					JSONObject stat = new JSONObject();

					JSONObject geo = new JSONObject();
					// The coordinates are the float fields Gson read, stored under lat and lng.
					geo.put(nrelToPoiKeys.get("latitude"), station.latitude);
					geo.put(nrelToPoiKeys.get("longitude"), station.longitude);
					stat.put("geoPosition", geo);

					JSONObject addr = new JSONObject();
					addr.put(nrelToPoiKeys.get("street_address"), station.street_address);
					addr.put(nrelToPoiKeys.get("city"), station.city);
					addr.put(nrelToPoiKeys.get("zip"), station.zip);

					stat.put("address", addr);
					stat.put("category", "NREL Charging Station");

					stat.put(nrelToPoiKeys.get("id"), station.id);
					stat.put(nrelToPoiKeys.get("station_name"),
							station.station_name);
					stat.put(nrelToPoiKeys.get("intersection_directions"),
							station.intersection_directions);

					JSONObject poiattr = new JSONObject();

					JSONArray attrarray = new JSONArray();
					// Values are strings. A null phone leaves the value out, and missing port counts
					// read as 0.
					attrarray.put(poiAttribute("PHONE", "PHONE", station.station_phone));
					attrarray.put(poiAttribute("TOTAL_LEVEL1", "PORTS_TOTAL_LEVEL_1",
							String.valueOf(station.ev_level1_evse_num)));
					attrarray.put(poiAttribute("TOTAL_LEVEL2", "PORTS_TOTAL_LEVEL_2",
							String.valueOf(station.ev_level2_evse_num)));
					// The distance comes from the reply; a missing one is the default 0.0 and is
					// written as "0.0".
					attrarray.put(poiAttribute("distance", "DISTANCE",
							String.valueOf(station.distance)));

					poiattr.put("attribute", attrarray);

					stat.put("poiAttributes", poiattr);

					npois.put(stat);

				}

				// If every station was skipped, the result is {"pois":[]} rather than an empty
				// string.
				JSONObject poilist = new JSONObject();
				poilist.put("pois", npois);

				NRELString = poilist.toString();

				Ln.d("parseNRELStations - WC formated NREL: " + NRELString);
			

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			Ln.d("parseNREL - no stations");
		
		return NRELString;
	}

	/**
	 * Builds one {name, type, value} entry; the type strings are what the output format expects,
	 * such as PORTS_TOTAL_LEVEL_1.
	 */
	private static JSONObject poiAttribute(String name, String type, String value)
			throws JSONException {
		JSONObject attribute = new JSONObject();
		attribute.put("name", name);
		attribute.put("type", type);
		attribute.put("value", value);
		return attribute;
	}

	/**
	 * ClientProtocolException gives HTTP_ERROR and SSLException gives SSL_ERROR. Any other error,
	 * including a null mError, fails both instanceof tests and gives NETWORK_ERROR.
	 */
	protected void handleTransactionError(TransactionListener callback) {
		// attempt to identify the issue

		if (mError instanceof ClientProtocolException) {
			// we treat all HTTP errors together, without differentiating
			// between them
			callback.onTransactionError(this, TransactionError.HTTP_ERROR);
		} else if (mError instanceof SSLException) {
			callback.onTransactionError(this, TransactionError.SSL_ERROR);
		} else {
			callback.onTransactionError(this, TransactionError.NETWORK_ERROR);
		}
	}

	
	// Gson models of the NREL response
	
	public class NRELStation{
		/**
		 * Field names match the NREL JSON keys, because Gson binds by name; numbers absent from
		 * the reply keep their defaults of 0.
		 */
		String city;
		String groups_with_access_code;
		int ev_level1_evse_num;
		int ev_level2_evse_num;
		int id;
		int ev_dc_fast_num;
		String station_name;
		String street_address;
		String zip;
		float latitude;
		float longitude;
		String ev_network;
		double distance;
		String station_phone;
		String intersection_directions;
		
	}
	
	/**
	 * Top-level shape of the reply; fuel_stations is null when the key is absent, which
	 * parseNRELStations turns into "".
	 */
	static class NRELList {

	    public List<NRELStation> fuel_stations;
	    
	} 
	
}
