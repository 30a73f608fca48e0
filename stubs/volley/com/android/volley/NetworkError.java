/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): no answer
 * came, e.g. the host could not be reached.
 */
package com.android.volley;

public class NetworkError extends VolleyError {

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
