package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.util.LinkedList;

/**
 * Parsed by Vehicle.Manager.setUserVehicles, which saves each listed vehicle.
 */
public class UserVehicles {

   /****************************************************
    *                Member Variables
    ****************************************************/
   @a
   public LinkedList<Vehicle> vehicles;
   
}
