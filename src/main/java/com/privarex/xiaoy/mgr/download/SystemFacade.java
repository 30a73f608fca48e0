package com.privarex.xiaoy.mgr.download;

import android.app.Notification;
import android.content.Intent;
import android.net.NetworkInfo;

/**
 * System services used by download threads. getActiveNetworkInfo may return null, and callers
 * check for it.
 */
public interface SystemFacade {
	/**
	 * Remove all previously posted notifications.
	 */
	public void cancelAllNotifications();
	/**
	 * Remove a previously posted notification.
	 * @param id unique key for the notification
	 */
	public void cancelNotification(long id);
	/**
	 * @return the current system time, measured in milliseconds since the epoch
	 */
	public long currentTimeMillis();
	/**
	 * @return information about the currently active network, if any
	 */
	public NetworkInfo getActiveNetworkInfo();
	/**
	 * @return whether the user is roaming on the current network
	 */
	public boolean isNetworkRoaming();
	/**
	 * Posts a notification
	 * @param id unique key for the notification
	 * @param notification the notification to be posted
	 */
	public void postNotification(long id, Notification notification);
	public void sendBroadcast(Intent intent);
	public void startThread(Thread thread);
}
