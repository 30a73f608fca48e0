/*
 * Mirrors the downloads provider in a map from URL to Task and reacts when its rows change. Both
 * init() and a content observer on the all-downloads URI call updateFromProvider, which raises a
 * pending flag and starts an UpdateThread only when none is alive. That thread keeps making passes
 * while the flag is raised again: it reads every row to update or add tasks, drops tasks whose
 * rows vanished, deletes the rows of finished or cancelled tasks, and refreshes the notification.
 * The map is guarded by its own monitor, the thread and the flag by this instance, and listeners
 * hear of additions, removals and completions from inside a pass.
 */
package com.privarex.xiaoy.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.mgr.download.DownloadNotification;
import com.privarex.xiaoy.mgr.download.RealSystemFacade;
import com.privarex.xiaoy.mgr.download.SystemFacade;
import com.privarex.xiaoy.mgr.listener.TaskListener;
import com.privarex.xiaoy.provider.MgmtUriHelper;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ClassName: TaskMgr <br/>
 * Function: 下载管理器
 */
public class TaskMgr implements XYConstants {

    private static final String TAG = "TaskMgr";

    /**
     * 所有任务的Map
     */
    private Map<String, Task> mDownloads = new HashMap<String, Task>();

    private SystemFacade mSystemFacade;

    private Context mContext;

    private DownloadManagerContentObserver mObserver;

    private List<TaskListener> linsteners = new CopyOnWriteArrayList<TaskListener>();

    /**
     * Set by every updateFromProvider call and cleared at the start of each pass, so a change that
     * arrives during a pass forces one more pass instead of being lost.
     */
    private boolean mPendingUpdate = false;

    /**
     * The one live UpdateThread, or null when none runs; read and written only while holding this
     * instance's monitor.
     */
    private Thread mUpdateThread;

    private DownloadNotification mDownloadNotification;

    private static TaskMgr instance;

    /**
     * Becomes true only when the update thread exits with nothing pending, so until then a
     * repeated init() call can pause every row again.
     */
    private boolean hasInitialized = false; // 初始化标志

    /**
     * Creates the manager on the first call with that call's context; later contexts are ignored
     * until destroy() clears the instance, after which the next call builds a fresh manager and
     * registers a new observer.
     */
    public static TaskMgr getInstance(Context context) {
        if (instance == null) {
            instance = new TaskMgr(context);
        }
        return instance;
    }

