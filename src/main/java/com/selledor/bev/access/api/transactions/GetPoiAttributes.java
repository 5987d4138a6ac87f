/*
 * Fetches the attributes of one POI with a GET. The path is built from the POI's type and id
 * alone, without the selected vehicle. The POI must be set first. The reply status is mapped to
 * success or a TransactionError for the listener.
 */
package com.selledor.bev.access.api.transactions;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.POI;

import org.apache.http.HttpStatus;

public class GetPoiAttributes extends IF9GetTransaction {

	GetPoiAttributes(){}

	/**
	 * These are the two service segments that getPath can put in the path.
	 */
	public static final String SERVICE_POI = "POI";
	public static final String SERVICE_CHARGE_STATION = "CHARGE";
	
	private POI mPoi;

	@Override
	protected boolean isAuthorizationTransaction() {
		return false;
	}

	@Override
	protected String getPath() {
		// Fails fast when setPoi was not called, before any request path exists.
		if (mPoi == null) throw new IllegalStateException("POI is not set");
		// Type POI selects SERVICE_POI, and every other type selects SERVICE_CHARGE_STATION.
		String sPOIType = mPoi.type == POI.Type.POI ? SERVICE_POI : SERVICE_CHARGE_STATION;
		
		// For a POI of type POI with id 42, the path is poi/POI/poiAttributes/42.
		return "poi/" + sPOIType + "/poiAttributes/" + mPoi.id; 
	}
	
	public POI getPoi() {
		return mPoi;
	}
	
	public void setPoi(POI poi) {
		mPoi = poi;
	}
	
	@Override
	protected void transactionTerminated(TransactionListener callback) {

		if(null != mResponse) {
			switch(mResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				callback.onTransactionSuccessful(this);
				break;
			case HttpStatus.SC_BAD_REQUEST:
				callback.onTransactionError(this, TransactionError.INVALID_PARAMETERS);
				break;
			// Both 401 and 403 map to NOT_AUTHORIZED.
			case HttpStatus.SC_UNAUTHORIZED:
				callback.onTransactionError(this, TransactionError.NOT_AUTHORIZED);
				break;
			case HttpStatus.SC_FORBIDDEN:
				callback.onTransactionError(this, TransactionError.NOT_AUTHORIZED);
				break;
			// The path names a POI rather than a vehicle, so 404 maps to UNKNOWN_POI.
			case HttpStatus.SC_NOT_FOUND:
				callback.onTransactionError(this, TransactionError.UNKNOWN_POI);
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				callback.onTransactionError(this, TransactionError.SERVER_ERROR);
				break;
			default:
				callback.onTransactionError(this, TransactionError.UNKNOWN_ERROR);
			}
		} else {
			// No response was stored, so handleTransactionError chooses the outcome.
			handleTransactionError(callback);
		}
	
	}
	
}
