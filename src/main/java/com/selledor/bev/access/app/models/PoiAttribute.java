package com.selledor.bev.access.app.models;

import com.google.gson.a.a;

/**
 * One name/type/value triple. The value stays as text, even for counts.
 */
public class PoiAttribute
{
	@a
	public String name;
	
	@a
	public String type;
	
	@a
	public String value;
}
