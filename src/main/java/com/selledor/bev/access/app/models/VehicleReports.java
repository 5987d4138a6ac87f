package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.util.LinkedList;

/**
 * Not a Model; it only wraps the parsed list.
 */
public class VehicleReports {
   
   /****************************************************
    *                Member Variables
    ****************************************************/
   @a
   public LinkedList<VehicleReportsReport> reports;
   
}
