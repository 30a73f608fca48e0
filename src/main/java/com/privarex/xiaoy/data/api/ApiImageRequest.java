/*
 * Volley image request that keeps Volley's header parsing but overrides the cache lifetime. Cached
 * images expire one week after they are parsed, whatever the server's Cache-Control says; that
 * header is only logged.
 */
package com.privarex.xiaoy.data.api;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.privarex.xiaoy.utils.LOG;

public class ApiImageRequest extends ImageRequest {

	public ApiImageRequest(String url, Response.Listener<Bitmap> listener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
	}

	@Override
	public Cache.Entry parseCacheHeaders(NetworkResponse response) {
		Cache.Entry entry = super.parseCacheHeaders(response);
		// 该字段是用来配置缓存时间的。
		// 这里我将该字段改为当天时间的一周，即缓存一周。
		String control = response.headers.get("Cache-Control");
		LOG.w("ApiImageRequest.parseCacheHeaders :Cache-Control="+control);
		// A null from the parser means Volley will not cache the response, and it is passed
		// through unchanged.
		if (entry == null) {
			return null;
		} else {
			long now = System.currentTimeMillis();
			// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Setting softTtl equal to ttl
			// means an entry is either fresh or fully expired, with no refresh-while-serving
			// window.
			entry.ttl = now + 7 * 24 * 60 * 60 * 1000;
			entry.softTtl = entry.ttl;
		}
		return entry;
	}
}
