/*
 * Checked exception that carries a download status beside its message; handleRedirect throws it
 * after switching the request URI, and run then loops again.
 */
package com.privarex.xiaoy.mgr.download;

public class RedirectException extends Exception {

	private static final long serialVersionUID = 5611115L;

	public int mFinalStatus;

	public RedirectException(int finalStatus, String message) {
		super(message);
		this.mFinalStatus = finalStatus;
	}

	public RedirectException(int finalStatus, String message, Throwable throwable) {
		super(message, throwable);
		this.mFinalStatus = finalStatus;
	}
}
