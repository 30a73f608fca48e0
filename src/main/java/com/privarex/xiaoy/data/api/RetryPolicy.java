package com.privarex.xiaoy.data.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * The ApiContext argument is accepted but not used. Retries behave exactly as in
 * DefaultRetryPolicy.
 */
public class RetryPolicy extends DefaultRetryPolicy {
	
	public RetryPolicy(int initialTimeoutMs, int maxNumRetries,
			float backoffMultiplier,ApiContext mApiContext) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}

	/**
	 * Uses Volley's default timeout, retry count and backoff.
	 */
	public RetryPolicy(ApiContext mApiContext) {
		
	}
	 /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error code of the last attempt.
     */	
	@Override
	public void retry(VolleyError error) throws VolleyError {		
		super.retry(error);
	}
}
