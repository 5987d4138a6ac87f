package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

/**
 * Not a Model; all values, volume and year included, stay strings.
 */
public class VehicleAttributes {
   
   @Expose
   public String fuelType;
   
   @Expose
   public String fuelTankVolume;
   
   @Expose
   public String engineCode;
   
   @Expose
   public String vehicleType;
   
   @Expose
   public String modelYear;
   
   @Expose 
   public String interiorCode;
   
   @Expose 
   public String exteriorCode;

}
