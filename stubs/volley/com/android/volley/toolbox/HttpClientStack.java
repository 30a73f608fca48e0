/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): an
 * HttpStack over Apache HttpClient.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientStack implements HttpStack {

	private final HttpClient mClient;

	public HttpClientStack(HttpClient client) {
		mClient = client;
	}

	@Override
	public HttpResponse performRequest(Request request) throws IOException {
		HttpUriRequest httpRequest;
		Map<String, String> postParams = request.getPostParams();
		// Only POST or GET, by post params; Volley follows the request's method and body.
		if (postParams != null) {
			HttpPost post = new HttpPost(request.getUrl());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : postParams.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, request.getPostParamsEncoding()));
			httpRequest = post;
		} else {
			httpRequest = new HttpGet(request.getUrl());
		}
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			httpRequest.setHeader(header.getKey(), header.getValue());
		}
		int timeoutMs = request.getTimeoutMs();
		// Volley fixes the connect timeout at 5000 ms; here both use the request's.
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), timeoutMs);
		HttpConnectionParams.setSoTimeout(httpRequest.getParams(), timeoutMs);
		return mClient.execute(httpRequest);
	}
}
