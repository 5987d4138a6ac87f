/*
 * One entry of the status report card; its items list nests child entries of the same type to any
 * depth.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;

public class VehicleStatusItem {
   @Expose
   public String state;
   
   @Expose
   public String itemKey;
   
   @Expose
   public String heading;
   
   @Expose
   public String value;
   
   @Expose
   public LinkedList<VehicleStatusItem> items;
}
