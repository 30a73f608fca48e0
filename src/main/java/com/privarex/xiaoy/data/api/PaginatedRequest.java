/*
 * Specializes ApiRequest for list replies: the data string goes to
 * PaginatedListener.parseJsonTextToList, and the resulting list reaches onPaginatedResponse
 * because the constructor installs this object as its own response listener.
 */
package com.privarex.xiaoy.data.api;

import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PaginatedRequest<T extends Parcelable> extends ApiRequest
		implements Response.Listener {
	private final PaginatedListener<T> mListener;
	private boolean isRefrsh = false;
	public static interface PaginatedListener<T>{
		 List<T> parseJsonTextToList(String url,String json);
		 void onPaginatedResponse(List<T> response);
	}
	public PaginatedRequest(String url, ApiContext dfeApiContext,
			PaginatedListener<T> listener, Response.ErrorListener errorlistener) {
		super(url, dfeApiContext, null, errorlistener);
		mListener =listener;
		isRefrsh = false;
		// super received a null listener; registering this request lets deliverResponse reach
		// onResponse.
		setListener(this);
	}

	@Override
	public void onResponse(Object response) {
		mListener.onPaginatedResponse((List<T>)response);
	}

	@Override
	protected Object parseResponse(NetworkResponse networkResponse,
			boolean isGzipEnc) throws UnsupportedEncodingException {
		String json = (String) super.parseResponse(networkResponse, isGzipEnc);
		// An empty or null data string returns null, which parseNetworkResponse turns into an
		// error instead of an empty list.
		if (TextUtils.isEmpty(json)) {
			return null;
		}else{
			return mListener.parseJsonTextToList(getUrl(), json);
		}
	}

	
	public boolean isRefrsh() {
		return isRefrsh;
	}


	public void setRefrsh(boolean isRefrsh) {
		this.isRefrsh = isRefrsh;
	}

}
