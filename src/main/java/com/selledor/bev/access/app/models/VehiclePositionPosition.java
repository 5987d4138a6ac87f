package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.math.BigDecimal;

/**
 * Not a Model; it is held inside VehiclePosition as position or calculatedPosition.
 */
public class VehiclePositionPosition {
      @a
      public BigDecimal latitude;
      
      @a
      public BigDecimal longitude;
      
      @a
      public double heading;
      
      @a
      public double speed;
      
      @a
      public String timestamp;
      
      public double getLongitudeFloatValue() {
         // A missing value reads as 0, the same as a real coordinate of 0.
         return longitude != null ? longitude.doubleValue() : 0;
      }
      
      public double getLatitudeDoubleValue() {
         return latitude != null ? latitude.doubleValue() : 0; 
      }
   }
