/*
 * Builds a radial point-of-interest search around the vehicle's current position as a relative
 * path for the inherited GET handling. It then maps the reply status to a listener callback.
 * getPath throws IllegalStateException unless the service and range have been set and the vehicle
 * position is known; the search term is optional. isAuthorizationTransaction returns false.
 */
package com.selledor.bev.access.api.transactions;

import android.net.Uri;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.api.interfaces.TransactionListener;
import com.selledor.bev.access.app.models.VehiclePosition;
import com.selledor.bev.access.app.models.VehicleStatus;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.http.HttpStatus;

public class SearchPOI extends IF9GetTransaction {
  public static final String SERVICE_POI = "POI";
  public static final String SERVICE_CHARGE_STATION = "CHARGE";

  @Inject
  IPreferences mPreferences;

  @Inject
  VehiclePosition.Manager mVpManager;
  @Inject
  VehicleStatus.Manager mVsManager;
  String mService;
  String mSearchTerm;
  /**
   * NaN means "not set", and getPath checks for it.
   */
  double mRange = Double.NaN;

  @Override
  protected String getPath() {
    if (mService == null)
      throw new IllegalStateException("The service type is not set.");
    
    if (Double.isNaN(mRange))
      throw new IllegalStateException("The range is not set.");
    
    VehiclePosition vehiclePosition = mVpManager.get();
    if (vehiclePosition == null)
      throw new IllegalStateException("The position of the vehicle must be known before this operation can be executed");
    
    BigDecimal latitude = vehiclePosition.position.latitude;
    BigDecimal longitude = vehiclePosition.position.longitude;
    
    String url = String.format(Locale.US, "poi/%s/poiList/radial/%s/%s/%f/%s/%s/%s/%d/%d", mService, latitude, longitude, mRange, "km", "distance", "*",0, 25);
    
    // The term is already quoted and encoded by setSearchTerm, so it is appended as is.
    if (mSearchTerm != null)
      url += "?searchTerm=" + mSearchTerm;
    
    return url;
  }

  @Override
  protected boolean isAuthorizationTransaction() {
    return false;
  }

  
  // Setters
  
  public SearchPOI setRange(double rangeInKm) {
    mRange = rangeInKm;
    return this;
  }
  
  public SearchPOI setSearchTerm(String term) {
    // The term is wrapped in double quotes before encoding, so ab c becomes %22ab%20c%22. A null
    // term becomes the quoted text null, not an absent term.
    mSearchTerm = Uri.encode("\"" + term + "\"");
    return this;
  }

  public SearchPOI setService(String service) {
    mService = service;
    return this;
  }

  @Override
  protected void transactionTerminated(TransactionListener callback) {

    // 401 has no case of its own and is reported as UNKNOWN_ERROR, while 404 is reported as
    // UNKNOWN_VEHICLE.
    if (mResponse != null) {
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
          callback.onTransactionError(this,
              TransactionError.SERVER_ERROR);

          break;
        default:
          callback.onTransactionError(this,
              TransactionError.UNKNOWN_ERROR);
          break;
      }
    }
    else {
      handleTransactionError(callback);
    }
  }
}
