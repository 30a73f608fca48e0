/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): what
 * fetches a request's answer.
 */
package com.android.volley;

public interface Network {

	public NetworkResponse performRequest(Request request) throws VolleyError;
}
