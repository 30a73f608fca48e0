/*
 * Wraps ApiRequest for posts whose reply is either passed on as the raw data string or converted
 * by a PostRequestCallback and delivered to it. The constructor picks the path: the first keeps
 * the caller's listener and has no callback, while the others register this object as listener so
 * onResponse forwards the parsed value.
 */
package com.privarex.xiaoy.data.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class PostRequest <T> extends ApiRequest implements Response.Listener{
	
	private final PostRequestCallback<T> mCallback;
	public static interface PostRequestCallback<T>{
		T parseJsonTextToList(String url,String json);
		void onResourceResponse(T response);
	}

	public PostRequest(String url, ApiContext dfeApiContext,
			Response.Listener listener,Response.ErrorListener errorListener) {
		super(url, dfeApiContext, listener,errorListener);
		// Caching stays off unless the third constructor's shouldCache asks for it.
		setShouldCache(false);
		setDrainable(false);
		mCallback = null;
	}
	public PostRequest(String url, ApiContext dfeApiContext,
			Response.ErrorListener errorListener,PostRequestCallback<T> callback) {
		super(url, dfeApiContext, null,errorListener);
		setShouldCache(false);
		setDrainable(false);
		mCallback = callback;
		setListener(this);
	}
	public PostRequest(String url,ApiContext dfeApiContext,Response.ErrorListener errorListener,PostRequestCallback<T> callback,boolean shouldCache,boolean ignoreCacheExpiredTime){
		super(url, dfeApiContext, null,errorListener);
		setShouldCache(shouldCache);
		setDrainable(false);
		mCallback = callback;
		setListener(this);
		setIgnoreCacheExpiredTime(ignoreCacheExpiredTime);
	}
	@Override
	public void onResponse(Object responseData) {
		if(mCallback!=null){
			mCallback.onResourceResponse((T)responseData);
		}
	}
	
	@Override
	protected Object parseResponse(NetworkResponse networkResponse,
			boolean isGzipEnc) throws UnsupportedEncodingException {
		String json = (String) super.parseResponse(networkResponse,isGzipEnc);
		// Without a callback the listener receives the string itself; with one, the callback's
		// result becomes the response object.
		return mCallback!=null?mCallback.parseJsonTextToList(getUrl(), json):json;
	}
}
