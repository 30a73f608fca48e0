/*
 * Holds a list of resources fetched page by page over HTTP. It loads more pages on demand, either
 * automatically as getItem nears the end or by explicit page number. Subclasses build each request
 * and the next-page URL; onPaginatedResponse writes each result into mItems at mCurrentOffset,
 * copies accepted items into mValidItems and notifies listeners. mUrlOffsetList maps the first
 * item index of each page to its URL, and the "pageindex" parameter tracks which page to request.
 * Only one request is current at a time: a different request replaces it, and the slot is cleared
 * on a final response or an error.
 */
package com.privarex.xiaoy.data.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privarex.xiaoy.data.api.ApiRequest;
import com.privarex.xiaoy.data.api.PaginatedRequest;
import com.privarex.xiaoy.res.BaseResource;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表分页类
 * 
 */
public abstract class PaginatedList<T extends BaseResource> extends BaseModel
		implements PaginatedRequest.PaginatedListener<T> {
	@SuppressWarnings("unused")
	private static final String TAG = "PaginatedList";

	/** 每页大小 */
	protected int mPageSize;

	/** 是否不考虑缓存超时 */
	protected boolean mIgnoreCacheExpiredTime;

	/** 是否缓存 */
	protected boolean mShouldCache;

	/** 是否回调缓存数据 */
	protected boolean mIsCacheCallback;

	/** 参数和URL映射List */
	protected List<UrlOffsetPair> mUrlOffsetList;

	/** 是否还存在更多页 */
	private boolean mMoreAvailable;

	/** 刷新次数 */
	private int mRefreshCount;

	/** 刷新是否完成 */
	private boolean mRefreshComplete;

	/** 是否自动加载下一页 */
	protected final boolean mAutoLoadNextPage;

	/** 列表项 */
	protected final List<T> mItems;

	/** 有效列表项 */
	protected final List<T> mValidItems;

	/** 外部过滤器 */
	private FilterRes mFilterRes;

	/**
	 * Notified just before each new page request is issued.
	 */
	private StartLoadListence mStartLoadListence;

	/** 当前请求 */
	private Request mCurrentRequest;

	/** 缓存 */
	private Cache.Entry cache;

	/** 上一次翻到的列表位置 */
	private int mLastPositionRequested;

	/** 当前请求的偏移 */
	private int mCurrentOffset;

	/** 最后一个分页结果 */
	protected Object mLastResponse;

	/**
	 * Half-width of the window of items that flushUnusedPages keeps around the last requested
	 * position.
	 */
	private int mWindowDistance = 12;

	/** 是否中间状态 */
	private boolean mIntermediate;

	/** 总条目数 */
	protected int mTotalSize = 0;

	/** 当前页数 */
	protected int mCurrentPageIndex = 1;

	/**
	 * Wraps an already-loaded list. mItems and mValidItems are the same list object here. No URL
	 * pair is added and mMoreAvailable stays false, so startLoadItems issues no request.
	 */
	protected PaginatedList(List<T> validItems) {
		mPageSize = 20;
		mIgnoreCacheExpiredTime = false;
		mShouldCache = true;
		mIsCacheCallback = false;
		mUrlOffsetList = new ArrayList<UrlOffsetPair>();
		mRefreshComplete = false;
		mMoreAvailable = false;
		mShouldCache = true;
		mAutoLoadNextPage = false;
		mIntermediate = false;
		
		mItems = validItems;
		mValidItems = validItems;
	}

	protected PaginatedList(String pageUri) {
		this(pageUri, true);
	}

	/**
	 * Starts with one pair mapping offset 0 to pageUri and marks more data as available, so the
	 * first startLoadItems call issues a request.
	 */
	protected PaginatedList(String pageUri, boolean autoLoadNextPage) {
		mPageSize = 20;
		mIgnoreCacheExpiredTime = false;
		mShouldCache = true;
		mIsCacheCallback = false;
		mUrlOffsetList = new ArrayList<UrlOffsetPair>();
		mRefreshComplete = false;
		mIntermediate = false;
		
		mItems = new ArrayList<T>();
		mValidItems = new ArrayList<T>();
		
		mUrlOffsetList.add(new UrlOffsetPair(0, pageUri));
		mMoreAvailable = true;
		mAutoLoadNextPage = autoLoadNextPage;
	}

	public void setFilterRes(FilterRes filterRes) {
		mFilterRes = filterRes;
	}

	public void setStartLoadListence(StartLoadListence listence) {
		mStartLoadListence = listence;
	}

	public boolean isIntermediate() {
		return mIntermediate;
	}

	/**
	 * Reuses a saved URL/offset list and fills cnt null placeholders in both lists, so getItem
	 * sees null at those positions and fetches the page that covers them. Position 0 is the
	 * exception, since getItem only requests when the target index is above 0. The pair added by
	 * the delegated constructor is discarded when mUrlOffsetList is replaced.
	 */
	protected PaginatedList(List<UrlOffsetPair> list, int cnt, boolean autoLoadNextPage) {
		this(null, autoLoadNextPage);
		mUrlOffsetList = list;
		for (int j = 0; j < cnt; j++) {
			mItems.add(null);
			mValidItems.add(null);
		}

	}

	/**
	 * 是否有更多数据
	 */
	public boolean hasMore() {
		return mMoreAvailable;
	}

	/**
	 * 请求更多列表
	 */
	private void requestMoreItemsIfNoRequestExists(UrlOffsetPair uriOffsetPair,
			boolean flushCache, boolean cacheCallback) {

		// Skips the call when an identical request (same URL and current params) is already
		// current; otherwise the running one is cancelled before it is replaced.
		if (mCurrentRequest != null) {
			boolean same = mCurrentRequest.compare(uriOffsetPair.uri,
					getParams());
			if (same) {
				return;
			}
			mCurrentRequest.cancel();

		}
		// mCurrentOffset must be set before the request starts, because onPaginatedResponse reads
		// it to decide where the returned items go.
		mCurrentOffset = uriOffsetPair.offset;
		makeHttpParams();
		if (mStartLoadListence != null) {
			mStartLoadListence.start();
		}
		// The request is kept so later calls can compare against it, and so onPaginatedResponse
		// can read its intermediate flag and params.
		mCurrentRequest = makeRequest(uriOffsetPair.uri, flushCache,
				cacheCallback);
	}

	protected abstract Request makeRequest(String url,
			boolean flushCache, boolean cacheCallback);

	/**
	 * 清除当前请求
	 */
	public void clearTransientState() {
		// Dropping the reference lets the next request start without a compare or cancel; the
		// request itself is not cancelled here.
		mCurrentRequest = null;
	}

	/**
	 * 清除掉其他不必显示的列表项
	 */
	public void flushUnusedPages() {
		// Keeps items from mLastPositionRequested - mWindowDistance - 1 up to
		// mLastPositionRequested + mWindowDistance - 1 and nulls the rest without shrinking the
		// lists. With position 30 and distance 12, indices 17 to 41 stay. Nulled slots are fetched
		// again when getItem reaches them.
		if (mLastPositionRequested >= 0) {
			for (int i = 0; i < mItems.size(); i++) {
				if (i < mLastPositionRequested - mWindowDistance - 1
						|| i >= mLastPositionRequested + mWindowDistance) {

					mItems.set(i, null);
					mValidItems.set(i, null);
				}
			}
		}
	}

	/**
	 * 有效列表项数量
	 */
	public int getCount() {
		return mValidItems.size();
	}

	/**
	 * 得到一个列表项
	 */
	public final Object getItem(int position) {

		if (position < 0) {
			throw new IllegalArgumentException(
					String.format(
							"Can't return an item with a negative index: %d",
							position));
		}
		// Recorded for flushUnusedPages, which keeps a window around this position.
		mLastPositionRequested = position;
		Object obj = null;
		boolean hasError = false;
		if (position < getCount()) {
			obj = mValidItems.get(position);
			// While an error is pending, getItem requests no page, so scrolling does not retry;
			// retryLoadItems does that.
			hasError = getVolleyError() != null;

			int destIndex = 0;
			// Prefetch: within 3 items of the end (e.g. position 18 of 20), the page starting at
			// getCount() is requested.
			if (mAutoLoadNextPage && mMoreAvailable && getCount() - position < 3 && !hasError) {
				destIndex = getCount();
			}
			// A null slot, whether a placeholder or a flushed item, overrides the prefetch target
			// with its own position.
			if (obj == null && !hasError) {
				destIndex = position;
			}
			if (destIndex > 0) {
				UrlOffsetPair urloffsetpair = null;
				Iterator<UrlOffsetPair> iterator = mUrlOffsetList.iterator();
				// Takes the last pair whose offset is not above destIndex, the page that holds it.
				// With pairs 0 and 20 and 20 items, position 18 gives destIndex 20 and page
				// 20 / 20 + 1 = 2; a null at position 5 gives page 1.
				while (iterator.hasNext()) {
					UrlOffsetPair pair = iterator.next();
					if (pair.offset > destIndex) {
						break;
					}
					urloffsetpair = pair;
				}

				// Reached when no pair has an offset at or below destIndex; the last pair is then
				// used.
				if (urloffsetpair == null) {
					urloffsetpair = mUrlOffsetList
							.get(mUrlOffsetList.size() - 1);
				}
				// pageindex is derived from the pair's offset, e.g. offset 40 with page size 20
				// gives page 3.
				updateParams(urloffsetpair.offset / mPageSize + 1);
				requestMoreItemsIfNoRequestExists(urloffsetpair, false, false);
			}
		}

		return obj;

	}

	/**
	 * 是否还有更多列表页
	 */
	public boolean isMoreAvailable() {
		return mMoreAvailable;
	}

	/**
	 * 是否初始化结束
	 */
	public boolean isReady() {
		// True once any response has arrived or the list holds entries, null placeholders
		// included.
		return mLastResponse != null || mItems.size() > 0;
	}

	@Override
	public void onErrorResponse(VolleyError volleyerror) {
		// Clearing the current request lets retryLoadItems issue a fresh request instead of
		// matching the failed one.
		LOG.i("PaginatedList.onErrorResponse!");
		mIntermediate = false;
		clearTransientState();
		super.onErrorResponse(volleyerror);
	}

	@Override
	public void onPaginatedResponse(List<T> list) {
		// A successful page clears any earlier error, which lets getItem prefetch again.
		clearErrors();

		if (mCurrentRequest != null) {
			// The cast requires every request returned by makeRequest to be an ApiRequest.
			boolean intermediate = ((ApiRequest) mCurrentRequest).isIntermediate();

			// 中间(缓存)数据之后收到最终数据时，先清除缓存数据
			if (mIntermediate && !intermediate) {
				LOG.i("PaginatedList.onPaginatedResponse clear cahcer data!");
				mItems.clear();
				mValidItems.clear();
			}
			// Remembered so that the next, final response knows to discard these cached items
			// first.
			mIntermediate = intermediate;
		}

		// Any response, even an empty one, makes isReady true.
		mLastResponse = list;

		int listSize = list.size();
		if (mFilterRes != null) {
			// The filter is told the batch size before items are checked, and complete is called
			// after the merge.
			mFilterRes.start(listSize);
		}

		// A response larger than the page size is logged but still merged in full.
		if (listSize > mPageSize) {
			String msg = String.format(
					"PaginatedList.onPaginatedResponse: server error !! listSize=%s,pageSize=%s,auoutLoadNextPage=%s",
					listSize, mPageSize, mAutoLoadNextPage);
			LOG.e(msg);
		}

		LOG.i(String
				.format("PaginatedList.onPaginatedResponse: %s\t mCurrentOffset:%d\t mItems.size:%d\t list.size:%d\t params:%s",
						mCurrentRequest == null ? "null" : mCurrentRequest
								.toString(), mCurrentOffset, mItems.size(),
						list.size(),
						mCurrentRequest == null ? "null" : new String(
								((ApiRequest) mCurrentRequest).getParams())));

		// Offset at or past the end means a new page, which is appended. Loads from startLoadItems
		// use offset 0, so over a non-empty list they take the else branch and rebuild it; a page
		// inside the list (e.g. a flushed page fetched again) fills its own slots.
		if (mCurrentOffset >= mItems.size()) {
			for (Iterator<T> iterator = list.iterator(); iterator.hasNext();) {
				T t = iterator.next();
				mItems.add(t);
				addValidItem(t);
			}

		} else {
			int j = 0;
			LOG.i("PaginatedList.onPaginatedResponse: from startLoadItems!!");
			// At offset 0 both lists are emptied, so every element below is appended and the lists
			// hold only this response.
			if (mCurrentOffset == 0) {
				refreshComplete();
			}
			for (; j < listSize; j++) {
				T t = list.get(j);
				if (mCurrentOffset + j < mItems.size()) {
					mItems.set(j + mCurrentOffset, t);
					mValidItems.set(j + mCurrentOffset, t);
				} else {
					mItems.add(t);
					addValidItem(t);
				}
			}
		}

		if (mFilterRes != null) {
			mFilterRes.complete();
		}
		UrlOffsetPair lastUrlOffsetPair = mUrlOffsetList
				.get(mUrlOffsetList.size() - 1);
		String maxtime = getParams().get("maxtime");
		String currentPage = getParams().get("pageindex");
		// More pages exist only with auto-loading on, and only after a full page (e.g. 20 of 20)
		// or an empty first page while a maxtime parameter is set. A short page such as 7 of 20
		// ends loading.
		mMoreAvailable = mPageSize > 0
				&& mAutoLoadNextPage
				&& (listSize >= mPageSize || (!TextUtils.isEmpty(maxtime) && listSize == 0 && "1"
						.equals(currentPage)));
		if (!mMoreAvailable) {
			LOG.w("PaginatedList.onPaginatedResponse lastPage!!");
		}
		if (mMoreAvailable) {
			// The new pair's offset is the current item count, so with 40 items the next page
			// starts at 40 and pageindex becomes 40 / 20 + 1 = 3. An empty URL from getNextPageUrl
			// adds no pair, and getItem then falls back to an earlier one.
			String nextPageUri = getNextPageUrl(lastUrlOffsetPair.uri,
					mItems.size());
			if (!TextUtils.isEmpty(nextPageUri)) {
				mUrlOffsetList.add(new UrlOffsetPair(mItems.size(), nextPageUri));
			}
			updateParams(mItems.size() / mPageSize + 1);
		}

		// An intermediate response keeps its request current, so a repeated getItem call matches
		// it and starts no duplicate while the final data is pending.
		if (!mIntermediate) {
			clearTransientState();
		}

		LOG.i("PaginatedList -> notifyDataSetChanged()  :  mCurrentPageIndex "
				+ mCurrentPageIndex);
		notifyDataSetChanged();

	}

	/**
	 * 添加并过滤有效列表内容
	 */
	private void addValidItem(T t) {
		// Rejects nulls, items already present (by equals), items whose isValid is -1, and items
		// the filter refuses. Only accepted items reach mValidItems, so getCount can be smaller
		// than mItems.size().
		if (t != null) {
			if (!mValidItems.contains(t)) {
				if (t.isValid != -1) {
					if (mFilterRes != null) {
						if (mFilterRes.filter(t)) {
							mValidItems.add(t);
						}
					} else {
						mValidItems.add(t);
					}

				}
			} else {
				LOG.i("PaginatedList.addValidItem: t has contains");
			}
		}
	}

	/**
	 * 下一页地址
	 */
	protected abstract String getNextPageUrl(String lastUri, int lastItemCnt);

	public int getRefreshCount() {
		return mRefreshCount;
	}

	/**
	 * 重置有效列表项
	 */
	public void resetValidItems() {
		// Rebuilds mValidItems from mItems through addValidItem; null placeholders are dropped
		// because nulls are skipped.
		mValidItems.clear();
		for (Iterator<T> iterator = mItems.iterator(); iterator.hasNext();) {
			T t = iterator.next();
			addValidItem(t);
		}

	}

	/**
	 * 重置列表项
	 */
	public void resetItems() {
		// Marks more data as available so a following startLoadItems is allowed to request again.
		mMoreAvailable = true;
		mItems.clear();
		mValidItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		LOG.i("PaginatedList.refresh!!");
		mMoreAvailable = true;
		// A true flushCache turns the cache callback off. Page params are reset only in auto-load
		// mode, so manual paging keeps its current page.
		mRefreshCount = 0;
		mRefreshComplete = false;
		if (mAutoLoadNextPage) {
			initPageParams();
		}
		startLoadItems(true);
	}

	/**
	 * 刷新完成
	 */
	protected void refreshComplete() {
		// Called when a response for offset 0 arrives over a non-empty list, so old contents are
		// dropped just before the new page is written. The flag is read once by
		// hasRefreshComplete.
		mItems.clear();
		mValidItems.clear();
		mRefreshComplete = true;
	}

	/**
	 * 设置列表参数
	 */
	protected abstract void makeHttpParams();

	public BaseResource getBaseResource(final BaseResource res) {
		BaseResource t = null;
		for (Iterator<T> iterator = mItems.iterator(); iterator.hasNext();) {
			t = iterator.next();
			// Matching uses res.equals, so res must not be null; the stored instance is returned,
			// not res.
			if (res.equals(t)) {
				return t;
			}
		}

		return null;
	}

	public boolean hasRefreshComplete() {
		// One-shot: returns true only on the first call after a refresh completes, then resets the
		// flag.
		boolean refreshComplete = false;
		if (mRefreshComplete) {
			mRefreshComplete = false;
			refreshComplete = true;
		}
		return refreshComplete;

	}

	/**
	 * 重试连接
	 */
	public void retryLoadItems() {
		// Acts only after a failed response. It re-requests the pair whose offset equals
		// mCurrentOffset, and clearing the current request first keeps the in-flight check from
		// treating the retry as a duplicate.
		if (inErrorState()) {
			clearTransientState();
			UrlOffsetPair urlOffsetPair = null;
			if (mCurrentOffset != -1) {
				Iterator<UrlOffsetPair> iter = mUrlOffsetList.iterator();
				do {
					urlOffsetPair = iter.next();
				} while (mCurrentOffset != urlOffsetPair.offset);
			}

			if (urlOffsetPair == null) {
				urlOffsetPair = mUrlOffsetList
						.get(mUrlOffsetList.size() - 1);
			}
			requestMoreItemsIfNoRequestExists(urlOffsetPair, false, false);
		}
	}

	public void setWindowDistance(int distance) {
		mWindowDistance = distance;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public Cache.Entry getCache() {
		return cache;
	}

	/**
	 * 加载列表
	 */
	public synchronized void startLoadItems(boolean flushCache) {
		boolean cacheCallback = false;
		// Does nothing once the last page has been reached; refresh, resetItems and
		// startLoadItems(int) set mMoreAvailable again.
		if (mMoreAvailable && mUrlOffsetList.size() > 0) {
			clearErrors();
			UrlOffsetPair firstUrlOffsetPair = mUrlOffsetList
					.get(0);
			// Later page pairs are dropped; responses rebuild them as loading proceeds from the
			// first URL.
			mUrlOffsetList.clear();
			mUrlOffsetList.add(firstUrlOffsetPair);
			if (flushCache) {
				cacheCallback = false;
			} else {
				// Cached data is reported first only when not flushing and mIsCacheCallback is
				// set.
				cacheCallback = mIsCacheCallback;
			}
			requestMoreItemsIfNoRequestExists(firstUrlOffsetPair, flushCache,
					cacheCallback);
		}

	}

	public void startLoadItems() {
		// Resets pageindex to 1 and sends pagesize, then loads without flushing the cache.
		initPageParams();
		startLoadItems(false);
	}

	protected void startLoadItems(int page) {
		LOG.i("PaginatedList -> startLoadItems()  " + page
				+ " mAutoLoadNextPage " + mAutoLoadNextPage);
		// Explicit page numbers are only for manual paging: with auto-load on this throws, and a
		// page below 1 is rejected too.
		if (mAutoLoadNextPage) {
			throw new IllegalArgumentException("使用自动加载下一页，不能随意翻页！！");
		} else {
			if (page < 1) {
				throw new IllegalArgumentException();
			}
			// Set again so that the guard in startLoadItems(boolean) lets the request through,
			// even after a short page ended loading.
			mMoreAvailable = true;
			updateParams(page);
			startLoadItems(false);
		}
	}

	public int getTotalPageSize() {
		// Ceiling division: 45 items at 20 per page give 3 pages, and 40 give 2.
		if (mTotalSize % mPageSize != 0) {
			return mTotalSize / mPageSize + 1;
		} else {
			return mTotalSize / mPageSize;
		}
	}

	public boolean paginateLoadPage(int destPage) {
		// Returns false without a request when destPage is already current.
		if (mCurrentPageIndex != destPage) {
			LOG.i("PaginatedList -> paginateLoadPage()  ");
			startLoadItems(destPage);
			return true;
		} else {
			return false;
		}
	}

	public boolean loadPrePage() {
		// Requires more than one page's worth of items and a current page above 1.
		if (mTotalSize > mPageSize && mCurrentPageIndex > 1) {
			LOG.i("PaginatedList -> loadPrePage()  ");
			startLoadItems(mCurrentPageIndex - 1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加载下一页，成功发起请求时返回true
	 */
	public boolean loadNextPage() {
		if (mTotalSize > mPageSize) {
			// Stops at the last page: a total of 45 with size 20 gives max page 3, so from page 3
			// nothing is requested.
			if (mTotalSize % mPageSize != 0) {
				int maxPage = mTotalSize / mPageSize + 1;
				if (mCurrentPageIndex >= maxPage) {
					return false;
				}
			} else if (mCurrentPageIndex >= mTotalSize / mPageSize) {
				return false;
			}
			LOG.i("PaginatedList -> loadNextPage()  P:   " + mCurrentPageIndex);
			startLoadItems(mCurrentPageIndex + 1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加载第一页
	 */
	public boolean loadFirstPage() {
		// Uses >=, so exactly one full page still counts; from page 1 nothing is requested.
		if (mTotalSize >= mPageSize && mCurrentPageIndex != 1) {
			LOG.i("PaginatedList -> loadFirstPage()  ");
			startLoadItems(1);
			return true;
		} else {
			return false;
		}
	}

	public boolean loadLastPage() {
		// Targets the last page by the same ceiling rule, e.g. page 3 for 45 items at 20 per page,
		// and returns false when already there.
		if (mTotalSize >= mPageSize) {
			LOG.i("PaginatedList -> loadLastPage()  ");
			if (mTotalSize % mPageSize != 0) {
				if (mCurrentPageIndex >= mTotalSize / mPageSize + 1) {
					return false;
				} else {
					startLoadItems(mTotalSize / mPageSize + 1);
				}
			} else if (mCurrentPageIndex >= mTotalSize / mPageSize) {
				return false;
			} else {
				startLoadItems(mTotalSize / mPageSize);
			}
			return true;
		} else {
			return false;
		}

	}

	private void initPageParams() {
		LOG.i("PaginatedList -> initPageParams()");
		// Sets both paging parameters through addParams. updateParams later changes only
		// pageindex, which onPaginatedResponse reads back through getParams.
		mCurrentPageIndex = 1;
		addParams("pageindex", String.valueOf(mCurrentPageIndex));
		addParams("pagesize", String.valueOf(mPageSize));
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	public void setCurrentPageIndex(int index) {
		mCurrentPageIndex = index;
	}

	/**
	 * 更新参数
	 */
	private void updateParams(int newPageIndex) {
		LOG.i("PaginatedList -> updateParams()  " + newPageIndex);
		mCurrentPageIndex = newPageIndex;
		addParams("pageindex", String.valueOf(mCurrentPageIndex));
	}

	public void saveState(Bundle bundle) {
		LOG.dev("PaginatedList", "saveState");
		// Only a marker is written; list contents and paging state are not saved.
		bundle.putString("state", "ok");
	}

	/**
	 * Maps the first item index of a page to the URL that loads it; the scan in getItem expects
	 * these pairs in ascending offset order.
	 */
	protected static class UrlOffsetPair {

		public final int offset;
		public final String uri;

		public UrlOffsetPair(int offset, String uri) {
			this.offset = offset;
			this.uri = uri;
		}

		@Override
		public String toString() {
			return String.format("UrlOffsetPair.toString: %s\t%d", uri, offset);
		}
	}

	/**
	 * start receives each response's size before merging, filter decides per item whether it
	 * enters mValidItems, and complete follows the merge.
	 */
	public static interface FilterRes {

		public void start(int sizes);

		public void complete();

		public boolean filter(BaseResource baseresource);
	}

	/**
	 * Called just before each new page request is issued.
	 */
	public static interface StartLoadListence {

		public void start();
	}

}
