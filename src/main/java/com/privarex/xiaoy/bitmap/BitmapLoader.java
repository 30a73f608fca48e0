package com.privarex.xiaoy.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.AppIconRequest;
import com.privarex.xiaoy.data.api.ApiImageRequest;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.UriHelper;

/**
 * 图片加载. Loads bitmaps through the image queue and keeps the loaded ones in memory: http
 * URLs through ApiImageRequest, file:// (APK files) and package:// (installed apps) icon URLs
 * through AppIconRequest.
 */
public class BitmapLoader {

	private final RequestQueue mRequestQueue;

	/** 内存缓存, sized in bytes to an eighth of the heap */
	private final LruCache<String, Bitmap> mCache;

	public BitmapLoader(RequestQueue queue) {
		mRequestQueue = queue;
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Returns at once. A bitmap already in memory is in the container; otherwise the container is
	 * empty, the caller shows its default, and the handler gets the container when the bitmap
	 * arrives, or holding defaultBitmap when the load fails. A null url requests nothing.
	 */
	public BitmapContainer get(final String url, final Bitmap defaultBitmap,
			final BitmapLoadedHandler handler) {
		final BitmapContainer container = new BitmapContainer();
		if (url == null) {
			return container;
		}
		container.mBitmap = mCache.get(url);
		if (container.mBitmap != null) {
			return container;
		}
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				mCache.put(url, bitmap);
				container.mBitmap = bitmap;
				handler.onResponse(container);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LOG.w("BitmapLoader.get url=" + url + " error=" + error);
				container.mBitmap = defaultBitmap;
				handler.onResponse(container);
			}
		};
		Request request;
		if (UriHelper.isApkFileUrl(url) || UriHelper.isPackageNameUrl(url)) {
			request = new AppIconRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener);
		} else {
			request = new ApiImageRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener);
		}
		mRequestQueue.add(request);
		return container;
	}

	/**
	 * Holds the bitmap of one get call, null until it is loaded.
	 */
	public static class BitmapContainer {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	/**
	 * Told on the main thread when a get call's bitmap arrives; onResponse(Object) takes the
	 * same container untyped.
	 */
	public static interface BitmapLoadedHandler {
		public void onResponse(Object object);

		public void onResponse(BitmapContainer bitmapContainer);
	}
}
