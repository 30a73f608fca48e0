/*
 * Loads a single resource by POST through the app's default Api and keeps the parsed result for
 * listeners. startLoad sends the URI and params. parseJsonTextToList turns the response text into
 * one BaseResource, using the data type derived from the URI. onResourceResponse then stores it
 * and notifies through BaseModel. Caching is off unless the four-argument constructor enables it.
 */
package com.privarex.xiaoy.data.model;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.api.PostRequest;
import com.privarex.xiaoy.json.JsonParser;
import com.privarex.xiaoy.res.BaseResource;

import java.util.Map;

/**
 * 单个资源数据模型
 * 
 */
public class ResourceItemModel extends BaseModel implements
		PostRequest.PostRequestCallback<BaseResource> {

	private String mUri;
	private BaseResource mRes;
	private Map<String, String> mParams;
	private boolean mIgnoreCacheExpiredTime = false;
	private boolean mShouldCache = false;

	public ResourceItemModel(String uri) {
		this.mUri = uri;
		this.mParams = null;
	}

	public ResourceItemModel(String uri, Map<String, String> params) {
		this.mUri = uri;
		this.mParams = params;
	}

	/**
	 * @param uri
	 *            The URI of the resource to request.
	 */
	public ResourceItemModel(String uri, Map<String, String> params,
			boolean useAvailableCache, boolean ignoreCacheExpiredTime) {
		mUri = uri;
		mParams = params;
		mShouldCache = useAvailableCache;
		mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
	}

	/**
	 * Null until the first response has arrived.
	 */
	public BaseResource getResult() {
		return mRes;
	}

	@Override
	public void onResourceResponse(BaseResource res) {
		this.mRes = res;
		notifyDataSetChanged();
	}

	/**
	 * 解析单个资源
	 */
	@Override
	public BaseResource parseJsonTextToList(String uri, String jsonText) {
		return JsonParser.parseItem(jsonText, Api.getDataType(uri));
	}

	/**
	 * 开始加载Model
	 */
	public void startLoad() {
		// This model is passed twice, as both callback arguments; the result becomes available
		// through getResult only after onResourceResponse runs.
		XYApp.get().getDefApi()
				.getPostRequest(mUri, mParams, this, this, mShouldCache,
						mIgnoreCacheExpiredTime);
	}

}
