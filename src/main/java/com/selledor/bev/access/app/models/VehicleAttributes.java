package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

/**
 * Not a Model; all values, volume and year included, stay strings.
 */
public class VehicleAttributes {
   
   @a
   public String fuelType;
   
   @a
   public String fuelTankVolume;
   
   @a
   public String engineCode;
   
   @a
   public String vehicleType;
   
   @a
   public String modelYear;
   
   @a 
   public String interiorCode;
   
   @a 
   public String exteriorCode;

}
