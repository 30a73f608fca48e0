/*
 * Callbacks for the download-task lifecycle: a task added (new or existing, with a package name),
 * completed, or removed.
 */
package com.privarex.xiaoy.mgr.listener;

import com.privarex.xiaoy.mgr.domain.Task;

public interface TaskListener {
    /**
     * 数据库中下载任务添加
     * 
     * @param downloadTask
     * @param isNew
     *            是否是新建
     */
    void onTaskAdded(Task downloadTask, boolean isNew, String pkgName);

    void onTaskCompleted(Task downloadTask);

    void onTaskRemoved(Task posDownloadTask);
}
