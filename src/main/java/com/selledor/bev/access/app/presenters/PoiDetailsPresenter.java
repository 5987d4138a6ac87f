/*
 * Drives the details screen for one point of interest. It sends the POI through the bound API
 * service, places a phone call to it, and fetches extra attributes when no phone number is stored.
 * getOrPreloadPhoneNumber sets the current POI, which the phone lookup, the attribute request and
 * the merge all read. When no PHONE attribute exists, it requests attributes at once, or raises a
 * flag so onServiceBound sends the request once the service connects. A successful
 * GET_POI_ATTRIBUTES result is appended to the POI, saved, and the phone number is passed to the
 * view.
 */
package com.selledor.bev.access.app.presenters;

import android.content.Intent;
import android.net.Uri;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.POI;
import com.selledor.bev.access.app.models.PoiAttribute;
import com.selledor.bev.access.app.models.PoiAttributes;
import com.selledor.bev.access.app.models.PoiExtendedAttributes;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.views.interfaces.IPoiDetailsActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.util.Ln;

public class PoiDetailsPresenter extends OperationPresenter<IPoiDetailsActivity> {
    /**
     * Set only by getOrPreloadPhoneNumber and dereferenced without a null check by getPhoneNumber,
     * callPoi and processAdditionalAttributes, so that call must come first.
     */
    private POI mPoi;

    /**
     * Holds the attributes produced by the GET_POI_ATTRIBUTES operation; only
     * processAdditionalAttributes reads it.
     */
    @Inject
    PoiExtendedAttributes.Manager mPoiAttributesManager;

    /**
     * Raised when attributes are asked for before the API service connects. onServiceBound clears
     * it and sends a single request, however many times it was raised.
     */
    private boolean mRequestAttributesOnBind = false;

    public void sendPoi(String pinCode, boolean pinEntered, POI poi) {
        // mService is used directly here, so the API service must already be bound; the outcome
        // arrives later through the callbacks below.
        mService.sendPoi(pinCode, pinEntered, poi);

        // The wake-up progress is shown only before the PIN is entered.
        if (!pinEntered) {
            getOperationView().showWakeupProgress();
        }
    }

    @Override
    public void onOperationSuccess(Operation.Type operationType) {
        super.onOperationSuccess(operationType);

        // Only SEND_POI and GET_POI_ATTRIBUTES react here; other types get only the superclass
        // handling.
        switch (operationType) {
        case SEND_POI:
            getNavigationView().showNotificationDialog(getActivity().getString(R.string.dC));
            break;
        case GET_POI_ATTRIBUTES:
            // Merges the fetched attributes into mPoi and pushes the resulting phone number to the
            // view.
            processAdditionalAttributes();
            break;
        default:
            break;
        }
    }

    @Override
    public void onServiceRunning(Operation.Type operationType) {
        super.onServiceRunning(operationType);

        switch (operationType) {
        case SEND_POI:
            getNavigationView().showNotificationDialog(getActivity().getString(R.string.cA));
            break;
        default:
            break;
        }
    }

