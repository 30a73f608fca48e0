/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the app's
 * HttpClient, handed on to Apache HttpClient.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.HttpProtocolParams;

/**
 * Pooled connections, so the threads of several queues can share one client. An empty userAgent
 * keeps HttpClient's own; with gzip, answers are asked for gzipped and unpacked.
 */
public class GoogleHttpClient extends DefaultHttpClient {

	public GoogleHttpClient(Context context, String userAgent, boolean gzip) {
		super(new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault()));
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(getParams(), userAgent);
		}
		if (gzip) {
			addRequestInterceptor(new RequestAcceptEncoding());
			addResponseInterceptor(new ResponseContentEncoding());
		}
	}
}
