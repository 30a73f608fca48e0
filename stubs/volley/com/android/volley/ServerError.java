/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the server
 * answered with a status outside 2xx.
 */
package com.android.volley;

public class ServerError extends VolleyError {

	public ServerError(NetworkResponse response) {
		super(response, "HTTP status " + response.statusCode);
	}
}
