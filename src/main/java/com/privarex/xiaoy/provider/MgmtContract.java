/*
 * Provider authority, base URI and the path strings that MgmtDataProvider registers with its
 * UriMatcher, one constant per URI form.
 */
package com.privarex.xiaoy.provider;

import android.net.Uri;

public interface MgmtContract {
    /**
     * This must match the authority the provider is registered under; AUTHORITY_URI and every path
     * below are built on it.
     */
    String AUTHORITY = "com.xiaoy.mgmt";

    Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /***
     * 应用统计
     */
    /** 返回可升级应用个数 */
    String COUNT_UPGRADABLES = "count_upgradable";
    /** 返回apk的个数 */
    String COUNT_APKS = "count_apks";
    /** 返回应用的个数 */
    String COUNT_APPS = "count_apps";
    /** 返回任务的个数 */
    String COUNT_TASKS = "count_tasks";
    String COUNT_ALL = "count_all";

    String MANAGED_ITEM_INFO_DIR = "managed_item_infos";

    String NANAGED_ITEM_STATUS = "managed_item_status";
    /** 返回已安装的应用 */
    String APP_DIR = "apps";
    /** 同应用返回 */
    String APP_ITEM = "app";

    String INSTALL_UPGRADED = "INSTALL_UPGRADED";
    String USB_RESPONSE_INFO = "addUsbResponse";
    String START_APP = "start_app";

    /** 获取所有可升级应用 */
    String UPGRADABLE_DIR = "upgradables";
    String UPGRADABLE_ITEM = "upgradable";
    /** 卸载应用 */
    String UNINSTALL = "uninstall";

    String UPGRADE = "upgrade";
    String MOVE_APP = "move_app";

    /** 返回所有apks */
    String APK_DIR = "apks";
    /** 同apks返回 */
    String APK_ITEM = "apk";
    /** INSTALLING */
    String INSTALLING_DIR = "installings";
    String INSTALLING_ITEM = "installing";

    String INSTALL_APKS = "install";

    String DELETE_APKS = "delete_apks";

    /** 删除任务 */
    String DELETE_TASKS = "delete_tasks";

    String SWITCH_DATA_TRANSFOR_MODE = "switchDataTransferMode";

    String REMROVE_TASKS = "remove_tasks";
    String ADD_TASK = "add_task";
    String RESUME_TASKS = "resume_tasks";
    String PAUSE_TASKS = "puase_tasks";

    /** 退出 */
    String DIGUA_ACTIVITY_EXIT = "digua_exit";

    /*****************
     * 下载信息: allDownloads 所有下载, /id 单个, /id/path
     */

    String ALL_DOWNLOADS = "allDownloads";
    int COMPONENT_LIST_APK = 1500 + 1;

    String TASK_DOWNLOADING_DIR = "task_downloading_dir";
    String TASK_DIR = "tasks";
    String TASK_ITEM = "task";
    String TASK_INFO = "task_info";

    /*****************
     * EMULATOR TASK 街机游戏
     */

    String ARCADE_GAME_DIR = "emulator/arcade";
    /**
     * It is registered with two numeric segments after it, e.g. emulator_arcade/3/7.
     */
    String DELETE_EMULATOR = "emulator_arcade";
}
