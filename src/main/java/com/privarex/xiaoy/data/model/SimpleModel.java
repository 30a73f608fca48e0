/*
 * Wraps one POST request whose reply is kept as raw text. startLoad creates the request through
 * the default Api with this object as callback, onResourceResponse stores the reply and notifies
 * observers, and cancel stops the request last created.
 */
package com.privarex.xiaoy.data.model;

import com.android.volley.Request;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.api.PostRequest;

import java.util.Map;

public class SimpleModel extends BaseModel implements PostRequest.PostRequestCallback<String> {

  private String mUri;
  private Map<String, String> mParams;
  private Request mResRequest;
  private String mRes;

  private boolean mIgnoreCacheExpiredTime = false;
  private boolean mShouldCache = false;

  public SimpleModel(String uri) {
    mUri = uri;
    mParams = null;
  }

  public SimpleModel(String uri, Map<String, String> params) {
    mUri = uri;
    mParams = params;
  }

  public SimpleModel(String uri, Map<String, String> params, boolean shouldCache, boolean ignoreCacheExpiredTime) {
    mUri = uri;
    mParams = params;
    mShouldCache = shouldCache;
    mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
  }

  /**
   * Returns null until the first response arrives.
   */
  public String getResult() {
    return mRes;
  }

  /**
   * Each call replaces mResRequest, so cancel reaches only the most recent request.
   */
  public void startLoad() {
    mResRequest = makeRequest();
  }

  private Request makeRequest() {
    return XYApp.get().getDefApi().getSimplePostRequest(mUri, mParams, this, this, mShouldCache,
        mIgnoreCacheExpiredTime,isEncrypt());
  }

  @Override
  public void onResourceResponse(String t) {
    mRes = t;
    notifyDataSetChanged();
  }

  @Override
  public String parseJsonTextToList(String uri, String jsonText) {
    // Returns the body unparsed so that onResourceResponse receives the raw string.
    return jsonText;
  }

  public void cancel() {
    if (mResRequest != null){
      mResRequest.cancel();
    }
  }
}
