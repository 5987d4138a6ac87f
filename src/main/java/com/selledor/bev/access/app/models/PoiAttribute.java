/*
 * Holds one name, type and value entry of a point's attribute list.
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

public class PoiAttribute
{
	@Expose
	public String name;
	
	@Expose
	public String type;
	
	@Expose
	public String value;
}
