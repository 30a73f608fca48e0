/*
 * Process-wide singleton that limits how many download threads run. Tasks wait in per-component
 * maps kept in insertion order (component id to task id to task) and move into
 * mDownloadsInProgress when startDownloadThread launches them, subject to a global cap and a
 * per-component cap from XYConstants. Task.startIfReady enqueues, Task.isReadyToStart asks
 * hasDownloadInQueue, and dequeueDownload frees a slot and launches the next waiting task; every
 * public method synchronizes on the one instance.
 */
package com.privarex.xiaoy.mgr.download;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class DownloadHandler {

	/**
	 * 消费者队列
	 */
	private final LinkedHashMap<Integer, LinkedHashMap<Long, Task>>	mDownloadsCollection	= new LinkedHashMap<Integer, LinkedHashMap<Long, Task>>();
	/**
	 * 现在正加载的任务
	 */
	private final HashMap<Long, Task>								mDownloadsInProgress	= new HashMap<Long, Task>();
	private static final DownloadHandler							mDownloadHandler		= new DownloadHandler();
	public static DownloadHandler getInstance() {
		return mDownloadHandler;
	}

	/**
	 * A task id already waiting in its component is ignored without a new scan; one that is only
	 * running is not checked here. Each new entry triggers a start attempt.
	 */
	public synchronized void enqueueDownload(Task task) {
		if (mDownloadsCollection.containsKey(task.mComponentId)) {
			LinkedHashMap<Long, Task> mDownloadsQueue = mDownloadsCollection.get(task.mComponentId);
			if (!mDownloadsQueue.containsKey(task.mId)) {
				mDownloadsQueue.put(task.mId, task);
				startDownloadThread();
			}
		} else {
			LinkedHashMap<Long, Task> mDownloadsQueue = new LinkedHashMap<Long, Task>();
			mDownloadsQueue.put(task.mId, task);
			mDownloadsCollection.put(task.mComponentId, mDownloadsQueue);
			startDownloadThread();
		}
	}

	/*
	 * 1.总共最多4个下载线程 2.每个队列最多2个下载线程
	 */
	private synchronized void startDownloadThread() {
		// Components are visited in the order first enqueued and tasks in insertion order. With a
		// global cap of 4 and a component cap of 2, a component holding 1 running and 3 waiting
		// tasks starts one more, then the scan moves on with 2 global slots left.
		Set<Integer> keySet = mDownloadsCollection.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (mDownloadsInProgress.size() < XYConstants.mMaxConcurrentDownloadsAllowed
				&& iterator.hasNext()) {
			Integer componentId = iterator.next();
			LinkedHashMap<Long, Task> mDownloadsQueue = mDownloadsCollection.get(componentId);
			// Counts this component's already running tasks so the per-component cap includes
			// starts from earlier scans.
			int componentHasStartCount = 0;
			for (Task temptask : mDownloadsInProgress.values()) {
				if (temptask.mComponentId == componentId) {
					componentHasStartCount++;
				}
			}

			Set<Long> keySetInner = mDownloadsQueue.keySet();
			Iterator<Long> iteratorInner = keySetInner.iterator();
			ArrayList<Long> taskIdsList = new ArrayList<Long>();
			// 已启动线程的任务随后从队列中清除
			while (componentHasStartCount < XYConstants.mMaxConcurrentComponentDownloadsAllowed
					&& mDownloadsInProgress.size() < XYConstants.mMaxConcurrentDownloadsAllowed
					&& iteratorInner.hasNext()) {
				long taskId = iteratorInner.next();
				Task temptask = mDownloadsQueue.get(taskId);

				LOG.i(String.format("DownloadHandler.startDownloadThread ："
						+" name=%s,control=%s,status=%s,queue.size=%s,mDownloadsInProgress=%s",
						temptask.mName,temptask.mControl,temptask.mStatus,mDownloadsQueue.size(),mDownloadsInProgress.size()));

				// Paused or canceled tasks are skipped but stay queued; since the Task object is
				// shared, a later scan can start one once its mControl changes.
				if (temptask.mControl != Downloads.Impl.CONTROL_CANCELED
				&& temptask.mControl != Downloads.Impl.CONTROL_PAUSED) {
					// 启动任务
					temptask.startDownloadThread();
					// 计数器
					taskIdsList.add(taskId);
					componentHasStartCount++;
					LOG.i("DownloadHandler.startDownloadThread ：" + " component id = "
							+ componentId + ",startCount = " + componentHasStartCount);
					// 加入进度组
					mDownloadsInProgress.put(taskId, temptask);
					LOG.i("DownloadHandler started download for : " + temptask.mName);
				}
			}

			// Removal waits until the inner loop ends, because removing through the key set during
			// iteration would throw ConcurrentModificationException. An emptied component map is
			// dropped through the outer iterator, which is positioned on it.
			for (long taskId : taskIdsList) {
				LOG.i("DownloadHandler.startDownloadThread ：" + "  queue remove id =  " + taskId);
				mDownloadsQueue.remove(taskId);
				if (mDownloadsQueue.size() == 0) {
					iterator.remove();
					mDownloadsQueue = null;
				}
			}
		}
	}

	/**
	 * True when the id is running or waiting in any component; Task.isReadyToStart uses this to
	 * avoid enqueuing twice.
	 */
	public synchronized boolean hasDownloadInQueue(long taskId) {
		if (mDownloadsInProgress.containsKey(taskId)) {
			return true;
		} else {
			Collection<LinkedHashMap<Long, Task>> dc = mDownloadsCollection.values();
			Iterator<LinkedHashMap<Long, Task>> dci = dc.iterator();
			while (dci.hasNext()) {
				LinkedHashMap<Long, Task> takstmh = dci.next();
				if (takstmh.containsKey(taskId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes a finished or stopped task from the running set (no effect if absent) and refills
	 * free slots. notifyAll wakes any thread waiting on this handler once nothing runs or waits.
	 */
	public synchronized void dequeueDownload(long taskId) {
		Task task = mDownloadsInProgress.remove(taskId);

		// 启动下一个下载项
		startDownloadThread();
		if (mDownloadsInProgress.size() == 0 && mDownloadsCollection.size() == 0) {
			notifyAll();
		}
	}

	/**
	 * Touches only the waiting queues. A running task stays in mDownloadsInProgress, and an
	 * emptied component map is removed, as startDownloadThread does.
	 */
	public synchronized void dequeueWriteDownload(long taskId) {
		// Every component map is scanned, so an id present in two components is removed from both.
		Collection<LinkedHashMap<Long, Task>> dc = mDownloadsCollection.values();
		Iterator<LinkedHashMap<Long, Task>> dci = dc.iterator();
		while (dci.hasNext()) {
			LinkedHashMap<Long, Task> takstmh = dci.next();
			if (takstmh.containsKey(taskId)) {
				takstmh.remove(taskId);
				if (takstmh.size() == 0) {
					dci.remove();
				}
			}
		}
	}

}
