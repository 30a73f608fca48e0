/*
 * Keeps a page-by-page list of BaseResource items fetched from one URL and lets callers move to
 * the first, previous, next or last page. Each response is parsed in parseJsonTextToList, whose
 * total-count callback stores mRealTotalSize. Every navigation method derives the page count from
 * that value and mPageSize, then calls startLoadItems with the target page index. makeRequest
 * builds the request through the default Api, with this object as both listeners. The list also
 * travels through a Parcel as its url/offset pairs, item count and auto-load flag, written and
 * read in that fixed order.
 */
package com.privarex.xiaoy.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.json.DataType;
import com.privarex.xiaoy.json.JsonParser;
import com.privarex.xiaoy.res.BaseResource;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourcePaginatedList extends PaginatedList<BaseResource> implements Parcelable {

  /**
   * Receives the total item count that JsonParser reports while parsing a page.
   */
  public interface TotalSizeCallback {
    void callback(int totalSize);
  }

  /**
   * Passed to each request in makeRequest; it stays true unless the six-flag constructor sets it.
   */
  private boolean mDrainable = true;

  /**
   * Total item count from the last parsed response; it stays 0 until parseJsonTextToList runs, so
   * before then no navigation method starts a load while mPageSize is positive.
   */
  private int mRealTotalSize;

  public ResourcePaginatedList(String firstUrl) {
    super(firstUrl);
  }

  public ResourcePaginatedList(String firstUrl, boolean autoLoadNextPage) {
    super(firstUrl, autoLoadNextPage);
  }

  /**
   * Both flags are only stored here and passed on to the request in makeRequest.
   */
  public ResourcePaginatedList(String firstUrl, boolean autoLoadNextPage, boolean useAvailableCache, boolean ignoreCacheExpiredTime) {
    super(firstUrl, autoLoadNextPage);
    mShouldCache = useAvailableCache;
    mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
  }

  public ResourcePaginatedList(String firstUrl, boolean autoLoadNextPage, boolean useAvailableCache,
                               boolean ignoreCacheExpiredTime, boolean isCacheCallback) {
    super(firstUrl, autoLoadNextPage);
    mShouldCache = useAvailableCache;
    mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
    mIsCacheCallback = isCacheCallback;
  }

  public ResourcePaginatedList(String firstUrl, boolean autoLoadNextPage, boolean useAvailableCache,
                               boolean ignoreCacheExpiredTime, boolean isCacheCallback, boolean drainable) {
    super(firstUrl, autoLoadNextPage);
    mShouldCache = useAvailableCache;
    mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
    mIsCacheCallback = isCacheCallback;
    mDrainable = drainable;
  }

  public ResourcePaginatedList(List<BaseResource> validItems) {
    super(validItems);
  }

  /**
   * CREATOR uses this to rebuild a list from a Parcel; mRealTotalSize is not restored and starts
   * at 0.
   */
  public ResourcePaginatedList(List<UrlOffsetPair> urlOffsetList, int totalSize, boolean autoLoadNextPage) {
    super(urlOffsetList, totalSize, autoLoadNextPage);
  }

  /**
   * Returns 0 because the parcel written below holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  @Override
  public int getTotalPageSize() {
    // Ceiling division: 25 items with 10 per page gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages,
    // while 30 items give exactly 3. mPageSize must be nonzero or the division throws.
    return mRealTotalSize % mPageSize != 0 ? mRealTotalSize / mPageSize + 1 : mRealTotalSize / mPageSize;

  }

  @Override
  public boolean loadPrePage() {
    boolean loadInProgress = false;
    // Loads only when more than one page exists and the current page comes after the first; on
    // page 3, for example, it loads page 2.
    if (mRealTotalSize > getPageSize()
        && mCurrentPageIndex > 1) {
      LOG.i("ResourcePaginatedList -> loadPrePage() ");
      startLoadItems(mCurrentPageIndex - 1);
      loadInProgress = true;
    }

    return loadInProgress;
  }

  /**
   * @return If it supports no-loading next page,just like already loaded next page, or all items
   * already loaded,return false<br>
   * Return if it is loading next page, otherwise return false.
   */
  public boolean loadNextPage() {
    boolean loadInProgress = false;
    // A total that fits in one page never loads further. The branches below find the last page
    // index the same way getTotalPageSize does: with 25 items and 10 per page the last page is 3,
    // so from page 2 it loads page 3 and on page 3 it returns false.
    if (mRealTotalSize > mPageSize) {
      if (mRealTotalSize % mPageSize != 0) {
        if (mCurrentPageIndex >= mRealTotalSize / mPageSize + 1) {
          return loadInProgress;
        }
      } else {
        if (mCurrentPageIndex >= mRealTotalSize / mPageSize) {
          return loadInProgress;
        }
      }
      LOG.i("ResourcePaginatedList -> loadNextPage()  R :   " + mCurrentPageIndex);
      startLoadItems(mCurrentPageIndex + 1);
      loadInProgress = true;
    }

    return loadInProgress;
  }

  public boolean loadFirstPage() {
    boolean loadInProgress = false;
    // Uses >= rather than >, so a total of exactly one page still reloads page 1 when the current
    // index is anything else.
    if (mRealTotalSize >= mPageSize
        && mCurrentPageIndex != 1) {
      LOG.i("ResourcePaginatedList -> loadFirstPage() ");
      startLoadItems(1);
      loadInProgress = true;
    }

    return loadInProgress;
  }

  public boolean loadLastPage() {
    boolean loadInProgress = false;
    // The log is written before the bounds check, so it also appears when no load starts. With 25
    // items and 10 per page it jumps to page 3 unless the current index is already 3 or more; with
    // 30 items the last page is also 3.
    if (mRealTotalSize >= mPageSize) {
      LOG.i("ResourcePaginatedList -> loadLastPage() ");
      if (mRealTotalSize % mPageSize != 0) {
        if (mCurrentPageIndex >= mRealTotalSize / mPageSize + 1) {
          return loadInProgress;
        } else {
          startLoadItems(mRealTotalSize / mPageSize + 1);
        }
      } else {
        if (mCurrentPageIndex >= mRealTotalSize / mPageSize) {
          return loadInProgress;
        }
        startLoadItems(mRealTotalSize / mPageSize);
      }
      loadInProgress = true;
    }

    return loadInProgress;
  }

  @Override
  public List<BaseResource> parseJsonTextToList(String uri, String jsonText) {

    // The parse type is chosen from the request URI.
    DataType type = Api.getDataType(uri);
    List<BaseResource> list = JsonParser.parseDirWitchTotalCount(jsonText, false, type, new TotalSizeCallback() {
      @Override
      public void callback(int totalSize) {
        // Both totals are overwritten with each reported count, so the latest response sets the
        // page bounds.
        mTotalSize = totalSize;
        mRealTotalSize = mTotalSize;
      }

    });
    return list;
  }

  @Override
  protected String getNextPageUrl(String lastUri, int lastItemCnt) {
    LOG.i("ResourcePaginatedList.getNextPageUrl lastUri=" + lastUri);
    // The same URL is returned for every page, and lastItemCnt is not used.
    return lastUri;
  }

  @Override
  protected void makeHttpParams() {
  }

  @Override
  protected com.android.volley.Request makeRequest(String url, boolean isRefresh,
                                                   boolean isCacheCallback) {
    // The refresh and cache-callback flags come from the arguments, not from mIsCacheCallback; the
    // cache settings come from the fields and the params from getParams().
    Request res = XYApp.get().getDefApi().getList(url, this, this, mShouldCache, mIgnoreCacheExpiredTime, getParams(), isRefresh, isCacheCallback);
    res.setDrainable(mDrainable);
    return res;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // Write order is the pair count, then the offset and uri of each pair, then the item count,
    // then the auto-load flag as 1 or 0. createFromParcel reads in the same order, so both must
    // change together. mRealTotalSize, mDrainable and the cache flags are not written.
    dest.writeInt(mUrlOffsetList.size());
    Iterator<UrlOffsetPair> iter = mUrlOffsetList.iterator();
    while (iter.hasNext()) {
      UrlOffsetPair urlOffsetPair = iter.next();
      dest.writeInt(urlOffsetPair.offset);
      dest.writeString(urlOffsetPair.uri);
    }
    LOG.dev("PaginatedList", "writeInt,getCount()=" + getCount());
    dest.writeInt(getCount());
    dest.writeInt(mAutoLoadNextPage ? 1 : 0);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // hasMore() is computed by the superclass at call time.
    sb.append("{mAutoLoadNextPage:").append(mAutoLoadNextPage).append(", mMoreAvailable:").append(hasMore())
      .append("\turloffset:").append(mUrlOffsetList.toString()).append(" }");
    return sb.toString();
  }

  public static final Creator<ResourcePaginatedList> CREATOR = new Creator<ResourcePaginatedList>() {

    @Override
    public ResourcePaginatedList[] newArray(int size) {
      return new ResourcePaginatedList[size];
    }

    public ResourcePaginatedList createFromParcel(Parcel in) {
      ResourcePaginatedList paginatedList;
      int length = in.readInt();
      List<UrlOffsetPair> urlOffsetList = new ArrayList<UrlOffsetPair>();
      for (int index = 0; index < length; index++) {
        urlOffsetList.add(new UrlOffsetPair(in.readInt(), in.readString()));
      }
      // The count is read in its own statement so that it is taken before the auto-load flag,
      // which is read inside the constructor call.
      int cnt = in.readInt();
      paginatedList = new ResourcePaginatedList(urlOffsetList, cnt, in.readInt() == 1);
      return paginatedList;
    }
  };

}
