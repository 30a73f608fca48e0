package com.privarex.xiaoy.mgr.download;

/**
 * Thrown to end a download; mFinalStatus is the status the task is left in.
 */
public class StopRequestException extends Exception {

	private static final long serialVersionUID = 5611115L;

	public int mFinalStatus;

	public StopRequestException(int finalStatus, String message) {
		super(message);
		this.mFinalStatus = finalStatus;
	}

	public StopRequestException(int finalStatus, String message, Throwable throwable) {
		super(message, throwable);
		this.mFinalStatus = finalStatus;
	}
}
