/*
 * Holds one download row from the downloads provider and decides when that download may be queued
 * and started. Task.Reader copies a positioned cursor row into the public fields. startIfReady
 * checks isReadyToStart against the shared DownloadHandler queues, writes STATUS_WAITING back to
 * the provider and enqueues the task; DownloadHandler later calls startDownloadThread, which marks
 * the row STATUS_RUNNING and hands a WorkThread to SystemFacade. Status, control and byte fields
 * are read directly by DownloadHandler and DownloadNotification, so they must reflect the provider
 * row.
 */
package com.privarex.xiaoy.mgr.domain;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.mgr.ManagedItemStatus;
import com.privarex.xiaoy.mgr.download.DownloadHandler;
import com.privarex.xiaoy.mgr.download.SystemFacade;
import com.privarex.xiaoy.mgr.download.WorkThread;
import com.privarex.xiaoy.provider.MgmtUriHelper;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;

public class Task {
	private static String	TAG						= "Task";
	public static final int	NETWORK_OK				= 1;			// network is
																	// usable
	public static final int	NETWORK_NO_CONNECTION	= 2;			// no network
																	// connection

	private Context				mContext;
	public long					mId;
	public String				mUrl;
	public String				mName;
	public String				mUpgradedPkgName;
	public String				mPkgName;
	public String				mPath;
	public int					mStatus;
	public long					mTotalTime;
	public long					mLastMod;
	private String				mCreateDate;
	public String				mIcon;
	public String				mVersionName;
	public int					mVersionCode;

	public String				mIsNew;

	/**
	 * Stays -1 until the provider row is read; DownloadNotification shows 0 percent for any size
	 * of zero or less.
	 */
	public long					mTotalBytes				= -1;
	public String				mETag;

	public long					mCurrentBytes			= 0;
	public int					mMaxRetryCount;
	/**
	 * Compared with mMaxRetryCount in restartTime to decide whether a retrying task may restart at
	 * once.
	 */
	public int					mRetryCount				= 0;
	/**
	 * Keys the per-component queue in DownloadHandler and is also a path segment of getTaskUri, so
	 * changing it moves the task to another queue and another provider row.
	 */
	public int					mComponentId			= 0;
	private SystemFacade		mSystemFacade;
	public int					mControl;

	public Task(Context context, SystemFacade systemFacade) {
		this.mContext = context;
		this.mSystemFacade = systemFacade;
	}

	/**
	 * DownloadHandler calls this once a slot is free. The provider row is rewritten only when it
	 * is not already RUNNING with CONTROL_NULL, so a repeated start skips the write, and the
	 * thread is started either way.
	 */
	public void startDownloadThread() {
		WorkThread downloader = WorkThread.newInstance(mContext, mSystemFacade,
				this);
		if (mStatus != Downloads.Impl.STATUS_RUNNING
				|| mControl != Downloads.Impl.CONTROL_NULL) {
			mStatus = Downloads.Impl.STATUS_RUNNING;
			ContentValues values = new ContentValues();
			values.put("STATUS", mStatus);
			values.put("CONTROL", Downloads.Impl.CONTROL_NULL);
			mContext.getContentResolver().update(getTaskUri(), values, null,
					null);
		}
		mSystemFacade.startThread(downloader);
	}

	/**
	 * Only a successful task moves its file: an existing file at the final location is deleted
	 * first so renameTo can take its place, and mPath changes only when the rename worked. Any
	 * exception is logged and swallowed, leaving mPath as it was.
	 */
	public void onTaskCompleted() {
		try {
			if (mStatus == Downloads.Impl.STATUS_SUCCESS) {
				File localFile = FileUtils.getDownloadedFile(mName, mUrl);

				if (localFile.exists()) {
					localFile.delete();
				}
				File newPathFile = new File(mPath);
				boolean success = newPathFile.renameTo(localFile);
				if (success) {
					mPath = localFile.getAbsolutePath();
				}
				LOG.i("task Completed delete temp new path is " + mPath);
			}
		} catch (Exception e) {
			LOG.dev(TAG, "" + e.getMessage());
		}

	}

	private String	name;

	public String getName() {
		return mName;
	}

