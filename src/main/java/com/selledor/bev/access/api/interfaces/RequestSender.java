/*
 * Sends HTTP requests. Each method takes a URI and a HeaderGroup, returns the raw Apache
 * HttpResponse and may throw IOException. The two POST variants also carry a JSONObject body.
 */
package com.selledor.bev.access.api.interfaces;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONObject;

public interface RequestSender {

	public HttpResponse get(URI uri, HeaderGroup headers) throws IOException;
	public HttpResponse post(URI uri, HeaderGroup headers, JSONObject data) throws IOException;
	public HttpResponse postWithKeyStore(URI uri, HeaderGroup headers, JSONObject data) throws IOException;

}
