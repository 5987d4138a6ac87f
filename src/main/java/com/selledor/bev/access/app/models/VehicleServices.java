/*
 * Holds the list of service codes available to the vehicle.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.LinkedList;

public class VehicleServices {
   
   /****************************************************
    *                Member Variables
    ****************************************************/
   @Expose
   public LinkedList<String> services;
   
   public static VehicleServices parseFrom(final String response) {
      // A plain Gson ignores @Expose, and it returns null for null or empty input.
      final Gson gson = new Gson();
      return gson.fromJson(response, VehicleServices.class);
   }
   
}
