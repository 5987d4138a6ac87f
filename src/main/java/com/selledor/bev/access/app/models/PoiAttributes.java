/*
 * Wraps the attribute list that POI reads from the JSON key "attribute".
 */
package com.selledor.bev.access.app.models;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PoiAttributes
{
	@Expose
	public List<PoiAttribute> attribute;
}
