/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the error a
 * request ends with.
 */
package com.android.volley;

public class VolleyError extends Exception {

	/** The answer that caused the error, when there was one. */
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response, String message) {
		super(message);
		networkResponse = response;
	}
}
