/*
 * Shows a station (POI) and lets the user send it through the bound service with a PIN or phone
 * it. Callbacks for sending and for fetching attributes each turn into a notification or error
 * dialog. The phone number is read from the current POI's attributes; if it is missing, an
 * attributes request goes out now or once the service binds. When that request succeeds, the
 * fetched attributes are appended to the POI, the POI is saved, and the view gets the number.
 * getOrPreloadPhoneNumber sets the current POI, so it must run before callPoi or the attribute
 * callbacks.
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
import com.selledor.bev.access.app.views.interfaces.IStationDetailsActivity;
import com.selledor.bev.access.util.Utils;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.util.Ln;

public class StationDetailsPresenter extends OperationPresenter<IStationDetailsActivity> {

    /**
     * The POI currently shown. Only getOrPreloadPhoneNumber assigns it, and getPhoneNumber,
     * onServiceBound and processAdditionalAttributes read it without a null check.
     */
    private POI mPoi;

    @Inject PoiExtendedAttributes.Manager mPoiAttributesManager;
    /**
     * Set when attributes are requested before the service is bound. Several such requests before
     * binding still lead to a single getPoiAttributes call.
     */
    private boolean mRequestAttributesOnBind = false;

    /**
     * The wake-up progress is shown only when pinEntered is false; with pinEntered set the call
     * goes straight to the service.
     */
    public void sendPoi(String pin, boolean pinEntered, final POI poi) {
        mService.sendPoi(pin, pinEntered, poi);
        if (!pinEntered)
            getOperationView().showWakeupProgress();
    }

    @Override
    public void onOperationSuccess(Operation.Type operationType) {
        super.onOperationSuccess(operationType);
        switch (operationType) {
            case SEND_POI:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.dC));
                break;

            case GET_POI_ATTRIBUTES:
                // Merges the fetched attributes into the POI and pushes the resulting phone number
                // to the view.
                processAdditionalAttributes();
                break;

            default:break;
        }
    }

    @Override
    public void onServiceRunning(Operation.Type operationType) {
        super.onServiceRunning(operationType);
        switch (operationType) {
            case SEND_POI:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.cA));
                break;

            default:break;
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
                // Passing null tells the view there is no phone number after a failed attribute
                // fetch.
                getView().setPhoneNumber(null);
                break;

            default:break;
        }
    }

    @Override
    public void onServiceSuccess(Operation.Type operationType) {
        super.onServiceSuccess(operationType);
        switch (operationType) {
            case SEND_POI:
                getNavigationView().showNotificationDialog(getActivity().getString(R.string.cN));
                break;

            default:break;
        }
    }

    @Override
    public void onServiceFailure(Operation.Type operationType, String failureCause) {
        super.onServiceFailure(operationType, failureCause);
        switch (operationType) {
            case SEND_POI:
                getNavigationView().showOperationErrorDialog(operationType, R.string.cO, failureCause);
                break;

            default:break;
        }
    }

	public void callPoi() {
		final String phoneNumber = getPhoneNumber();
		// Only a number already held in the POI is used. A missing number is logged and nothing is
		// fetched here.
		if (phoneNumber != null)
			performCall(phoneNumber);
		else
			Ln.w("Phone number is null, yet callPoi() has been invoked");
	}

	private void performCall(String phoneNumber) {
        Ln.d("Calling number %s...", phoneNumber);
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL with a tel: URI places the call directly rather than opening the dialer,
		// which Android allows only with the call-phone permission.
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		getActivity().startActivity(callIntent);
	}

    private void requestAdditionalAttributes() {
        // mService cannot take requests until binding, so the flag hands the request to
        // onServiceBound.
        if (isServiceBound())
            mService.getPoiAttributes(mPoi);
        else
            mRequestAttributesOnBind = true;
    }

    @Override
    void onServiceBound() {
        super.onServiceBound();
        // Issues the attributes request deferred by requestAdditionalAttributes. It uses the POI
        // stored last by getOrPreloadPhoneNumber, once.
        if (mRequestAttributesOnBind) {
            mRequestAttributesOnBind = false;
            mService.getPoiAttributes(mPoi);
        }
    }

    private String getPhoneNumber() {
        // Returns the value of the first attribute whose name is exactly "PHONE" (case-sensitive).
        // For attributes [NAME, PHONE=123, PHONE=456] the result is "123". With no attributes
        // object, no list, or no match, the result is null.
        PoiAttributes attributes = mPoi.poiAttributes;
        if (attributes != null && attributes.attribute != null)
            for (PoiAttribute poiAttribute : attributes.attribute)
                if ("PHONE".equals(poiAttribute.name))
                    return poiAttribute.value;

        return null;
    }

    /**
     * A null return means the number is unknown for now and a fetch has started. The fetched
     * number reaches the view later through setPhoneNumber.
     */
    public String getOrPreloadPhoneNumber(final POI poi) {
        mPoi = poi;
        String phoneNumber = getPhoneNumber();
        if (phoneNumber == null) {
            Ln.d("Number for POI %s not found, asking for it....", mPoi.name);
            requestAdditionalAttributes();
        }

        return phoneNumber;
    }

    private void processAdditionalAttributes() {
        try {
            // If nothing was stored, the manager throws InstanceNotFoundException. The POI is then
            // still saved and the view gets whatever number it already had, possibly null.
            PoiExtendedAttributes attributes = mPoiAttributesManager.get();
            if (attributes.attribute != null) {
                for (PoiAttribute attrib : attributes.attribute) {
                    // The containers are created only when there is an attribute to add, so an
                    // empty fetched list leaves poiAttributes unchanged. Attributes are appended,
                    // not merged: fetching twice duplicates entries, and getPhoneNumber keeps
                    // returning the earliest PHONE.
                    if (mPoi.poiAttributes == null)
                        mPoi.poiAttributes = new PoiAttributes();
                    if (mPoi.poiAttributes.attribute == null)
                        mPoi.poiAttributes.attribute = new ArrayList<>();
                    mPoi.poiAttributes.attribute.add(attrib);
                }
            }

        } catch (InstanceNotFoundException e) {
            Ln.e("Extended attributes were not saved");
        }

        mPoi.save();
        getView().setPhoneNumber(getPhoneNumber());
    }
}
