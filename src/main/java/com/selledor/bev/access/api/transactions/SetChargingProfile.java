/*
 * Sends a charging profile to the vehicle currently selected in preferences as a POST request,
 * then reports the outcome to a listener. setChargingProfile must be called before the request
 * body is built, or building fails. The request uses a service-specific Content-Type and a body
 * holding the profile's JSON under "chargingProfile". When the request ends, transactionTerminated
 * maps the HTTP status to success or to a TransactionError.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.ChargingProfile;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sets the charging profile of the selected vehicle.
 *
 */
public class SetChargingProfile extends IF9PostTransaction {
    /**
     * Profile to send. It is null until setChargingProfile is called and is read only when the
     * body is built.
     */
    private ChargingProfile mChargingProfile;

    /**
     * Package protected constructor; instances are created by the factory.
     */
    SetChargingProfile() {
        super();
    }

    /**
     * Sets the charging profile that will be used
     * @param chargingProfile Charging profile to send
     */
    public void setChargingProfile(ChargingProfile chargingProfile)
    {
        mChargingProfile = chargingProfile;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected String getPath() {
        String vin = mPreferences.getSelectedVehicle();
        // Example: a selected vehicle V1 gives vehicles/V1/chargingProfile.
        return "vehicles/" + vin + "/chargingProfile";
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean isAuthorizationTransaction() {
        return false;
    }

    /** @inheritDoc */
    @Override
    protected void setupHeaders(HeaderGroup headers)
    {
        super.setupHeaders(headers);
        // Swaps the first inherited Content-Type for the profile-update media type, so the request
        // does not carry both.
        headers.removeHeader(headers.getFirstHeader("Content-Type"));
        headers.addHeader(new BasicHeader("Content-Type",
                "application/vnd.wirelesscar.ngtp.if9.UpdateChargingProfileServiceConfiguration-v2+json"));
    }

    /** @inheritDoc */
    @Override
    protected void setupRequestBody(JSONObject requestBody)
    {
        super.setupRequestBody(requestBody);

        // Rejects the build with IllegalStateException when no profile was set.
        if(mChargingProfile == null) {
            throw new IllegalStateException("Charging profile must be set "
                    + "on transaction");
        }

        // The profile's JSON text is parsed into an object and stored directly under
        // "chargingProfile", not inside an array. A parse failure is passed to the inherited JSON
        // handler.
        try {
            // convert charging profile to JSON
            JSONObject chargingProfile = new JSONObject(mChargingProfile.toJson());

            requestBody.put("chargingProfile", chargingProfile);
        }
        catch(JSONException e) {
            handleJSONException(e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void transactionTerminated(TransactionListener callback)
    {
        // Any of 200, 202 or 204 is success. 403 uses the inherited forbidden handling, 404
        // reports an unknown vehicle, 500 a server error and any other code an unknown error. A
        // missing response falls back to the inherited error handling.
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
