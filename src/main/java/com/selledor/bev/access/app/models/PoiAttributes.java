package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

import java.util.List;

/**
 * Holder for a POI's attribute list. The list is null when absent.
 */
public class PoiAttributes
{
	@a
	public List<PoiAttribute> attribute;
}
