/*
 * Parses user details from JSON with a plain Gson, so all four fields are read without any @Expose
 * filter.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.Gson;

public class UserData {
   public String homeMarket;
   public String loginName;
   public String userId;
   public String userType;
   
   public static UserData create(String userDataJson){
      
      Gson gson = new Gson();
      
      return gson.fromJson(userDataJson, UserData.class);
      
   }
}
