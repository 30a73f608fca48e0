/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the raw
 * answer to a request, from the network or rebuilt from a cache entry.
 */
package com.android.volley;

import java.util.Map;

public class NetworkResponse {

	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;
	/** True when this was built from a cache entry rather than received. */
	public final boolean formCache;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean formCache) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
		this.formCache = formCache;
	}
}
