/*
 * Exercises data loading: creating an instance starts a paginated fetch of the recommend URL, logs
 * the item count on each data change and logs any Volley error. A local receiver logs every known
 * app's name and package on ACTION_APP_CHANGED and ignores ACTION_APK_CHANGED. That receiver is
 * attached only through registerBroadcast.
 */
package com.privarex.xiaoy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.model.OnDataChangedListener;
import com.privarex.xiaoy.data.model.ResourcePaginatedList;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.domain.App;
import com.privarex.xiaoy.utils.LOG;

import java.util.List;

public class CCTest {

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.i("CCTest.receiver :" + intent.getAction());
			if (intent.getAction().equals("ACTION_APK_CHANGED")) {
			} else if (intent.getAction().equals("ACTION_APP_CHANGED")) {
				// Reads the AppManager singleton's current list, so the log shows whatever the
				// manager holds when the broadcast arrives.
				List<App> all = AppManager.getInstance(context).getAll();
				for (App app : all) {
					LOG.i("app:" + app.getName() + "  " + app.getPackagName());
				}
			}
		}
	};

	public CCTest() {
		final ResourcePaginatedList list = new ResourcePaginatedList(
				Api.RECOMMEND_URL, true, true, false, false);
		list.addDataChangedListener(new OnDataChangedListener() {

			@Override
			public void onDataChanged() {
				LOG.i("DataChanged:" + list.getCount());
			}
		});
		list.addErrorListener(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyerror) {
				LOG.i("error:" + volleyerror);
			}
		});
		// Both listeners are attached before loading starts, so they see the first result or error
		// the load delivers.
		list.startLoadItems();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_APK_CHANGED");
		filter.addAction("ACTION_APP_CHANGED");
		XYApp.get().registerLocalReceiver(filter, receiver);
	}
}
