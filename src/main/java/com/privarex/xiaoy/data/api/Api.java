/*
 * Turns caller options into configured Volley requests over a shared RequestQueue and ApiContext.
 * The short getList, getPostRequest and getSimplePostRequest overloads fill in defaults,
 * encryption on among them, and forward to the fullest form of each. That form sets encryption,
 * POST parameters and cache behaviour before adding the request to the queue. Results arrive
 * through the listener or callback passed in, and errors through the ErrorListener. A static table
 * maps each endpoint URL, with any query string ignored, to the DataType its response holds.
 */
package com.privarex.xiaoy.data.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.privarex.xiaoy.json.DataType;
import com.privarex.xiaoy.res.BaseResource;
import com.privarex.xiaoy.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class Api {
	// 服务端正式接口地址
	private static final String BASE_URL = "http://www.gameserver.example:8888/wshouyou";
	/**
	 * These endpoint URLs also key uriMatcher below; a new endpoint needs its own entry in the
	 * static block for getDataType to resolve it.
	 */
	public static final String RECOMMEND_URL = BASE_URL
			+ "/gameAction_gameIndexCover";
	public static final String GAMES_DETAIL_URL = BASE_URL
			+ "/gameAction_gameDetail";
	public static final String APP_UPDATE_URL = BASE_URL
			+ "/appUpdateAction_appUpdate";

	private final ApiContext mApiContext;
	private final RequestQueue mQueue;
	/**
	 * Filled once in the static block at class load and only read afterwards, by getDataType.
	 */
	private static final Map<String, DataType> uriMatcher = new HashMap<String, DataType>();

	static {
		uriMatcher.put(RECOMMEND_URL, DataType.GameRecommend);
		uriMatcher.put(GAMES_DETAIL_URL, DataType.GameDetail);
		uriMatcher.put(APP_UPDATE_URL, DataType.AppUpdate);
	}

	public Api(RequestQueue queue, ApiContext dfeApiContext) {
		this.mApiContext = dfeApiContext;
		mQueue = queue;
	}

	/**
	 * Fullest getList: builds a paginated request, sets encryption and any POST parameters, then
	 * configures caching before queueing it. The request returned is the one Volley's add
	 * received, so callers can cancel it.
	 */
	public Request getList(String url,
			PaginatedRequest.PaginatedListener<BaseResource> paginatedListener,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, boolean isEncrypt,
			Map<String, String> params, boolean needIMEIPhoneFormat,
			boolean cacheCallback) {
		PaginatedRequest<BaseResource> request = new PaginatedRequest<BaseResource>(
				url, mApiContext, paginatedListener, errorListener);
		request.setEncryt(isEncrypt);

		if (params != null) {
			request.addPostParam(params);
		}
		request.refresh(needIMEIPhoneFormat);
		request.cacheCallback(cacheCallback);
		// With useCacheIfExist false, caching is switched off and ignoreCacheExpiredTime has no
		// effect. With true, that flag decides whether an expired cached entry is still returned
		// at once.
		if (!useCacheIfExist) {
			// 不使用缓存
			request.setShouldCache(false);
		} else {
			// 是否忽略过期时间，立即返回缓存
			if (ignoreCacheExpiredTime) {
				request.setIgnoreCacheExpiredTime(true);
			}
		}
		return mQueue.add(request);
	}
	
	/**
	 * Defaults: encryption on, no parameters, no cache callback.
	 */
	public Request getList(String url,
			PaginatedRequest.PaginatedListener<BaseResource> paginatedListener,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, boolean needIMEIPhoneFormat) {
		return getList(url, paginatedListener, errorListener, useCacheIfExist, ignoreCacheExpiredTime,
					true, null, needIMEIPhoneFormat, false);
	}
	
	public Request getList(String url,
			PaginatedRequest.PaginatedListener<BaseResource> paginatedListener,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, Map<String, String> params, boolean needIMEIPhoneFormat) {
		return getList(url, paginatedListener, errorListener, useCacheIfExist, ignoreCacheExpiredTime,
					true, params, needIMEIPhoneFormat, false);
	}
	
	public Request getList(String url,
			PaginatedRequest.PaginatedListener<BaseResource> paginatedListener,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, Map<String, String> params, boolean needIMEIPhoneFormat
			, boolean cacheCallback) {
		return getList(url, paginatedListener, errorListener, useCacheIfExist, ignoreCacheExpiredTime,
					true, params, needIMEIPhoneFormat, cacheCallback);
	}
	
	
	// 获取post实体post
	public Request getPostRequest(String url, Map<String, String> params,
			PostRequest.PostRequestCallback<BaseResource> callback,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, boolean isEncrypt) {
		PostRequest<BaseResource> request = new PostRequest<BaseResource>(url,
				mApiContext, errorListener, callback);
		request.setEncryt(isEncrypt);
		if (params != null) {
			request.addPostParam(params);
		}
		// Unlike getList, caching is only ever switched on here; when useCacheIfExist is false,
		// shouldCache keeps the request's own default instead of being forced off.
		if (useCacheIfExist) {
			// 使用缓存
			request.setShouldCache(true);
			if (ignoreCacheExpiredTime) {
				// 是否忽略过期时间
				request.setIgnoreCacheExpiredTime(true);
			}
		}
		return mQueue.add(request);
	}
	
	public Request getPostRequest(String url, Map<String, String> params,
			PostRequest.PostRequestCallback<BaseResource> callback,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime) {
		return getPostRequest(url, params, callback, errorListener, useCacheIfExist,
				ignoreCacheExpiredTime, true);
	}
	
	/**
	 * Same as getPostRequest, but the callback receives the response as a String, and encryption
	 * is applied after the cache settings rather than before.
	 */
	public Request getSimplePostRequest(String url, Map<String, String> params,
			PostRequest.PostRequestCallback<String> callback,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime, boolean isEncryt) {
		PostRequest<String> request = new PostRequest<String>(url,
				mApiContext, errorListener, callback);
		if (params != null) {
			request.addPostParam(params);
		}
		if (useCacheIfExist) {
			// 使用缓存
			request.setShouldCache(true);
			if (ignoreCacheExpiredTime) {
				// 是否忽略过期时间
				request.setIgnoreCacheExpiredTime(true);
			}
		}
		request.setEncryt(isEncryt);
		return mQueue.add(request);
	}
	
	public Request getSimplePostRequest(String url, Map<String, String> params,
			PostRequest.PostRequestCallback<String> callback,
			Response.ErrorListener errorListener, boolean useCacheIfExist,
			boolean ignoreCacheExpiredTime) {
	return getSimplePostRequest(url, params, callback, errorListener, useCacheIfExist,
			ignoreCacheExpiredTime, true);
	}
	
	/**
	 * ApiContext returns a fresh copy, so callers may add entries without changing the shared
	 * headers.
	 */
	public Map<String, String> getHeaders() {
		return mApiContext.getHeaders();
	}
	public String getImei() {
		return mApiContext.getImei();
	}

	/**
	 * Strips any query string before the lookup: RECOMMEND_URL + "?page=2" becomes RECOMMEND_URL
	 * and maps to GameRecommend. An unknown URL logs an error and yields null, and a null uri
	 * throws at contains.
	 */
	public static DataType getDataType(String uri) {
		String real = uri;
		if (uri.contains("?"))
			real = uri.substring(0, uri.indexOf("?"));
		
		DataType dt = uriMatcher.get(real);
		if (dt == null) {
			LOG.e("Api.getDataType dt is null!");
		}
		return dt;	
	}
}
