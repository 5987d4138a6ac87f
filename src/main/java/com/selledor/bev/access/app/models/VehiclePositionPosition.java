/*
 * Holds one latitude/longitude pair, as BigDecimal, with heading, speed and timestamp, for the
 * reported and calculated vehicle positions.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class VehiclePositionPosition {
      @Expose
      public BigDecimal latitude;
      
      @Expose
      public BigDecimal longitude;
      
      @Expose
      public double heading;
      
      @Expose
      public double speed;
      
      @Expose
      public String timestamp;
      
      public double getLongitudeDoubleValue() {
         // A missing coordinate reads as 0 instead of throwing, in both getters.
         return longitude != null ? longitude.doubleValue() : 0;
      }
      
      public double getLatitudeDoubleValue() {
         return latitude != null ? latitude.doubleValue() : 0; 
      }
   }
