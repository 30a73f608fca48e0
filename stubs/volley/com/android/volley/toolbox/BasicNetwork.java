/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the Network
 * that runs a request over an HttpStack with its retry policy.
 */
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privarex.xiaoy.utils.LOG;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * An AppIconRequest (file:// and package:// icons) is answered by AppIconLoader instead of HTTP.
 * Each failed attempt (TimeoutError, NetworkError, or ServerError for a status outside 2xx) goes to
 * the request's retry policy, which throws it once spent.
 */
public class BasicNetwork implements Network {

	private final HttpStack mHttpStack;

	public BasicNetwork(HttpStack httpStack) {
		mHttpStack = httpStack;
	}

	@Override
	public NetworkResponse performRequest(Request request) throws VolleyError {
		if (request instanceof AppIconRequest) {
			NetworkResponse response = AppIconLoader.performRequest(request);
			if (response == null) {
				throw new VolleyError("no icon for " + request.getUrl());
			}
			return response;
		}
		while (true) {
			VolleyError error;
			try {
				HttpResponse httpResponse = mHttpStack.performRequest(request);
				int status = httpResponse.getStatusLine().getStatusCode();
				// Header names are matched in any letter case.
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Header header : httpResponse.getAllHeaders()) {
					headers.put(header.getName(), header.getValue());
				}
				HttpEntity entity = httpResponse.getEntity();
				byte[] data = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
				NetworkResponse response = new NetworkResponse(status, data, headers, false);
				if (status >= 200 && status < 300) {
					return response;
				}
				error = new ServerError(response);
			} catch (SocketTimeoutException e) {
				error = new TimeoutError(e);
			} catch (ConnectTimeoutException e) {
				error = new TimeoutError(e);
			} catch (IOException e) {
				error = new NetworkError(e);
			}
			LOG.w("BasicNetwork.performRequest " + request.getUrl() + " failed: " + error);
			request.retry(error);
		}
	}
}