    @Override
    public void onOperationError(Operation.Type operationType, TransactionError error) {
        super.onOperationError(operationType, error);

        switch (operationType) {
        case SEND_POI:
            getNavigationView().showOperationErrorDialog(operationType, R.string.bh, Utils.getErrorMessageFor(getActivity(), error));
            break;
        case GET_POI_ATTRIBUTES:
            getNavigationView().showOperationErrorDialog(operationType, R.string.bd, Utils.getErrorMessageFor(getActivity(), error));
            // A failed lookup leaves the view with a null number, the same value
            // processAdditionalAttributes would give when no PHONE attribute arrives.
            getView().setPhoneNumber(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onServiceSuccess(Operation.Type type) {
        super.onServiceSuccess(type);

        switch (type) {
        case SEND_POI:
            getNavigationView().showNotificationDialog(getActivity().getString(R.string.cN));
            break;

        default:
            break;
        }
    }

    @Override
    public void onServiceFailure(Operation.Type type, String message) {
        super.onServiceFailure(type, message);

        switch (type) {
        case SEND_POI:
            getNavigationView().showOperationErrorDialog(type, R.string.cO, message);
            break;
        default:
            break;
        }
    }

    public void callPoi() {
        String phoneNumber = getPhoneNumber();

        // A null number only logs a warning. Callers should first get a non-null number from
        // getOrPreloadPhoneNumber, or through the view's setPhoneNumber.
        if (phoneNumber != null) {
            performCall(phoneNumber);
        } else {
            Ln.w("Phone number is null, yet callPoi() has been invoked");
        }

    }

    private void performCall(String phoneNumber) {
        Ln.d("Calling number %s...", phoneNumber);

        // ACTION_CALL dials at once instead of opening the dialer, and Android requires the
        // CALL_PHONE permission for it; "555" becomes the URI "tel:555".
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + phoneNumber));
        getActivity().startActivity(call);
    }

    private void requestAdditionalAttributes() {
        // Sends the request now, or defers it to onServiceBound.
        if (isServiceBound()) {
            mService.getPoiAttributes(mPoi);
        } else {
            mRequestAttributesOnBind = true;
        }
    }

    @Override
    void onServiceBound() {
        super.onServiceBound();

        if (mRequestAttributesOnBind) {
            // The flag is cleared before the request, so a later rebind after a disconnect does
            // not send it again.
            mRequestAttributesOnBind = false;
            mService.getPoiAttributes(mPoi);
        }
    }

    private String getPhoneNumber() {
        PoiAttributes attributes = mPoi.poiAttributes;

        if (attributes == null || attributes.attribute == null) {
            return null;
        }

        // Case-sensitive linear scan that returns the first attribute named exactly "PHONE": for
        // [ADDRESS, PHONE=123] it returns "123". It returns null when there is no list or no
        // match.
        for (PoiAttribute attr : attributes.attribute) {
            if ("PHONE".equals(attr.name)) {
                return attr.value;
            }
        }

        return null;
    }

    /**
     * Get or preload the phone number for the POI.
     * @param poi the POI whose phone number is wanted
     * @return The POI phone number or null if not found, and a call has been
     *         made to request the POI attributes.
     */
    public String getOrPreloadPhoneNumber(POI poi) {
        // Replaces the current POI, so an attribute result still pending is merged into this POI
        // rather than the previous one.
        mPoi = poi;

        String phoneNumber = getPhoneNumber();

        // The fetched number is not returned here; it reaches the view later through
        // processAdditionalAttributes.
        if (phoneNumber == null) {
            Ln.d("Number for POI %s not found, asking for it....", mPoi.name);
            requestAdditionalAttributes();
        }

        return phoneNumber;
    }

    private void processAdditionalAttributes() {
        try {
            // Throws InstanceNotFoundException when nothing was stored. The POI is then saved
            // unchanged, and the view receives whatever number it already had, possibly null.
            PoiExtendedAttributes attributes = mPoiAttributesManager.get();

            if (attributes.attribute != null) {
                for (PoiAttribute attrib : attributes.attribute) {
                    // Containers are created inside the loop, so an empty fetched list leaves the
                    // POI's null fields as they are.
                    if (mPoi.poiAttributes == null) {
                        mPoi.poiAttributes = new PoiAttributes();
                    }
                    if (mPoi.poiAttributes.attribute == null) {
                        mPoi.poiAttributes.attribute = new ArrayList<PoiAttribute>();
                    }

                    Ln.d("Adding attribute: {name: %s, type: %s, value: %s}", attrib.name, attrib.type, attrib.value);
                    // Appends without checking for duplicates, so a second fetch adds the
                    // attributes again; getPhoneNumber still returns the first PHONE entry.
                    mPoi.poiAttributes.attribute.add(attrib);
                }
            }
        } catch (InstanceNotFoundException e) {
            Ln.e("Extended attributes were not saved");
        }

        // Saved even when nothing was added.
        mPoi.save();
        getView().setPhoneNumber(getPhoneNumber());
    }
}
