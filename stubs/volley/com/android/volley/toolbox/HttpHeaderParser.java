/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the cache
 * entry an answer's HTTP headers allow.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

	/**
	 * The entry for response, or null when Cache-Control says no-store. Its lifetime is max-age from
	 * Cache-Control, else Expires minus Date, else none (no-cache also gives none). A Date or Expires
	 * of digits alone counts seconds, as AppIconLoader writes them: Date since the epoch, Expires as
	 * the lifetime.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;
		long lifetime = 0;
		boolean hasMaxAge = false;
		String cacheControl = headers.get("Cache-Control");
		if (cacheControl != null) {
			for (String token : cacheControl.split(",")) {
				token = token.trim().toLowerCase(Locale.US);
				if (token.equals("no-store")) {
					return null;
				} else if (token.equals("no-cache")) {
					hasMaxAge = true;
					lifetime = 0;
				} else if (token.startsWith("max-age=")) {
					try {
						lifetime = Long.parseLong(token.substring("max-age=".length())) * 1000;
						hasMaxAge = true;
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		long serverDate = parseDate(headers.get("Date"));
		String expires = headers.get("Expires");
		if (!hasMaxAge && expires != null) {
			if (isDigits(expires)) {
				lifetime = Long.parseLong(expires) * 1000;
			} else {
				long expiresDate = parseDate(expires);
				if (serverDate > 0 && expiresDate > serverDate) {
					lifetime = expiresDate - serverDate;
				}
			}
		}
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = headers.get("ETag");
		entry.serverDate = serverDate;
		entry.ttl = now + lifetime;
		entry.softTtl = entry.ttl;
		entry.headers = headers;
		return entry;
	}

	/**
	 * Milliseconds since the epoch of an HTTP date or of a count of seconds; 0 when unreadable.
	 */
	private static long parseDate(String value) {
		if (value == null) {
			return 0;
		}
		if (isDigits(value)) {
			return Long.parseLong(value) * 1000;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static boolean isDigits(String value) {
		return value.length() > 0 && value.length() < 19 && value.matches("[0-9]+");
	}
}
