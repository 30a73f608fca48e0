/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): a parsed
 * answer, either a result with its cache entry or an error.
 */
package com.android.volley;

public class Response<T> {

	public interface Listener<T> {
		public void onResponse(T response);
	}

	public interface ErrorListener {
		public void onErrorResponse(VolleyError error);
	}

	public final T result;
	/** The entry to store in the cache, or null to store nothing. */
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
