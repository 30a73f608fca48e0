/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): timeout and
 * retries of a request.
 */
package com.android.volley;

public class DefaultRetryPolicy {

	private int mCurrentTimeoutMs;
	private int mCurrentRetryCount;
	private final int mMaxNumRetries;
	private final float mBackoffMultiplier;

	/**
	 * 2.5 s timeout, one retry with the timeout doubled.
	 */
	public DefaultRetryPolicy() {
		this(2500, 1, 1f);
	}

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		mCurrentTimeoutMs = initialTimeoutMs;
		mMaxNumRetries = maxNumRetries;
		mBackoffMultiplier = backoffMultiplier;
	}

	public int getCurrentTimeout() {
		return mCurrentTimeoutMs;
	}

	/**
	 * Counts a retry and grows the timeout by the backoff; throws error once the retries are spent.
	 */
	public void retry(VolleyError error) throws VolleyError {
		mCurrentRetryCount++;
		mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
		if (mCurrentRetryCount > mMaxNumRetries) {
			throw error;
		}
	}
}
