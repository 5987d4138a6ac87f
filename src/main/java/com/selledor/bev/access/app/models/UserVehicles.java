/*
 * Wraps the vehicles array that Vehicle.Manager.setUserVehicles parses and then saves one row per
 * element.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;

public class UserVehicles {

   /****************************************************
    *                Member Variables
    ****************************************************/
   @Expose
   public LinkedList<Vehicle> vehicles;
   
}
