package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

/**
 * Not a Model; every field, data and url included, is a string.
 */
public class VehicleReportsReport {
   
   @a
   public String reportId;
   
   @a
   public String name;
   
   @a
   public String type;
   
   @a
   public String data;
   
   @a
   public String url;
   
}
