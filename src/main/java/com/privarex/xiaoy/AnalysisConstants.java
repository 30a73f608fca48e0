/*
 * Shared string keys for message events and for app name and package fields; each value equals its
 * constant name, and interface fields are implicitly public static final.
 */
package com.privarex.xiaoy;

public interface AnalysisConstants {

    static final String ENTER_DETAIL = "ENTER_DETAIL"; // 消息进入应用详情
    static final String INSTALL_APK = "INSTALL_APK"; // 消息安装应用
    static final String DELETE_APK = "DELETE_APK"; // 消息删除安装包
    static final String START_APP = "START_APP"; // 消息打开应用
    static final String UNINSTALL_APP = "UNINSTALL_APP"; // 消息卸载应用
    static final String APP_NAME = "APP_NAME"; // 应用名称
    static final String PACKAGE_NAME = "PACKAGE_NAME"; // 应用包名
}
