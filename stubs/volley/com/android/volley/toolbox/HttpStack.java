/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): what sends
 * a request over HTTP.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HttpStack {

	/**
	 * Sends request with its headers, its form when it has one, and its current timeout.
	 */
	public HttpResponse performRequest(Request request) throws IOException;
}
