/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): a request
 * as the app's callers use it. Written from those callers.
 */
package com.android.volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call through a RequestQueue. Sent as a POST form of getPostParams() when that map is not
 * null, else as a GET. Parsing runs on a queue thread, delivery on the main thread.
 */
public abstract class Request {

	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	private volatile boolean mCanceled = false;
	private boolean mShouldCache = true;
	private boolean mRefresh = false;
	/** Read by RequestQueue: drain() may cancel the request while it waits. */
	boolean mDrainable = true;
	/** Read by RequestQueue: a cache entry answers even after its expiry time. */
	boolean mIgnoreCacheExpiredTime = false;
	/** Read by RequestQueue: a cache entry is delivered first as intermediate, then the network's answer. */
	boolean mCacheCallback = false;

	/** The error of each failed network attempt and parse, in order. */
	protected List<VolleyError> mNetworkErrors = new ArrayList<VolleyError>();

	public Request(String url, Response.ErrorListener errorListener) {
		mUrl = url;
		mErrorListener = errorListener;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getCacheKey() {
		return getUrl();
	}

	public Map<String, String> getHeaders() {
		return new HashMap<String, String>();
	}

	/**
	 * The form fields of a POST; null sends a GET.
	 */
	public Map<String, String> getPostParams() {
		return null;
	}

	public String getPostParamsEncoding() {
		return "UTF-8";
	}

	public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
	}

	public int getTimeoutMs() {
		return mRetryPolicy.getCurrentTimeout();
	}

	/**
	 * Records a failed attempt and asks the retry policy for another; throws the error once the
	 * policy is spent.
	 */
	public void retry(VolleyError error) throws VolleyError {
		mNetworkErrors.add(error);
		mRetryPolicy.retry(error);
	}

	/**
	 * Nothing is delivered for a cancelled request.
	 */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public void setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
	}

	/**
	 * Whether the cache is read for this request and its answer stored.
	 */
	public boolean shouldCache() {
		return mShouldCache;
	}

	public void setDrainable(boolean drainable) {
		mDrainable = drainable;
	}

	public void setIgnoreCacheExpiredTime(boolean ignoreCacheExpiredTime) {
		mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
	}

	/**
	 * A refresh always asks the network, even when a fresh cache entry exists.
	 */
	public void refresh(boolean refresh) {
		mRefresh = refresh;
	}

	public boolean isRefresh() {
		return mRefresh;
	}

	public void cacheCallback(boolean cacheCallback) {
		mCacheCallback = cacheCallback;
	}

	/**
	 * Whether this request asks for the same thing as url with params.
	 */
	public boolean compare(String url, Map<String, String> params) {
		return url != null && url.equals(getUrl());
	}

	/**
	 * Whether a failed network step is answered from the cache entry instead of the error;
	 * mNetworkErrors holds the errors seen.
	 */
	public boolean isErrorNeedGetCache() {
		return false;
	}

	/**
	 * The cache entry for a response, from its HTTP headers.
	 */
	public Cache.Entry parseCacheHeaders(NetworkResponse response) {
		return com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
	}

	protected abstract Response<?> parseNetworkResponse(NetworkResponse response);

	/**
	 * @param intermediate true for a cached answer that the network's answer will follow
	 */
	protected abstract void deliverResponse(Object response, boolean intermediate);

	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}

	@Override
	public String toString() {
		return (mCanceled ? "[X] " : "[ ] ") + getUrl();
	}
}
