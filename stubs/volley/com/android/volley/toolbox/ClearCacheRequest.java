/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): a queued
 * request that clears a cache.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Runs in turn on the queue's cache step: clears the cache there, then runs callback on the main
 * thread. drain() leaves it in the queue.
 */
public class ClearCacheRequest extends Request {

	private final Cache mCache;
	private final Runnable mCallback;

	public ClearCacheRequest(Cache cache, Runnable callback) {
		super(null, null);
		mCache = cache;
		mCallback = callback;
		setDrainable(false);
	}

	@Override
	protected Response<?> parseNetworkResponse(NetworkResponse response) {
		mCache.clear();
		return Response.success(null, null);
	}

	@Override
	protected void deliverResponse(Object response, boolean intermediate) {
		if (mCallback != null) {
			mCallback.run();
		}
	}
}
