package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.util.LinkedList;

/**
 * Root of the item tree that VehicleStatus holds as reportCard.
 */
public class VehicleStatusReportCard {
   @a
   public String timestamp;
   
   @a
   public LinkedList<VehicleStatusItem> items;
}
