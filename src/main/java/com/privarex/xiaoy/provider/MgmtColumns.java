/*
 * Shared string keys for the management provider: column names, count keys, and section labels
 * used to group app lists by install state, storage, age or first pinyin letter. MgmtDataProvider
 * implements this interface, so the names resolve unqualified there.
 */
package com.privarex.xiaoy.provider;

public interface MgmtColumns {
    /**
     * These count keys name the values reported for the provider's count URIs; callers match on
     * the string value, not on the constant name.
     */
    String COLUMN_COUNT_APPS = "COLUMN_COUNT_APPS";
    String COLUMN_COUNT_APKS = "COLUMN_COUNT_APKS";
    String COLUMN_COUNT_TASKS = "COLUMN_COUNT_TASKS";
    String COLUMN_COUNT_UPGRADABLES = "COLUMN_COUNT_IPGRADABLES";

    String COUNT_LIST = "COUNT_LIST";
    String MANAGEDITEM_INFO_ARR = "MANAGEDITEM_INFO_ARR";

    /** 应用包名 */
    String PACKAGE_NAME = "PACKAGE_NAME";
    /** 应用ID */
    String COMPONENT_ID = "COMPONENT_ID";

    /** 应用类型 */
    String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    /** 应用ID */
    String RESOURCE_ID = "RESOURCE_ID";
    /** 应用版本号 */
    String VERSION_CODE = "VERSION_CODE";
    /** 应用版本名称 */
    String VERSION_NAME = "VERSION_NAME";
    /** 安装路径 */
    String INSTALL_LOCATION = "INSTALL_LOCATION";

    /** 标记该appManagedItem是导入导出的 */
    String IS_IMPORT = "IS_IMPORT";
    String SIZE_INFOS = "SIZE_INFOS";
    /** 创建日期 */
    String CREATED_DATE = "CREATED_DATE";
    /** 程序是否在运行 */
    String IS_RUNNING = "IS_RUNNING";
    /** 应用状态 */
    String TYPE = "TYPE";
    /** 应用下载状态 */
    String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";

    /** 表示应用已经安装 */
    String SECTION_INSTALLED = "已安装";
    /** 表示可以升级 */
    String SECTION_UPDATABLE = "SECTION_UPDATABLE";
    String SECTION_FIRST_SPELLS = "SECTION_FIRST_SPELLS";
    /** 表示今天 */
    String SECTION_TODAY = "今天";
    /** 表示一周内 */
    String SECTION_WEEK = "一周内";
    /** 表示更早 */
    String SECTION_LONG_AGO = "更早";

    // #开始, 然后A-Z, 用于拼音排序分组

    String[] ADAPTER_SECTION_ARR = { "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", };

    String PATH = "PATH";
    /** 表示未安装 */
    String SECTION_UNINSTALLED = "未安装";
    /** 升级版本名称 */
    String UPGRAD_VERSION_NAME = "UPGRAD_VERSION_NAME";
    /** 图标地址 */
    String ICON_URL = "ICON_URL";
    /** 应用升级信息 */
    String SIZE_UPGRAD_INFOS = "SIZE_UPGRAD_INFOS";

    String NAME = "NAME";
    String PACKAGE_ID = "PACKAGE_ID";
    /**
     * 英文拼音首字母
     */
    String FIRST_SPELL = "FIRST_SPELL";
    String SORT = "SORT";

    /**
     * Storage-location section labels, again literal Chinese text.
     */
    String SECTION_PHONE = "手机内存中";
    String SECTION_SD = "SD卡中";

    String SIGNATURES_STR = "SIGNATURES_STR";

    /** 升级状态 */
    String STATUS_UPGRAD = "STATUS_UPGRAD";

    /** 下载的URL地址 */
    String URL = "URL";
    /** 注解 */
    String REMARK = "REMARK";

    /** 拼音排序页面，分组第一个字母 */
    String SECTION = "SECTION";

    /** APK目录已用空间 */
    String EXTRAS_KEY_APK_DIR_USED_SIZE = "EXTRAS_KEY_APK_DIR_USED_SIZE";

    String TOTAL_BYTES = "TOTAL_BYTES";

}
