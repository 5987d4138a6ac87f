/*
 * Holds the four tyre pressures in hPa, their status strings and a timestamp, parsed from @Expose
 * JSON fields, with static helpers for psi display.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

public class TyrePressure {

   @Expose
   public int frontLeftTyrePressure;
   
   @Expose
   public String frontLeftTyreStatus;
   
   @Expose
   public int frontRightTyrePressure;
   
   @Expose
   public String frontRightTyreStatus;
   
   @Expose
   public int rearLeftTyrePressure;
   
   @Expose
   public String rearLeftTyreStatus;
   
   @Expose
   public int rearRightTyrePressure;
   
   @Expose
   public String rearRightTyreStatus;
   
   @Expose
   public String timestamp;
   
   
   public static double hpaToPsi(int hpa){
      // The factor is hPa to psi; for example, 2400 hPa gives about 34.81 psi.
      return hpa * 0.0145037738;
   }
   
   public static String hpaToPrettyPsiString(int hpa){
      // The value is rounded to a whole number, so 2400 hPa prints as "35".
      return String.format("%d",Math.round(hpaToPsi(hpa)));
   }
}
