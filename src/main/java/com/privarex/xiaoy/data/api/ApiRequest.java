/*
 * Builds Volley requests that post all parameters as one encrypted "data" form field and unwrap
 * JSON replies carrying status, code, cachetime and msg around an encrypted data payload.
 * parseNetworkResponse calls parseResponse, which records the server error, the cache lifetime and
 * the decrypted envelope in fields. parseCacheHeaders then reads those fields, so it must run
 * after parseResponse on the same response. A success reaches the listener through
 * deliverResponse, and once one has been delivered, later errors are dropped. Cache keys keep only
 * the paging parameters.
 */
package com.privarex.xiaoy.data.api;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.privarex.xiaoy.utils.EncryptUtils;
import com.privarex.xiaoy.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends Request {
	private final ApiContext mApiContext;
	private Response.Listener mResponseListener;
	/**
	 * Parameters gathered by addPostParam; they feed the posted body, the cache key and compare.
	 */
	private Map<String, String> mParams=new HashMap<String, String>();
	private boolean mDESEncryt = true;
	/**
	 * Lifetime in seconds read from the last parsed envelope; it stays 0 until a reply with a
	 * status key is parsed.
	 */
	private int cachetime;
	/**
	 * Server-side failure (non-zero status) from a parse, reported by parseNetworkResponse when
	 * parseResponse returns null.
	 */
	private ParseError error;
	/**
	 * Envelope whose data field has been replaced by its decrypted text; set only for network
	 * replies, and written to the cache in place of the raw body.
	 */
	private JSONObject encrytJsonData ;
	/**
	 * Intermediate results are still pending. This will be true only when there
	 * is an original stale copy that is sent first by this request and one more
	 * response to the same request is yet to come.
	 */
	private boolean mIntermediate;
	/**
	 * Set after the listener runs, so deliverError can drop errors arriving after a success.
	 */
	private boolean mResponseDelivered;
	
	/**
	 * Whether or not the response to this volley request can be delivered
	 * multiple times back to the caller
	 */
	private boolean mAllowMultipleResponses;

	public ApiRequest(String url, ApiContext dfeApiContext,
			Response.Listener listener, Response.ErrorListener errorlistener) {
		super(url, errorlistener);
		// Through DefaultRetryPolicy: a 20,000 ms timeout, no retries and no backoff.
		setRetryPolicy(new RetryPolicy(20*1000,0,0, dfeApiContext));
		this.mApiContext = dfeApiContext;
		mResponseListener=listener;
	}

	
	/**
	 * Reads the body as UTF-8 JSON and returns a String: the whole body if it has no status key,
	 * the data field (decrypted when it came from the network) when status is 0, or null after
	 * recording a ParseError for any other status. E.g.
	 * {"status":3,"code":7,"cachetime":0,"msg":"x"} yields null, with error holding 3, 7 and "x".
	 */
	protected Object parseResponse(NetworkResponse networkResponse, boolean isGzipEnc) throws UnsupportedEncodingException {
		String jsonString = new String(networkResponse.data, "utf-8");
		String needdecrypt = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (!jsonObject.has("status")) {
				return jsonString;
			} else {
				// Once status is present, code, cachetime and msg must be too; getInt and
				// getString throw otherwise, ending in the catch below.
				int status = jsonObject.getInt("status");
				int code = jsonObject.getInt("code");
				cachetime = jsonObject.getInt("cachetime");
				String msg = jsonObject.getString("msg");
				if(status == 0){
					// optString gives "" for a missing data key, so the method then returns ""
					// rather than null.
					needdecrypt = jsonObject.optString("data");
					// cached entries already hold the decrypted data
					if(!TextUtils.isEmpty(needdecrypt)&&!networkResponse.formCache){
						needdecrypt = EncryptUtils.decrypt(needdecrypt);
						// Putting the plaintext back into the envelope lets parseCacheHeaders
						// store a body that later parses without decryption.
						jsonObject.put("data", needdecrypt);
						encrytJsonData = jsonObject;
					}
					LOG.i("ApiRequest.parseResponse needdecrypt= " +needdecrypt);
				} else {
					// this is err json
					error = new ParseError(networkResponse,status,code,msg);
					LOG.e("ApiRequest.parseResponse status="+status+",code"+code+",msg="+msg);
				}
			}
		} catch (Exception e) {
			LOG.e("ApiRequest.parseResponse e="+e.toString());
			// Every failure, from malformed JSON to a decryption error, surfaces as this checked
			// type so parseNetworkResponse turns it into a ParseError.
			throw new UnsupportedEncodingException(e.toString());
		}
		return needdecrypt;
	}

	/**
	 * Starts from HttpHeaderParser's entry and replaces its body and expiry; when that parser
	 * gives no entry, null is returned.
	 */
	public Cache.Entry parseCacheHeaders(NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		if (entry != null) {
			// Only a freshly decrypted envelope replaces the data; responses read from the cache
			// keep the body they were stored with.
			if(encrytJsonData!=null){
				try {
					entry.data = encrytJsonData.toString().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			String headerValue = response.headers.get("Cache-Control");
			LOG.w("ApiRequest.parseCacheHeaders :" + "Cache-Control="+ headerValue
					+",cachetime="+cachetime);
			long now = System.currentTimeMillis();
			// The server's cachetime, not Cache-Control, sets expiry, and the 1000L factor keeps
			// the product in long. E.g. cachetime 300 gives now + 300,000 ms; cachetime 0 expires
			// the entry at once.
			entry.ttl = now + cachetime * 1000L;
			entry.softTtl = entry.ttl;
		}else{
			return null;
		}
		return entry;
	}
	

	/**
	 * 是否需要加密
	 * @param encryt true是需要加密，false是不需要加密
	 */
	public void setEncryt(boolean encryt) {
		this.mDESEncryt = encryt;
	}
	/**
	 * 
	 * @param postParams parameters to add to the request
	 */
	public void addPostParam(Map<String, String> postParams) {
		mParams.putAll(postParams);
	}
	/**
	 * Joins raw key=value pairs with a trailing '&', with no URL encoding or encryption, in
	 * HashMap order. E.g. {a=1} gives "a=1&".
	 */
	public String getParams() {
		StringBuilder encodedParams = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter =mParams.entrySet().iterator();  
        while (iter.hasNext()) {  
          Map.Entry<String, String> entry = iter.next();  
          encodedParams.append(entry.getKey()).append('=').append(entry.getValue());
          encodedParams.append('&');
        } 
        return encodedParams.toString();
	}

	@Override
	public Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		StringBuilder encodedParams = new StringBuilder();
		try {
			String endecodeparams = "";
			Iterator<Map.Entry<String, String>> iterencode =mParams.entrySet().iterator();  
	        while (iterencode.hasNext()) {  
	          Map.Entry<String, String> entry = iterencode.next();  
	          if(entry.getValue() == null){
	        	  endecodeparams = entry.getKey();
	          }else{
	        	  endecodeparams = entry.getValue();
	          }
	          encodedParams.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
	        } 
	        LOG.i("ApiRequest.getPostParams url=" + getUrl());
	        if (encodedParams.length() > 0) {
	        	endecodeparams = encodedParams.toString().substring(0,encodedParams.length() - 1);
	        	 LOG.i("ApiRequest.getPostParams every params encoder=" + endecodeparams);
	        }
	        if (encodedParams.length() > 0) {
	        	
	        	endecodeparams = encodedParams.toString().substring(0,
	        			encodedParams.length() - 1);
	        	if (mDESEncryt && !android.text.TextUtils.isEmpty(endecodeparams)) {
	        		 endecodeparams = EncryptUtils.encrypt(endecodeparams);
				}
	        }
	        params.put("data", endecodeparams);
		} catch (Exception e) {
			// Any failure while joining or encrypting becomes an unchecked exception naming the
			// post-params encoding.
			throw new RuntimeException(String.format("encoding not supported:%s",
					getPostParamsEncoding()), e);
		}
        return params;
	}
	
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		LOG.i("ApiRequest.parseNetworkResponse Response size =" +response.data.length+"url:"+getUrl());
		Object obj = null;
		Response rsp = null;
		try {
			obj = parseResponse(response, false);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
		if (obj== null) {
			if(error!=null){
				rsp = Response.error(error);
			}else{
				rsp = Response.error(new ParseError(response));
			}
		} else {
			Cache.Entry entry= parseCacheHeaders(response);
			rsp =Response.success(obj, entry);
		}
		return rsp;	
	}

	
	@Override
	protected void deliverResponse(Object obj,boolean intermediate) {
		mIntermediate = intermediate;
		mResponseListener.onResponse(obj);
		mResponseDelivered = true;
	}
	
	@Override
	public void deliverError(VolleyError error) {
		if(!mResponseDelivered){
			super.deliverError(error);
		}else{
			LOG.i(String.format(
                    "Not devlivering error response for request=[%s], error=[%s] because response already "
                            + "delivered",
                    this, error));
		}
	}
	
	public void setAllowMultipleResponses(boolean value) {
		mAllowMultipleResponses=value;
	}
	public boolean isAllowMultipleResponses() {
		return mAllowMultipleResponses;
	}
	
	/**
	 * Used by subclass to set new Listener for sub paginated request
	 * @param listener
	 */
	public void setListener(Response.Listener listener) {
		mResponseListener=listener;
	}
	
	@Override
	public String getCacheKey() {
		return makeCacheKey(super.getUrl());
	}


	@Override
	public Map<String, String> getHeaders() {
		return mApiContext.getHeaders();
	}


	public boolean isIntermediate() {
		return mIntermediate;
	}


	@Override
	public boolean isErrorNeedGetCache() {
		boolean erroNeedGetCache = false;
		if(mNetworkErrors == null || mNetworkErrors.size() == 0 
				|| shouldCache() == false){
			return erroNeedGetCache;
		}
		if (isRefresh()) { //refresh 只获取网络
			return erroNeedGetCache;
		}
		VolleyError err = mNetworkErrors.get(mNetworkErrors.size()-1);
		if(err instanceof TimeoutError){
			erroNeedGetCache = true;
		}
		if(err instanceof ServerError){
			erroNeedGetCache = true;
		}
		if(err instanceof ParseError){
			erroNeedGetCache = true;
		}
		if(err instanceof NetworkError){
			erroNeedGetCache = true;
		}
		return erroNeedGetCache;
	}

	@Override
	public boolean compare(String url, Map<String, String> params) {
		Map<String, String> map = params;
		Map<String, String> mapother = mParams;
		if (!url.equals(getUrl())) {
			return false;
		}
		Iterator<String> iter;
		if (params != null) {
			if (params.size() >= mParams.size()) {
				map = params;
				mapother = mParams;
			}else{
				map = mParams;
				mapother = params;
			}
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String theVal = mapother.get(key);
				if(!TextUtils.equals(map.get(key), theVal)){
					return false;
				}
			}
		}
		return true;
	}

	
	/**
	 * Only gameId, pagesize and pageindex (the names PaginatedList sets), in that order, distinguish
	 * cache entries; other params share one key. E.g. pageindex=2 and pagesize=10 on "/list" give
	 * "/list?pagesize=10&pageindex=2".
	 */
	private String makeCacheKey(String url) {
		String key = url;
		String[] vals = new String[]{"gameId","pagesize","pageindex"};
		StringBuilder encodedParams = new StringBuilder();	
		for(String pamaKey : vals){
			if(mParams.keySet().contains(pamaKey)){
				if(encodedParams.length() == 0){
					encodedParams.append("?");
				}else{
					encodedParams.append("&");
				}
				encodedParams.append(pamaKey+"="+mParams.get(pamaKey));
			}
		}
		key += encodedParams.toString();
		return key;
	}

	
}
