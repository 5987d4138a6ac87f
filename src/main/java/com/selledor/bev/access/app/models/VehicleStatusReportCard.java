/*
 * Holds the report card's timestamp and its top-level list of status items.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;

public class VehicleStatusReportCard {
   @Expose
   public String timestamp;
   
   @Expose
   public LinkedList<VehicleStatusItem> items;
}
