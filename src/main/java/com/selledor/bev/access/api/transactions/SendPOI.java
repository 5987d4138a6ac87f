/*
 * Sends one point of interest to the vehicle currently selected in preferences as a POST request,
 * then reports the HTTP outcome to a listener. setPoi must be called before the request body is
 * built. The path and headers depend only on the selected vehicle. transactionTerminated turns the
 * response status into a success callback or a TransactionError.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.POI;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends a Point Of Interest (POI) to the selected vehicle.
 *
 */
public class SendPOI extends IF9PostTransaction {
    /**
     * Set by setPoi and read only in setupRequestBody, so it may stay null until the body is
     * built.
     */
    private POI mPoi;

    /**
     * Package protected constructor; instances are created by the factory.
     */
    SendPOI()
    {
        super();
    }

    /**
     * Defines the POI that is to be sent.
     * @param poi Point Of Interest to send
     */
    public void setPoi(POI poi)
    {
        mPoi = poi;
    }

    /** @inheritDoc */
    @Override
    protected String getPath() {
        String vin = mPreferences.getSelectedVehicle();
        // Example: a selected vehicle V1 gives the relative path vehicles/V1/pois.
        return "vehicles/" + vin + "/pois";
    }

    /** @inheritDoc */
    @Override
    protected boolean isAuthorizationTransaction() {
        return false;
    }

    /** @inheritDoc */
    @Override
    protected void setupHeaders(HeaderGroup headers)
    {
        // The inherited headers are set first. The first Content-Type among them is then removed
        // and replaced with this service-specific media type, so the new value is not sent beside
        // an earlier one.
        super.setupHeaders(headers);

        // update content type
        headers.removeHeader(headers.getFirstHeader("Content-Type"));
        headers.addHeader(new BasicHeader("Content-Type",
                "application/vnd.wirelesscar.ngtp.if9.SendPoiServiceConfiguration-v2+json"));
    }

    /** @inheritDoc */
    @Override
    protected void setupRequestBody(JSONObject requestBody)
    {
        super.setupRequestBody(requestBody);

        // Fails fast with IllegalStateException when setPoi was not called, before any JSON is
        // built.
        if(mPoi == null) {
            throw new IllegalStateException("POI must be set on transaction");
        }

        // The POI's JSON text is parsed and wrapped in a one-element array under "pois", next to
        // whatever the superclass put in the body. A JSONException goes to the inherited handler
        // instead of propagating.
        try {
            // convert POI to JSON
            JSONObject poi = new JSONObject(mPoi.toJson());
            // put into request json
            requestBody.put("pois", new JSONArray().put(poi));
        } catch (JSONException e) {
            handleJSONException(e);
        }
    }

    /** @inheritDoc */
    @Override
    protected void transactionTerminated(TransactionListener callback)
    {
        // With no response object, the inherited generic error handling runs. Otherwise 200, 202
        // and 204 all count as success, 403 goes to the inherited forbidden handling, 404 means an
        // unknown vehicle and 500 a server error.
        if (mResponse != null) {
            switch (mResponse.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_ACCEPTED:
                case HttpStatus.SC_NO_CONTENT:
                    callback.onTransactionSuccessful(this);
                    break;
                case HttpStatus.SC_FORBIDDEN:
                    handle403TransactionError(callback);
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    callback.onTransactionError(this, TransactionError.UNKNOWN_VEHICLE);
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    callback.onTransactionError(this, TransactionError.SERVER_ERROR);
                    break;
                default:
                    callback.onTransactionError(this, TransactionError.UNKNOWN_ERROR);
            }
        } else {
            handleTransactionError(callback);
        }
    }
}
