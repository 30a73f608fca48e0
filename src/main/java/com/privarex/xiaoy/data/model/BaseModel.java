package com.privarex.xiaoy.data.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据模型基类. It is the error listener handed to the Api, keeps the last error until
 * clearErrors, tells its listeners about new data and errors, and holds the request params.
 */
public abstract class BaseModel implements Response.ErrorListener {

	private final List<OnDataChangedListener> mDataChangedListeners = new ArrayList<OnDataChangedListener>();

	private final List<Response.ErrorListener> mErrorListeners = new ArrayList<Response.ErrorListener>();

	/** 最后一次错误 */
	private VolleyError mVolleyError;

	/** 请求参数 */
	private final Map<String, String> mParams = new HashMap<String, String>();

	public void addDataChangedListener(OnDataChangedListener listener) {
		mDataChangedListeners.add(listener);
	}

	public void addErrorListener(Response.ErrorListener listener) {
		mErrorListeners.add(listener);
	}

	/**
	 * 通知数据变化
	 */
	public void notifyDataSetChanged() {
		// A copy, so a listener may add another while being told.
		for (OnDataChangedListener listener : new ArrayList<OnDataChangedListener>(mDataChangedListeners)) {
			listener.onDataChanged();
		}
	}

	/**
	 * Keeps the error, then tells the error listeners; the data listeners are not called.
	 */
	@Override
	public void onErrorResponse(VolleyError volleyerror) {
		mVolleyError = volleyerror;
		for (Response.ErrorListener listener : new ArrayList<Response.ErrorListener>(mErrorListeners)) {
			listener.onErrorResponse(volleyerror);
		}
	}

	public VolleyError getVolleyError() {
		return mVolleyError;
	}

	public boolean inErrorState() {
		return mVolleyError != null;
	}

	public void clearErrors() {
		mVolleyError = null;
	}

	/**
	 * 设置请求参数, a key set again replaces its value.
	 */
	public void addParams(String key, String value) {
		mParams.put(key, value);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	/**
	 * 请求数据是否加密; the game server expects the encrypted data field.
	 */
	public boolean isEncrypt() {
		return true;
	}
}
