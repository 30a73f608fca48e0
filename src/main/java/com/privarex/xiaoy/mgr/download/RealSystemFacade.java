/*
 * Forwards each SystemFacade call to the given Context's notification, connectivity or telephony
 * service, to the system clock, or to Thread.start. The notification service is fetched once in
 * the constructor, while the other two are fetched anew on each call.
 */
package com.privarex.xiaoy.mgr.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * SystemFacade over the device's own services.
 */
public class RealSystemFacade implements SystemFacade {

	private Context mContext;
	private NotificationManager mNotificationManager;

	public RealSystemFacade(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}

	public void cancelNotification(long id) {
		// Notification ids are ints, so the cast keeps the low 32 bits: ids 1 and 4294967297 both
		// map to 1.
		mNotificationManager.cancel((int) id);
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return connectivity.getActiveNetworkInfo();
	}

	public boolean isNetworkRoaming() {
		TelephonyManager telephony = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.isNetworkRoaming();
	}

	public void postNotification(long id, Notification notification) {
		// Same int cast as cancelNotification, so a posted id is cancelled by passing the same
		// long.
		mNotificationManager.notify((int) id, notification);
	}

	public void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public void startThread(Thread thread) {
		thread.start();
	}
}