	public String getIcon() {
		return mIcon;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public String getFileAbsolutePath() {
		return mPath;
	}

	public Long getFileSize() {
		return mTotalBytes;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getPackagName() {
		return mPkgName;
	}

	public ManagedItemStatus getDownloadingStatus() {
		return getManagedItemStatus(mStatus);
	}

	/**
	 * Tasks match on URL alone, so two rows with the same URL compare equal; this task's URL must
	 * not be null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null) {
			return false;
		}

		if ((o instanceof Task)) {
			return getUrl().equals(((Task) o).getUrl());
		}
		return false;
	}

	/**
	 * Builds the all-downloads URI, then the component id, then the row id, e.g. component 3 and
	 * id 42 give a URI ending in /3/42; every provider update in this class targets this row.
	 */
	public Uri getTaskUri() {
		return ContentUris.withAppendedId(Uri.withAppendedPath(
				MgmtUriHelper.getAllDownloadsUri(), String.valueOf(mComponentId)), mId);
	}

	/**
	 * A task that is not ready is left alone, except a waiting task whose control is paused, which
	 * is pulled from DownloadHandler's waiting queue so a later scan cannot start it. A ready task
	 * is stored as WAITING with CONTROL_NULL (skipped if already so) and then enqueued, which may
	 * start it at once.
	 */
	public void startIfReady(long now) {
		if (!isReadyToStart(now)) {
			if (mStatus == Downloads.Impl.STATUS_WAITING
					&& mControl == Downloads.Impl.CONTROL_PAUSED) {
				DownloadHandler.getInstance().dequeueWriteDownload(mId);
			}
			return;
		}
		LOG.v("Service spawning thread to handle download " + mUrl);
		LOG.v("startIfReady task status , mid " + mStatus + "," + mId);
		if (mStatus != Downloads.Impl.STATUS_WAITING
				|| mControl != Downloads.Impl.CONTROL_NULL) {
			mStatus = Downloads.Impl.STATUS_WAITING;
			ContentValues values = new ContentValues();
			values.put("STATUS", mStatus);
			values.put("CONTROL", Downloads.Impl.CONTROL_NULL);
			mContext.getContentResolver().update(getTaskUri(), values, null,
					null);
		}
		DownloadHandler.getInstance().enqueueDownload(this);
	}

	/**
	 * Checks run in order and the first match decides: queued or running, success, paused and
	 * canceled all say no, and an explicit resume of a task that is not running says yes before
	 * any network check.
	 */
	private boolean isReadyToStart(long now) {
		if (DownloadHandler.getInstance().hasDownloadInQueue(mId)) {// 只要任务在生产者队列中，就无需再次入列
			return false;
		}
		if (mStatus == Downloads.Impl.STATUS_SUCCESS || mControl == Downloads.Impl.CONTROL_PAUSED
				|| mControl == Downloads.Impl.CONTROL_CANCELED) {
			return false;
		}
		if (mStatus != Downloads.Impl.STATUS_RUNNING && mControl == Downloads.Impl.CONTROL_RESUME) {
			return true;
		}
		// A network error waits here until the network can be used again (case 501 below).
		if (mStatus == Downloads.Impl.STATUS_NETWORK_ERROR && mControl != Downloads.Impl.CONTROL_RESUME
				&& checkCanUseNetwork() != NETWORK_OK) {
			return false;
		}
		// Status 0 and RUNNING may start at once; the NETWORK_ERROR case is only reached after the
		// check above found an active network, and any status not listed returns false.
		switch (mStatus) {
			case 0:
			case Downloads.Impl.STATUS_RUNNING:
				return true;
			case Downloads.Impl.STATUS_RETRY:
				// restartTime gives 0 while retries remain, so the task starts now; past the limit
				// it gives now + 5000, which is later than now, so the task stays unstarted.
				long restartTime = restartTime(now);
				if (restartTime > now) {
					return false;
				}
				return true;
			case Downloads.Impl.STATUS_WIFI_USB_ERROR:
				return true;
			case Downloads.Impl.STATUS_NETWORK_ERROR:
				return checkCanUseNetwork() == NETWORK_OK;
			// A missing-device error waits until external storage reports MEDIA_MOUNTED.
			case Downloads.Impl.STATUS_DEVICE_NOT_FOUND_ERROR:
				return Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
		}
		return false;
	}

	/**
	 * Only asks whether an active network exists; its type and connected state are not examined.
	 */
	public int checkCanUseNetwork() {
		NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
		if (info == null) {
			return NETWORK_NO_CONNECTION;
		}
		return NETWORK_OK;
	}

	/**
	 * The result is a point in time compared with now, not a delay: 0 while mRetryCount <=
	 * mMaxRetryCount (e.g. 2 of 3), otherwise the provider row is set to STATUS_PAUSED with
	 * CONTROL_NULL and now + 5000 is returned. The in-memory mStatus is not changed here.
	 */
	public long restartTime(long now) {
		long delay;
		if (mRetryCount <= mMaxRetryCount) {
			delay = 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("STATUS",
					Downloads.Impl.STATUS_PAUSED);
			values.put("CONTROL", Downloads.Impl.CONTROL_NULL);
			mContext.getContentResolver().update(getTaskUri(), values, null,
					null);
			LOG.i("retry much times");
			delay = now + 5000L;
		}
		return delay;
	}

	public ManagedItemStatus getManagedItemStatus(int stauts) {
		return ManagedItemStatus.status2ManagedItemStatus(stauts);
	}

	/**
	 * Bytes per second from mTotalBytes over mTotalTime in milliseconds, divided before scaling,
	 * e.g. 4000 bytes over 2000 ms gives 2 * 1000 = 2000; zero time gives 0.
	 */
	public float getSpeed() {
		float speedt = 0.0F;
		if (this.mTotalTime != 0) {
			speedt = this.mTotalBytes / this.mTotalTime * 1000l;
		}
		return speedt;
	}

	/**
	 * Maps the cursor's current row onto a Task; the cursor must already sit on a row, and each
	 * named column must exist or getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public static class Reader {
		private Cursor	mCursor;

		public Reader(Cursor cursor) {
			this.mCursor = cursor;
		}

		public Task newTask(Context context, SystemFacade systemFacade) {
			Task info = new Task(context, systemFacade);
			updateFromDatabase(info);
			return info;
		}

		/**
		 * Overwrites every persisted field of an existing task, so a Task object already held in
		 * DownloadHandler's queues sees fresh status and control values. The IS_UPGRADE column
		 * fills mUpgradedPkgName, which DownloadNotification treats as an upgrade when non-empty.
		 */
		public void updateFromDatabase(Task info) {

			info.mId = getLong("_ID");
			info.mUrl = getString("URL");
			info.mName = getString("NAME");
			info.mUpgradedPkgName = getString("IS_UPGRADE");
			info.mPkgName = getString("PACKAGE_NAME");
			info.mPath = getString("PATH");
			info.mStatus = getInt("STATUS");
			info.mTotalTime = getLong("TOTAL_TIME");
			info.mLastMod = getLong("LAST_MODIFICATION");
			info.mCreateDate = getString("CREATED_DATE");

			info.mIcon = getString("ICON_URL");
			info.mVersionName = getString("VERSION_NAME");
			info.mVersionCode = getInt("VERSION_CODE");

			info.mTotalBytes = getLong("TOTAL_BYTES");
			long currentBytes = getLong("CURRENT_BYTES");
			info.mMaxRetryCount = getInt("MAX_RETRY_COUNT");
			info.mRetryCount = getInt("RETRY_COUNT");

			info.mETag = getString("ETAG");
			if (currentBytes != info.mCurrentBytes) {
				info.mCurrentBytes = currentBytes;
			}
			synchronized (this) {
				info.mControl = getInt("CONTROL");
			}
		}

		/**
		 * Empty text and SQL NULL both come back as null, so callers handle one case.
		 */
		private String getString(String column) {
			int index = mCursor.getColumnIndexOrThrow(column);
			String s = mCursor.getString(index);
			return (TextUtils.isEmpty(s)) ? null : s;
		}

		private Integer getInt(String column) {
			return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
		}

		private Long getLong(String column) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
		}
	}

}
