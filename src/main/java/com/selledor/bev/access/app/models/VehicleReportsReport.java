/*
 * Describes one vehicle report: id, name, type, data and URL strings.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

public class VehicleReportsReport {
   
   @Expose
   public String reportId;
   
   @Expose
   public String name;
   
   @Expose
   public String type;
   
   @Expose
   public String data;
   
   @Expose
   public String url;
   
}
