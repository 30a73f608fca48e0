/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the store
 * of answers by cache key.
 */
package com.android.volley;

import java.util.Map;

public interface Cache {

	/** The entry under key, or null. */
	public Entry get(String key);

	public void put(String key, Entry entry);

	public void clear();

	public static class Entry {
		public byte[] data;
		public String etag;
		/** Milliseconds since the epoch, from the Date header; 0 when unknown. */
		public long serverDate;
		/** Time in milliseconds after which the entry no longer answers. */
		public long ttl;
		/** Time in milliseconds after which the entry answers but is fetched again. */
		public long softTtl;
		public Map<String, String> headers;

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}

		public boolean refreshNeeded() {
			return softTtl < System.currentTimeMillis();
		}
	}
}
