/*
 * Wraps the list of vehicle reports parsed from @Expose JSON.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;

public class VehicleReports {
   
   /****************************************************
    *                Member Variables
    ****************************************************/
   @Expose
   public LinkedList<VehicleReportsReport> reports;
   
}
