/*
 * Static helpers that each build an Intent for one action from BroadcastConstant, attach any
 * extras a receiver needs, and pass it to one private sender. That sender logs and hands the
 * intent to the application object's sendBroadcastAsync. The class holds no state, so the helpers
 * can be called from anywhere and in any order. Receivers must read extras under the exact literal
 * keys written here.
 */
package com.privarex.xiaoy.broadcast;

import android.content.Intent;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.LOG;

public class BroadcastManager implements BroadcastConstant {

	public static void sendAkpChange() {
		Intent intent = new Intent();
		intent.setAction(ACTION_APK_CHANGED);
		sendBroadcast(intent);
	}

	public static void sendAppChange() {
		Intent intent = new Intent();
		intent.setAction(ACTION_APP_CHANGED);
		sendBroadcast(intent);
	}

	/**
	 * needUpdate travels as a boolean under KEY_UPDATE_FLAG.
	 */
	public static void sendHulutanUpdateComplete(boolean needUpdate) {
		Intent intent = new Intent();
		intent.setAction(ACTION_HULUTAN_UPDATE_DOWNLOAD_COMPLETE);
		intent.putExtra(KEY_UPDATE_FLAG, needUpdate);
		sendBroadcast(intent);
	}

	/**
	 * Extras go under the literal keys "packageName" and "vercode", not KEY_PACKAGE_NAME, so a
	 * receiver must read those exact strings; sendApkUnInstall uses the same pair.
	 */
	public static void sendApkInstall(String packageName, int vercode) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PACKAGE_ADDED);
		intent.putExtra("packageName", packageName);
		intent.putExtra("vercode", vercode);
		sendBroadcast(intent);
	}

	public static void sendApkUnInstall(String packageName, int vercode) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PACKAGE_REMOVERED);
		intent.putExtra("packageName", packageName);
		intent.putExtra("vercode", vercode);
		sendBroadcast(intent);
	}

	public static void sendDraftChanged() {
		Intent intent = new Intent();
		intent.setAction(ACTION_DRAFT_CHANGED);
		sendBroadcast(intent);
	}

	public static void sendAppStart() {
		LOG.i("BroadcastManager.sendAppStart!!");
		Intent intent = new Intent();
		intent.setAction(ACTION_START_APP);
		sendBroadcast(intent);
	}

	public static void sendAppExit() {
		Intent intent = new Intent();
		intent.setAction(ACTION_EXIT_APP);
		sendBroadcast(intent);
	}

	public static void sendAppBack2Stack() {
		Intent intent = new Intent();
		intent.setAction(ACTION_APP_BACK_STACK);
		sendBroadcast(intent);

	}

	public static void sendHadNewData() {
		Intent intent = new Intent();
		intent.setAction(ACTION_HAD_NEW_DATA);
		sendBroadcast(intent);
	}

	public static void sendJoinPlate() {
		Intent intent = new Intent();
		intent.setAction(ACTION_USER_JOIN_PLATE);
		sendBroadcast(intent);
	}

	/**
	 * The boolean travels under the literal key "update".
	 */
	public static void sendMyCommentChange(boolean isUpdate) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGE_MY_COMMENT);
		intent.putExtra("update", isUpdate);
		sendBroadcast(intent);
	}

	/**
	 * The boolean under "isshow" selects showing (true) or hiding (false), as the ACTION_DELETING
	 * constant's comment describes.
	 */
	public static void showPd(boolean isshow) {
		Intent intent = new Intent();
		intent.setAction(ACTION_DELETING);
		intent.putExtra("isshow", isshow);
		sendBroadcast(intent);
	}

	/**
	 * The int is sent unchanged under "type"; its meaning is left to the receivers.
	 */
	public static void changeReplyType(int type) {
		Intent intent = new Intent();
		intent.setAction(ACTION_REPLY_TYPE_CHANGE);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	public static void selectInstallDone() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SELECT_INSTALL_DONE);
		sendBroadcast(intent);
	}

	public static void selectUninstallDone() {
		LOG.zz("BradcasstManager", " selectUninstallDone()");
		Intent intent = new Intent();
		intent.setAction(ACTION_SELECT_UNINSTALL_DONE);
		sendBroadcast(intent);
	}

	public static void selectDeleteDone() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SELECT_DELETE_DONE);
		sendBroadcast(intent);
	}

	public static void notifyMutiSelectMode(boolean isMuti) {
		Intent intent = new Intent();
		intent.setAction(ACTION_MUTI_SELECT_MODE);
		intent.putExtra(INTENT_SELECT_MODE, isMuti);
		sendBroadcast(intent);
	}

	public static void refreshBtnOnClick() {
		Intent intent = new Intent();
		intent.setAction(ACTION_REFRESH_ONCLICK);
		sendBroadcast(intent);
	}

	/**
	 * 按下菜单键
	 */
	public static void onMenuDown() {
		Intent intent = new Intent();
		intent.setAction(ACTION_MENU_DOWN);
		sendBroadcast(intent);
	}

	/**
	 * Every public helper funnels through here, so the log line or the delivery route is changed
	 * in one place; the send itself is delegated to the application object's sendBroadcastAsync.
	 */
	private static void sendBroadcast(Intent intent) {
		LOG.i("BroadcastManager.sendBroadcast");
		XYApp.get().sendBroadcastAsync(intent);
	}
}
