/*
 * A background service keeps one static instance, starts the app and apk managers, and reacts to
 * storage-mount broadcasts. onCreate stores the instance and registers one receiver twice: once on
 * the app's local broadcast channel for custom actions and once with the system for media mounts.
 * It then initialises the task manager and loads the app and apk managers on a worker thread. When
 * storage is mounted, a toast appears if the main UI is running; otherwise ActivityDialog opens.
 * onDestroy removes both registrations.
 */
package com.privarex.xiaoy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.TaskMgr;
import com.privarex.xiaoy.ui.ActivityDialog;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.ToastUtil;

public class XYService extends Service {

	/**
	 * Set in onCreate; get() returns null until the service has been created.
	 */
	private static XYService instance;
	private AppManager appMgr;
	private ApkManager apkMgr;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.i("XYService receiver action=" + intent.getAction());
			LOG.zz("XYService", " receiver action=" + intent.getAction());
			// Start, exit and unmount actions fall into empty branches, and the other registered
			// custom actions match no branch, so only a mount has any effect.
			if (intent.getAction().equals("ACTION_START_APP")
					|| intent.getAction().equals("ACTION_EXIT_APP")) {

			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

				if (MainActivity.appIsStarted) {
					ToastUtil.getInstance(XYService.this.getApplicationContext()).makeText("检测到外接存储盘");
				} else {
					Intent in = new Intent();
					in.setClass(context, ActivityDialog.class);
					// A receiver's context is not an Activity, so starting an activity from it
					// needs NEW_TASK.
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

			}
		}
	};

	public static XYService get() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.i("XYService.onCreate!11");
		// The instance is published before registration and manager setup, so get() returns this
		// service from here on.
		instance = this;
		registerBroadcast();
		init();
	}

	private void init() {
		appMgr = AppManager.getInstance(this);
		apkMgr = ApkManager.getInstance(this);
		TaskMgr.getInstance(this).init();
		initMgr();
	}

	private void initMgr() {
		// appMgr and then apkMgr initialise in turn on a separate thread, so onCreate returns
		// without waiting for them to load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				appMgr.init();
				apkMgr.init();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_START_APP");
		filter.addAction("ACTION_EXIT_APP");
		filter.addAction("action_app_back_stact");
		filter.addAction("ABC");
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		XYApp.get().registerLocalReceiver(filter, receiver);
		// The system's mount broadcasts never reach the local manager.
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount intents carry a file URI, and a filter with no data scheme would not match
		// them.
		mediaFilter.addDataScheme("file");
		registerReceiver(receiver, mediaFilter);
	}

	private void unRegisterBroadcast() {
		// Both registrations made in registerBroadcast are undone here; the system's
		// unregisterReceiver throws if the receiver was not registered with it.
		XYApp.get().unregisterLocalReceiver(receiver);
		unregisterReceiver(receiver);
	}
}
