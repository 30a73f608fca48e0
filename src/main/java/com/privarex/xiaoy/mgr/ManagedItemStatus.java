/*
 * Defines the download and install states shown to the user, each with a Chinese display label,
 * and maps the provider's raw status and control integers onto them. The one-argument mapping
 * passes a control of zero, so the status alone decides. The two-argument form first lets a
 * control value replace the status, then a single switch picks the state.
 */
package com.privarex.xiaoy.mgr;

import com.privarex.xiaoy.Downloads;

/**
 * 文件下载状态.
 */
public enum ManagedItemStatus {
    /** 未知 */
    UNKNOWN("未知"),

    /** 下载出错 */
    DOWNLOADERROR("下载出错"),

    /** 未下载 */
    UNDOWNLOADED("未下载"),

    /** 下载中 */
    DOWNLOADING("下载中"),

    /** 暂停中 */
    PAUSED("暂停"),

    /** 等待 */
    WAITING("等待"),

    /** 重试 */
    RETRY("重试"),

    /** 开始获取连接信息 */
    CONNECTING("建立连接"),

    /** 开始向系统申请空间 */
    INITING("申请磁盘空间"),

    /** 已下载 */
    DOWNLOADED("已下载"),

    /** 未安装 */
    UNINSTALLED("未安装"),

    /** 安装中 */
    INSTALLING("安装中"),
    /** 已安装 */
    INSTALLED("已安装"),

    /** 可升级 */
    UPGRADABLE("可升级"),

    /** 不可升级 */
    UNUPGRADABLE("不可升级"),

    /** 已删除 */
    DELETED("已删除"),

    /** 下载完成 */
    COMPLETED("下载完成"),
    
    /** 升级下载中 */
	UPGRADING_DOWNLOADING("升级下载中"),
	/** 升级已下载 */
	UPGRADING_DOWNLOADED("升级已下载");

    private String description;

    /**
     * Each constant keeps its label, which getDescription() returns for display.
     */
    private ManagedItemStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static ManagedItemStatus status2ManagedItemStatus(int status) {
        return status2ManagedItemStatus(status, 0);
    }

    /**
     * Whenever the control replaces the status, a running task with a paused control, for example,
     * maps to PAUSED. Only PAUSED, RETRY, DOWNLOADING, COMPLETED, WAITING, DELETED, DOWNLOADERROR
     * and UNKNOWN can come out of this mapping.
     */
    public static ManagedItemStatus status2ManagedItemStatus(int status, int control) {
        int taskStatus = status;
        // 控制值 0、60、62 时以任务状态为准，其余以控制值为准
        if (control != 0 && control != Downloads.Impl.CONTROL_NULL && control != Downloads.Impl.CONTROL_RESUME) {
            taskStatus = control;
        }
        ManagedItemStatus managedStatus;
        switch (taskStatus) {
        case Downloads.Impl.CONTROL_PAUSED:
        case Downloads.Impl.STATUS_PAUSED:
            managedStatus = PAUSED;
            break;
        case Downloads.Impl.STATUS_RETRY:
            managedStatus = RETRY;
            break;
        case Downloads.Impl.STATUS_RUNNING:
            managedStatus = DOWNLOADING;
            break;
        case Downloads.Impl.STATUS_SUCCESS:
            managedStatus = COMPLETED;
            break;

        case Downloads.Impl.STATUS_WAITING:
            managedStatus = WAITING;
            break;
        case Downloads.Impl.CONTROL_CANCELED:
        case Downloads.Impl.STATUS_CANCELED:
            managedStatus = DELETED;
            break;
        default:
            // A value that matched no case and lies strictly between 100 and 1000 counts as a
            // download error; any other unmatched value gives UNKNOWN.
            managedStatus = taskStatus > 100 && taskStatus < 1000 ? DOWNLOADERROR : UNKNOWN;
            break;
        }
        return managedStatus;
    }
}
