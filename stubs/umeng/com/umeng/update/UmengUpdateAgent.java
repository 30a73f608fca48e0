/*
 * Stand-in for umeng's self-update service (UmengUpdateAgent), which is not rebuilt here: it logs
 * the check, and no update is ever found.
 */
package com.umeng.update;

import android.content.Context;

import com.privarex.xiaoy.utils.LOG;

public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void update(Context context) {
		LOG.i("UmengUpdateAgent.update onlyWifi=" + sUpdateOnlyWifi + ": no update");
	}
}
