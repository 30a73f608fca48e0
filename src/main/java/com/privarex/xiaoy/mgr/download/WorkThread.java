/*
 * Runs the download of one Task on its own thread; newInstance only ever builds a
 * NetworkWorkThread, which supplies checkConnectivity. A State object is seeded from the task's
 * URL, path, byte counts and elapsed time. setupDestinationFile then decides whether to append to
 * a leftover file. While bytes arrive, reportProgress throttles progress writes, and
 * checkPausedOrCanceled reads the task's control flag under the task's lock and throws
 * StopRequestException to stop. Every result goes back to the task's row through the
 * ContentResolver: progress via persistProgress, headers via updateDatabaseFromHeaders and the
 * final status via notifyDownloadCompleted. cleanupDestination closes the stream and deletes the
 * file only for the two error statuses it names.
 */
package com.privarex.xiaoy.mgr.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class WorkThread extends Thread {

    protected Context mContext;
    /**
     * This task is shared with other threads: checkPausedOrCanceled locks on it to read mControl,
     * and its mRetryCount, mETag and getTaskUri feed every database write below.
     */
    protected Task mTask;// 指向整体执行的对象
    protected SystemFacade mSystemFacade;
    protected StorageManager mStorageManager;
    protected int stopCode = -1;
    protected String stopMsg;

    protected WorkThread(Context context, SystemFacade systemFacade,
            Task downloadTask) {
        this.mContext = context;
        this.mSystemFacade = systemFacade;
        this.mTask = downloadTask;
        this.mStorageManager = StorageManager.getInstance();
    }

    /**
     * Always returns a NetworkWorkThread, so callers get the subclass that implements
     * checkConnectivity.
     */
    public static WorkThread newInstance(Context context,
            SystemFacade systemFacade, Task downloadTask) {
        return new NetworkWorkThread(context, systemFacade, downloadTask);
    }

    /**
     * Implemented by the subclass, which signals a stop by throwing StopRequestException.
     */
    abstract void checkConnectivity() throws StopRequestException;

    /**
     * Mutable progress for one run, seeded from the task so that a resumed run continues the
     * task's byte and time totals instead of starting from zero.
     */
    class State {
        public String mRequestUri;
        public String mNewUri;
        public String mPath;
        public boolean mCountRetry = false;
        public int mRetryAfter = 0;
        public int mRedirectCount = 0;
        public long mTotalBytes = -1;
        public long mCurrentBytes = 0;
        public long mTotalTime = 0;
        public String mHeaderETag;
        public boolean mContinuingDownload = false;
        /**
         * This field and mTimeLastNotification both start at 0, so the first reportProgress call
         * always passes the time test (now minus 0 is large) and is held back only by the byte
         * step.
         */
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;

        public FileOutputStream mStream;
        /**
         * Wall-clock start of this run; reportProgress adds the time since then to mTotalTime.
         */
        public long mStartTime;

        public State(Task downloadTask) {
            mRequestUri = downloadTask.mUrl;
            mPath = downloadTask.mPath;
            mTotalBytes = downloadTask.mTotalBytes;
            mCurrentBytes = downloadTask.mCurrentBytes;
            mTotalTime = downloadTask.mTotalTime;
            mStartTime = System.currentTimeMillis();
        }

        public boolean needStorpThread() {
            return false;
        }
    }

    void notifyDownloadCompleted(int status, boolean countRetry,
            int retryAfter, String filePath, String url, String errorMsg,
            String remarkMsg) {
        notifyThroughDatabase(status, countRetry, retryAfter, filePath, url,
                errorMsg, remarkMsg);
    }

    /**
     * Writes a final status into the task's row, adding the optional columns only when they carry
     * a value, so existing URL, error and remark entries stay as they are otherwise.
     */
    void notifyThroughDatabase(int status, boolean countRetry, int retryAfter,
            String filePath, String url, String errorMsg, String remarkMsg) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        if (url != null) {
            values.put("URL", url);
        }
        values.put("LAST_MODIFICATION",
                mSystemFacade.currentTimeMillis());
        // retryAfter is stored in the MAX_RETRY_COUNT column, and only when it is positive.
        if (retryAfter > 0) {
            values.put("MAX_RETRY_COUNT", retryAfter);
        }
        // Without countRetry the counter resets to 0; with it the task's in-memory count plus one
        // is written, e.g. 2 becomes 3.
        if (!countRetry) {
            values.put("RETRY_COUNT", 0);
        } else {
            values.put("RETRY_COUNT", mTask.mRetryCount + 1);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put("ERROR_MSG", errorMsg);
        }

        if (!TextUtils.isEmpty(remarkMsg)) {
            values.put("REMARK", remarkMsg);
        }
        mContext.getContentResolver().update(mTask.getTaskUri(), values, null,
                null);
    }

    /**
     * Closes the stream first so the file is no longer held open, then deletes the partial file
     * only for STATUS_RESQUSE_ERROR or STATUS_WIFI_USB_ERROR; any other status keeps it, and a
     * later setupDestinationFile resumes from its length.
     */
    void cleanupDestination(State state, int finalStatus) {
        closeDestination(state);
        if (state.mPath != null) {
            if (finalStatus == Downloads.Impl.STATUS_RESQUSE_ERROR
                    || finalStatus == Downloads.Impl.STATUS_WIFI_USB_ERROR) {
                new File(state.mPath).delete();
            }
        }
    }

    void reportProgress(State state) {

        final long now = mSystemFacade.currentTimeMillis();
        // Both thresholds must be strictly exceeded; passing only one of them writes nothing.
        if (state.mCurrentBytes - state.mBytesNotified > XYConstants.MIN_PROGRESS_STEP
                && now - state.mTimeLastNotification > XYConstants.MIN_PROGRESS_TIME) {
            // Time spent before this run plus this run's elapsed time, e.g. an mTotalTime of 30000
            // ms and a start 10000 ms ago give 40000 ms.
            long time = now - state.mStartTime + state.mTotalTime;
            persistProgress(state, time);
            // Moving both markers only after persisting makes the next write wait for a fresh byte
            // step and time gap counted from this point.
            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;

        }

    }

    /**
     * 向数据库更新当前下载数据量。只包括已下载的数据大小、totalBytes在其他地方更新
     * 
     * @param state
     * @param totalTime
     */
    void persistProgress(State state, long totalTime) {
        ContentValues values = new ContentValues();
        values.put("CURRENT_BYTES", state.mCurrentBytes);
        // Every progress write overwrites any stored error message with an empty one.
        values.put("ERROR_MSG", "");
        values.put("TOTAL_TIME", totalTime);
        mContext.getContentResolver().update(mTask.getTaskUri(), values, null,
                null);
    }

    /**
     * The stream is nulled only after close succeeds, so a repeated call does nothing; a failed
     * close is logged and swallowed so cleanup can go on.
     */
    protected void closeDestination(State state) {
        try {
            if (state.mStream != null) {
                state.mStream.close();
                state.mStream = null;
            }
        } catch (IOException ex) {
            LOG.v("exception when closing the file after download : " + ex);
        }

    }

    /**
     * Only values that are present are written: the ETag when one is known, and the total only
     * when it is positive.
     */
    void updateDatabaseFromHeaders(State state) {
        ContentValues values = new ContentValues();
        if (state.mHeaderETag != null) {
            values.put("ETAG", state.mHeaderETag);
        }
        if (state.mTotalBytes > 0) {
            values.put("TOTAL_BYTES", state.mTotalBytes);
        }
        mContext.getContentResolver().update(mTask.getTaskUri(), values, null,
                null);
    }

    /**
     * Locking the task makes this read of mControl see writes made under the same lock by other
     * threads; pause and cancel surface as StopRequestException with STATUS_PAUSED or
     * STATUS_CANCELED and no message.
     */
    void checkPausedOrCanceled(State state) throws StopRequestException {
        synchronized (mTask) {
            if (mTask.mControl == Downloads.Impl.CONTROL_PAUSED) {
                throw new StopRequestException(Downloads.Impl.STATUS_PAUSED, null);
            }
            if (mTask.mControl == Downloads.Impl.CONTROL_CANCELED) {
                throw new StopRequestException(Downloads.Impl.STATUS_CANCELED, null);
            }
        }
    }

    /**
     * Chooses between a fresh and a resumed download. An empty or null path does nothing. A
     * missing or zero-length leftover file (which is deleted) starts the download at byte 0,
     * whatever byte count the row holds. A non-empty file is resumed from its current length,
     * reusing the task's stored ETag.
     */
    void setupDestinationFile(State state) throws StopRequestException {
        if (!TextUtils.isEmpty(state.mPath)) {
            File f = new File(state.mPath);
            state.mCurrentBytes = 0;
            if (f.exists()) {
                long fileLength = f.length();
                if (fileLength == 0) {
                    LOG.i("file length is 0 ; path is " + state.mPath);
                    f.delete();
                } else {
                    try {
                        // Opens in append mode, so new bytes follow the bytes already on disk.
                        state.mStream = new FileOutputStream(state.mPath, true);
                    } catch (FileNotFoundException exc) {
                        // A failure to open becomes STATUS_FILE_ERROR, wrapping the original
                        // exception.
                        throw new StopRequestException(
                                Downloads.Impl.STATUS_FILE_ERROR, "缺少文件...",
                                exc);
                    }
                    state.mCurrentBytes = fileLength;
                    state.mHeaderETag = mTask.mETag;
                    state.mContinuingDownload = true;
                }

            }

        }
    }

}
