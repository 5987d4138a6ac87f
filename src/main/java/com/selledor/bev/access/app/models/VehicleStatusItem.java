package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.util.LinkedList;

/**
 * Items nest: each one may hold its own list of items, to any depth.
 */
public class VehicleStatusItem {
   @a
   public String state;
   
   @a
   public String itemKey;
   
   @a
   public String heading;
   
   @a
   public String value;
   
   @a
   public LinkedList<VehicleStatusItem> items;
}
