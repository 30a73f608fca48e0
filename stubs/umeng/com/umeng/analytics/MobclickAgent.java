/*
 * Stand-in for umeng's analytics service (MobclickAgent), which is not rebuilt here: it only logs
 * what the app tells it; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import com.privarex.xiaoy.utils.LOG;

import java.util.HashMap;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean open) {
		LOG.i("MobclickAgent.openActivityDurationTrack " + open);
	}

	public static void onResume(Context context) {
		LOG.i("MobclickAgent.onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		LOG.i("MobclickAgent.onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		LOG.i("MobclickAgent.onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		LOG.i("MobclickAgent.onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		LOG.i("MobclickAgent.onEvent " + eventId + " " + params);
	}
}
