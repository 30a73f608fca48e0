/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): an answer
 * that could not be turned into a result, or that the server marked as an error.
 */
package com.android.volley;

public class ParseError extends VolleyError {

	public ParseError(Throwable cause) {
		super(cause);
	}

	public ParseError(NetworkResponse response) {
		super(response, "unparsable response");
	}

	/**
	 * The server's own error answer: its status, code and message.
	 */
	public ParseError(NetworkResponse response, int status, int code, String msg) {
		super(response, "status=" + status + ",code=" + code + ",msg=" + msg);
	}
}
