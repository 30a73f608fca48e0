/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the queue
 * with its cache step and network threads. Written from the app's callers.
 */
package com.android.volley;

import com.android.volley.toolbox.ClearCacheRequest;
import com.privarex.xiaoy.utils.LOG;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A request that should be cached goes first to the cache step (one thread), otherwise straight to
 * the network threads. Answers are delivered on the main thread.
 * <ul>
 * <li>A fresh entry answers without the network, unless the request is a refresh; with
 * ignoreCacheExpiredTime an expired entry answers as well.</li>
 * <li>Otherwise the network answers. With cacheCallback, or when the entry is past its soft
 * expiry but not expired, the entry is delivered first as intermediate.</li>
 * <li>A network answer is stored under the cache key when shouldCache, as the entry
 * parseNetworkResponse returned.</li>
 * <li>When the network step fails and isErrorNeedGetCache() says so, the cache entry is
 * delivered instead of the error.</li>
 * </ul>
 */
public class RequestQueue {

	private final Cache mCache;
	private final Network mNetwork;
	private final int mThreadCount;
	private final DispatchExecutor mDispatcher = new DispatchExecutor();
	private final BlockingQueue<Request> mCacheQueue = new LinkedBlockingQueue<Request>();
	private final BlockingQueue<Request> mNetworkQueue = new LinkedBlockingQueue<Request>();

	public RequestQueue(Cache cache, Network network, int threadCount) {
		mCache = cache;
		mNetwork = network;
		mThreadCount = threadCount;
	}

	/**
	 * Starts the cache thread and the network threads.
	 */
	public void start() {
		startThread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					cacheStep(take(mCacheQueue));
				}
			}
		}, "volley-cache");
		for (int i = 0; i < mThreadCount; i++) {
			startThread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						networkStep(take(mNetworkQueue));
					}
				}
			}, "volley-network-" + i);
		}
	}

	public Request add(Request request) {
		if (request.shouldCache()) {
			mCacheQueue.add(request);
		} else {
			mNetworkQueue.add(request);
		}
		return request;
	}

	/**
	 * Cancels the drainable requests still waiting in the queue.
	 */
	public void drain() {
		drain(mCacheQueue);
		drain(mNetworkQueue);
	}

	public DispatchExecutor getCurrentDispatcher() {
		return mDispatcher;
	}

	private void drain(BlockingQueue<Request> queue) {
		for (Iterator<Request> iter = queue.iterator(); iter.hasNext();) {
			Request request = iter.next();
			if (request.mDrainable) {
				request.cancel();
				iter.remove();
			}
		}
	}

	private void cacheStep(Request request) {
		if (request.isCanceled()) {
			return;
		}
		if (request instanceof ClearCacheRequest) {
			// Its parse step clears the cache; there is nothing to fetch.
			deliver(request, request.parseNetworkResponse(null), false);
			return;
		}
		try {
			Cache.Entry entry = mCache.get(request.getCacheKey());
			if (entry != null) {
				boolean answers = !request.isRefresh()
						&& (request.mIgnoreCacheExpiredTime || !entry.refreshNeeded());
				boolean intermediate = request.mCacheCallback
						|| (!request.isRefresh() && !entry.isExpired());
				if (answers || intermediate) {
					Response<?> response = parseEntry(request, entry);
					if (response.isSuccess()) {
						deliver(request, response, !answers);
						if (answers) {
							return;
						}
					}
				}
			}
		} catch (RuntimeException e) {
			LOG.e("RequestQueue.cacheStep " + request + " e=" + e);
		}
		mNetworkQueue.add(request);
	}

	private void networkStep(Request request) {
		if (request.isCanceled()) {
			return;
		}
		VolleyError error;
		try {
			Response<?> response = request.parseNetworkResponse(mNetwork.performRequest(request));
			if (response.isSuccess()) {
				if (request.shouldCache() && response.cacheEntry != null) {
					mCache.put(request.getCacheKey(), response.cacheEntry);
				}
				deliver(request, response, false);
				return;
			}
			error = response.error;
			request.mNetworkErrors.add(error);
		} catch (VolleyError e) {
			error = e;
		} catch (RuntimeException e) {
			LOG.e("RequestQueue.networkStep " + request + " e=" + e);
			error = new VolleyError(e);
		}
		try {
			if (request.isErrorNeedGetCache()) {
				Cache.Entry entry = mCache.get(request.getCacheKey());
				if (entry != null) {
					Response<?> response = parseEntry(request, entry);
					if (response.isSuccess()) {
						LOG.w("RequestQueue.networkStep " + request + " answered from cache after " + error);
						deliver(request, response, false);
						return;
					}
				}
			}
		} catch (RuntimeException e) {
			LOG.e("RequestQueue.networkStep " + request + " cache e=" + e);
		}
		deliver(request, Response.error(error), false);
	}

	private Response<?> parseEntry(Request request, Cache.Entry entry) {
		return request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.headers, true));
	}

	private void deliver(final Request request, final Response<?> response, final boolean intermediate) {
		mDispatcher.execute(new Runnable() {
			@Override
			public void run() {
				if (request.isCanceled()) {
					return;
				}
				if (response.isSuccess()) {
					request.deliverResponse(response.result, intermediate);
				} else {
					request.deliverError(response.error);
				}
			}
		});
	}

	private static Request take(BlockingQueue<Request> queue) {
		while (true) {
			try {
				return queue.take();
			} catch (InterruptedException e) {
				// keep serving
			}
		}
	}

	private static void startThread(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}
}
