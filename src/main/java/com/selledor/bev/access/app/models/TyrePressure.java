package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

/**
 * Not a Model, so it has no table of its own; it is carried inside VehicleStatus.
 */
public class TyrePressure {

   @a
   public int frontLeftTyrePressure;
   
   @a
   public String frontLeftTyreStatus;
   
   @a
   public int frontRightTyrePressure;
   
   @a
   public String frontRightTyreStatus;
   
   @a
   public int rearLeftTyrePressure;
   
   @a
   public String rearLeftTyreStatus;
   
   @a
   public int rearRightTyrePressure;
   
   @a
   public String rearRightTyreStatus;
   
   @a
   public String timestamp;
   
   
   /**
    * 1 hPa = 0.0145037738 psi, e.g. 2400 hPa gives 34.809 psi.
    */
   public static double hpaToPsi(int hpa){
      return (double)hpa * 0.0145037738;
   }
   
   public static String hpaToPrettyPsiString(int hpa){
      // Rounded to a whole number: 2400 hPa prints "35".
      return String.format("%d",Math.round(hpaToPsi(hpa)));
   }
}
