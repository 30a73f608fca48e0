/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the
 * connection or the answer took longer than the request's timeout.
 */
package com.android.volley;

public class TimeoutError extends VolleyError {

	public TimeoutError(Throwable cause) {
		super(cause);
	}
}