    private TaskMgr(Context context) {
        this.mContext = context;
        // 注册观察者
        mObserver = new DownloadManagerContentObserver();
        // Descendant notification is on, so a change to any URI below the all-downloads URI also
        // triggers an update; the observer's Handler is created on the constructing thread, which
        // therefore needs a Looper, and onChange runs on that thread.
        mContext.getApplicationContext().getContentResolver()
                .registerContentObserver(MgmtUriHelper.getAllDownloadsUri(), true, mObserver);

        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(mContext);
        }
        if (mDownloadNotification == null) {
            mDownloadNotification = new DownloadNotification(mSystemFacade, mContext);
        }

    }

    /**
     * Passes false so that, when no update thread is running, every provider row is first set to
     * paused before the thread starts reading.
     */
    public synchronized void init() {
    	LOG.i("TaskMgr init();");
        if (!hasInitialized) {
            updateFromProvider(false);
        }
    }

    /**
     * Does nothing while canExit() reports an active task; otherwise it drops the listeners,
     * clears the singleton and unregisters the observer, after which the notify methods skip
     * dispatch because the listener list is null.
     */
    public void destroy() {
        if (canExit()) {
            if (linsteners != null) {
                linsteners.clear();
            }
            linsteners = null;
            instance = null;
            if (mObserver != null) {
                mContext.getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
            }
        }
    }

    public boolean canExit() {
        synchronized (mDownloads) {
            for (Task task : mDownloads.values()) {
                // A task counts as active when it is running, retrying, or waiting with a resume
                // control; a paused or finished task doesn't keep the manager alive.
                boolean isRunning = task.mStatus == Downloads.Impl.STATUS_RUNNING
                        || task.mStatus == Downloads.Impl.STATUS_RETRY
                        || (task.mStatus == Downloads.Impl.STATUS_WAITING
                                && task.mControl == Downloads.Impl.CONTROL_RESUME);
                if (isRunning) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The running flag only matters when this call starts a new thread; while a thread is alive,
     * the call just raises the pending flag for that thread to pick up.
     */
    private void updateFromProvider(boolean running) {
        synchronized (this) {
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                keepRunning(running);
                mUpdateThread = new UpdateThread();
                mSystemFacade.startThread(mUpdateThread);
            }
        }
    }

    private void keepRunning(boolean running) {
        if (!running) {
            // 将所有任务置为暂停
            ContentValues values = new ContentValues();
            values.put("CONTROL", Downloads.Impl.CONTROL_PAUSED);
            values.put("STATUS", Downloads.Impl.STATUS_PAUSED);
            // A null selection updates every row under the all-downloads URI, so both columns are
            // overwritten for all tasks at once.
            mContext.getContentResolver().update(MgmtUriHelper.getAllDownloadsUri(), values, null, null);
        }
    }

    /**
     * For tasks chosen by the update pass the status is never running, so the first branch fires
     * exactly when the control isn't cancelled: successful tasks get their completion callbacks,
     * and cancelled ones lose their file on disk. Rows are deleted first, while the Task objects
     * stay in mDownloads until a later pass finds their rows gone and removes them.
     */
    private void canceleOrSuccess(List<Task> deleteUrls) {
        if (deleteUrls != null) {
            deleteTaskFromDB(deleteUrls);
            for (Task task : deleteUrls) {
            	LOG.i("task control,status ,deleteUrls size " + task.mControl + "," + task.mStatus + "," + deleteUrls.size());
                if (task.mControl != Downloads.Impl.CONTROL_CANCELED
                        || task.mStatus == Downloads.Impl.STATUS_RUNNING) {
                    task.onTaskCompleted();
                    notifyTaskCompleted(task);
                } else {
                    deleteFileIfExists(task.getFileAbsolutePath());
                }
            }
        }
    }

    /**
     * Builds one delete URI per component: the first task's full URI, then the third path segment
     * of each later task appended after a comma. For two tasks of one component whose third
     * segments are 5 and 7, the single delete URI is the first task's URI followed by ",7"; a
     * later task with fewer than three segments is left out.
     */
    private void deleteTaskFromDB(List<Task> deleteUrls) {
        if (deleteUrls.size() > 0) {
            Map<Integer, StringBuffer> map = new HashMap<Integer, StringBuffer>();
            for (Task task : deleteUrls) {
                StringBuffer bUri;
                if (map.containsKey(task.mComponentId)) {
                    bUri = map.get(task.mComponentId);
                } else {
                    bUri = new StringBuffer();
                    map.put(task.mComponentId, bUri);
                }
                if (bUri.length() == 0) {
                    bUri.append(task.getTaskUri());
                } else {
                    List<String> pathSegments = task.getTaskUri().getPathSegments();
                    if (pathSegments.size() >= 3)
                        bUri.append(",").append(pathSegments.get(2));
                }
            }
            for (StringBuffer sb : map.values()) {
                LOG.i("TaskMgr.deleteTaskFromDB : uri = " + sb.toString());
                mContext.getContentResolver().delete(Uri.parse(sb.toString()), null, null);
            }
        }
    }

    private void deleteFileIfExists(final String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                final File file = new File(path);
                // Files over 20 MiB (20,971,520 bytes) are deleted on their own thread so the
                // update pass, which holds the mDownloads lock, isn't held up; a missing file has
                // length 0 and takes the inline path, and exceptions on the background thread
                // aren't caught by this try.
                if (file.length() > (1024 * 1024 * 20)) {
                    LOG.i("new thread ");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.delFileTree(new File(path), null);
                        }
                    }).start();
                } else {
                    FileUtils.delFileTree(file, null);
                }
                LOG.i("deleteFile path = " + path);
            } else {
                Log.e(TAG, " task path is null !");
            }
        } catch (Exception e) {
            LOG.w("file: '" + path + "' couldn't be deleted ："+ e);
        }
    }


    /**
     * 删除任务
     * 
     * @param url
     */
    private void deleteDownloadLocked(String url) {
        // The caller must hold the mDownloads lock and pass a URL that is a key of the map, since
        // the task is dereferenced without a null check.
        Task task = mDownloads.get(url);
        // A running task whose row is gone is marked cancelled before listeners see it removed.
        if (task.mStatus == Downloads.Impl.STATUS_RUNNING) {
            task.mStatus = Downloads.Impl.STATUS_CANCELED;
        }

        Log.d(TAG, "deleteDownloadLocked() id = " + task.mId);

        // The notification id is the hash code of the task name, so it is cancelled only for
        // unfinished tasks that have a name.
        if (task.mStatus != Downloads.Impl.STATUS_SUCCESS && task.mName != null) {
            mSystemFacade.cancelNotification(task.mName.hashCode());
        }
        mDownloads.remove(task.mUrl);
        notifyTaskRemoved(task);
    }

    /**
     * 从数据库更新任务，就绪时启动
     * 
     * @param reader
     * @param task
     * @param now
     */
    private void updateDownload(Task.Reader reader, Task task, long now) {
        // Reads the cursor's current row into the existing task, so the cursor must already sit on
        // that task's row.
        reader.updateFromDatabase(task);
        Log.v(TAG, "processing updated download " + task.mUrl + ", status: " + task.mStatus);
        task.startIfReady(now);
    }

    /**
     * 添加新任务，就绪时启动下载
     * 
     * @param reader
     * @param now
     * @return 新任务或已存在的任务
     */
    private Task insertDownloadLocked(Task.Reader reader, long now) {
        // A Task is built from the current row, but if its URL is already mapped the existing task
        // is returned unchanged and the new one is discarded, with no start and no listener call.
        Task task = reader.newTask(mContext, mSystemFacade);

        if (mDownloads.containsKey(task.mUrl)) {
            task = mDownloads.get(task.mUrl);
        } else {
            mDownloads.put(task.mUrl, task);
            Log.v(TAG, "processing inserted download " + task.mUrl);
            task.startIfReady(now);
            // The added callback reports isNew as false and turns an empty upgrade package name
            // into null.
            notifyTaskAdded(task, false, "".equals(task.mUpgradedPkgName) ? null : task.mUpgradedPkgName);
        }
        return task;
    }

    private class DownloadManagerContentObserver extends ContentObserver {
        public DownloadManagerContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            LOG.v("TaskMgr ContentObserver received notification");
            // Passing true leaves the rows' states as they are; the pause step only runs from
            // init().
            updateFromProvider(true);
        }
    }

    private class UpdateThread extends Thread {

        public UpdateThread() {
            super("TaskMgr");
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Set<String> urlsNoLongerInDatabase = new HashSet<String>();
            while (true) {
                synchronized (TaskMgr.this) {
                    // Only the thread stored in mUpdateThread may run passes; any other instance
                    // clears the field and fails.
                    if (mUpdateThread != this) {
                        mUpdateThread = null;
                        throw new IllegalStateException("multiple UpdateThreads in TaskMgr");
                    }
                    // The exit happens under the same lock that updateFromProvider takes, so a
                    // concurrent change either raises the flag before this check or finds
                    // mUpdateThread null and starts a new thread.
                    if (!mPendingUpdate) {
                        mUpdateThread = null;
                        hasInitialized = true;
                        return;
                    }
                    mPendingUpdate = false;
                }
                synchronized (mDownloads) {
                    int runningTaskCount = 0;
                    long now = mSystemFacade.currentTimeMillis();
                    urlsNoLongerInDatabase.clear();
                    // Every known URL starts as a removal candidate; each row read takes its URL
                    // out, and whatever is left had no row.
                    urlsNoLongerInDatabase.addAll(mDownloads.keySet());

                    // 从DB中读取数据
                    Cursor cursor = mContext.getContentResolver().query(MgmtUriHelper.getAllDownloadsUri(), null, null, null, null);
                    // With no cursor the pass is skipped; the loop then exits unless another
                    // change raised the pending flag.
                    if (cursor == null) {
                        continue;
                    }
                    try {
                        Task.Reader reader = new Task.Reader(cursor);
                        int idColumn = cursor.getColumnIndexOrThrow("URL");

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                            String uri = cursor.getString(idColumn);
                            urlsNoLongerInDatabase.remove(uri);

                            Task task = mDownloads.get(uri);
                            if (task != null) {
                                updateDownload(reader, task, now);
                            } else {
                                task = insertDownloadLocked(reader, now);
                            }

                            // Running tasks are counted after startIfReady, and the total decides
                            // whether the notification reports too many running downloads.
                            if (task.mStatus == Downloads.Impl.STATUS_RUNNING) {
                                runningTaskCount += 1;
                            }
                        }
                    } catch (Exception e) {
                        // The rows after a failed one were not read, so none is taken as deleted.
                        urlsNoLongerInDatabase.clear();
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }

                    // 对已经删除的数据进行操作
                    for (String url : urlsNoLongerInDatabase) {
                        // Each URL here comes from the map's own keys, so deleteDownloadLocked
                        // always finds its task.
                        deleteDownloadLocked(url);
                    }

                    // collect the task which need to delete or has been success
                    List<Task> deleteUrls = null;
                    // A task that is cancelled but still running is left for a later pass, once it
                    // stops running.
                    for (Task task : mDownloads.values()) {
                        if ((task.mControl == Downloads.Impl.CONTROL_CANCELED
                                && task.mStatus != Downloads.Impl.STATUS_RUNNING)
                                || task.mStatus == Downloads.Impl.STATUS_SUCCESS) {
                            if (deleteUrls == null) {
                                deleteUrls = new ArrayList<Task>();
                            }
                            deleteUrls.add(task);
                        }
                    }
                    canceleOrSuccess(deleteUrls);

                    // The limit comes from XYConstants, and reaching it already counts as too
                    // many.
                    boolean manyRunning = runningTaskCount >= mMaxConcurrentDownloadsAllowed;
                    // 更新通知栏
                    mDownloadNotification.updateNotification(mDownloads.values(), manyRunning);
                }
            }
        }
    }

    /**
     * 添加任务监听器
     * 
     * @param l
     */
    public void registerTaskListener(TaskListener l) {
        // The list is copy-on-write, so adding during a dispatch doesn't disturb it; the dispatch
        // walks a snapshot, and the new listener is first called by the next notification.
        linsteners.add(l);
    }

    /**
     * 通知监听者添加任务
     * 
     * @param task
     * @param isNew
     * @param pkgName
     */
    private void notifyTaskAdded(Task task, boolean isNew, String pkgName) {
        // Called from the update thread while it holds the mDownloads lock, so a listener that
        // blocks also blocks get(), exists() and canExit() on other threads.
        if (linsteners != null) {
            for (TaskListener l : linsteners) {
                l.onTaskAdded(task, isNew, pkgName);
            }
            broadcastTaskAdded();
        }
    }

    private void notifyTaskRemoved(Task task) {
        if (linsteners != null) {
            for (TaskListener l : linsteners) {
                l.onTaskRemoved(task);
            }
            broadcastTaskRemoved();
        }
    }

    private void notifyTaskCompleted(Task task) {
        if (linsteners != null) {
            for (TaskListener l : linsteners) {
                l.onTaskCompleted(task);
            }
        }
    }

    private void broadcastTaskAdded() {
    }

    private void broadcastTaskRemoved() {
    }

    /**
     * A null URL returns null without taking the lock.
     */
    public Task get(String url) {
        if (url != null && mDownloads != null) {
            synchronized (mDownloads) {
                return mDownloads.get(url);
            }
        }
        return null;
    }

    /**
     * Counts the entries by walking the values under the map lock, so the result equals the map's
     * size at that moment.
     */
    private int size() {
        int count = 0;
        if (mDownloads != null) {
            synchronized (mDownloads) {
                for (@SuppressWarnings("unused")
                Task task : mDownloads.values()) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean exists(String url) {
        synchronized (mDownloads) {
            return mDownloads.containsKey(url);
        }
    }

}
