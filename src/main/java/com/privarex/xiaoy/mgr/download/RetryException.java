/*
 * Checked exception that carries a download status code; a failed send or read throws it, and run
 * then reports the download for a retry.
 */
package com.privarex.xiaoy.mgr.download;

public class RetryException extends Exception {

	private static final long serialVersionUID = 5611115L;

	public int mFinalStatus;
	
	public RetryException(int finalStatus,String message) {
		super(message);
		this.mFinalStatus = finalStatus;
	}

	public RetryException(int finalStatus,String message, Throwable throwable) {
		super(message, throwable);
		this.mFinalStatus = finalStatus;
	}	
}
