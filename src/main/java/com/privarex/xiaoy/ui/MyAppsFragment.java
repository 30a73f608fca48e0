/*
 * Shows the apps known to AppManager in a six-column grid. Clicking a cell launches the app or,
 * when MainActivity.is_select_mode is set, toggles it for uninstall. Selections are recorded as
 * paired entries: the App in mUninstallList and its cell view in mUninstallItemList. A local
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, runs the batch
 * uninstall, the menu-key uninstall dialog and select-mode switching. onResume clears the
 * selection and announces that select mode is off.
 */
package com.privarex.xiaoy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.adapter.MyAppAdapter;
import com.privarex.xiaoy.broadcast.BroadcastManager;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.domain.App;
import com.privarex.xiaoy.ui.item.MyAppItem;
import com.privarex.xiaoy.ui.layout.MyScrollViewLayout;
import com.privarex.xiaoy.utils.DialogHelper;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的应用<br/>
 */
public class MyAppsFragment extends Fragment {

	/**
	 * 常量区
	 */
	private static final String TAG = "MyAppsFragment";

	/**
	 * 变量区
	 */
	private List<App> mUninstallList = new ArrayList<App>(); // 已选择卸载的应用程序列表
	private MyAppAdapter mAppAdapter;
	private MyScrollViewLayout mMyAppLayout;
	private AppManager mAppManager;
	/**
	 * True while the grid has focus; the menu-key broadcast opens the uninstall dialog only then.
	 */
	private boolean isFocusOnAppItem = false;
	/**
	 * Cell views whose multi tag is visible, in step with mUninstallList; membership decides
	 * whether a click selects or deselects.
	 */
	private List<MyAppItem> mUninstallItemList = new ArrayList<MyAppItem>();
	private KeyLsnBroadCastRcv reciver;
	/**
	 * The App under the focus cursor, updated on selection changes and reset to item 0 when the
	 * grid gains focus; the single-uninstall dialog targets it.
	 */
	private App onFocusApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMyAppLayout = new MyScrollViewLayout(getActivity());

		mAppManager = AppManager.getInstance(getActivity());
		mAppAdapter = new MyAppAdapter(getActivity());
		mMyAppLayout.setAppGridViewAdapter(mAppAdapter);
		mMyAppLayout.setNoApkFoundImageVisibility(View.GONE);
		mMyAppLayout
				.setAppGridOnItemSelectedLsn(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						LOG.zz(TAG, "onNothingSelected");
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						onFocusApp = (App) mAppAdapter.getItem(position);
					}
				});

		mMyAppLayout
				.setAppGridOnFocusChangeLsn(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						isFocusOnAppItem = hasFocus;
						if (hasFocus) {
							// Focus entry resets the grid to position 0, so onFocusApp is set to
							// match.
							mMyAppLayout.setAppScrollPosition(0);
							onFocusApp = (App) mAppAdapter.getItem(0);
						}
					}
				});

		mMyAppLayout.setAppGridOnItemClickLsn(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				LOG.zz(TAG, "onAppGridClick");
				MyAppItem appItem = (MyAppItem) view;
				App app = (App) mAppAdapter.getItem(position);
				LOG.zz(TAG, "onItemClick onItemClick app.name = "
						+ app.getName());
				// Outside select mode, a START_APP analytics event is logged before AppManager
				// starts the app by package name.
				if (!MainActivity.is_select_mode) { // 启动程序

					// 友盟事件
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("APP_NAME", app.getName());
					params.put("PACKAGE_NAME", app.getPackagName());
					MobclickAgent.onEvent(getActivity(), "START_APP", params);

					AppManager.getInstance(getActivity()).start(
							app.getPackagName());
				} else {
					// 多选卸载标签不可见
					if (appItem.getMultiTagVisibility() == View.GONE) {
						appItem.setMultiTagVisibility(View.VISIBLE);
						app.setPrepareTagVisibility(View.GONE);

						if (!mUninstallItemList.contains(appItem)) {
							mUninstallList.add(app);
							LOG.zz(TAG, "mUninstallList.size()  = "
									+ mUninstallList.size());
							mUninstallItemList.add(appItem);
						}
					} else {
						// Deselect path: entries are removed only when the view was recorded,
						// keeping both lists paired.
						appItem.setMultiTagVisibility(View.GONE);
						app.setPrepareTagVisibility(View.VISIBLE);

						if (mUninstallItemList.contains(appItem)) {
							mUninstallList.remove(app);
							mUninstallItemList.remove(appItem);
						}
					}
				}
			}
		});

		// Six columns; pressing down from the grid moves focus to the view with id layout_apk.
		mMyAppLayout.setGridViewColumns(6);
		mMyAppLayout.getGridView().setNextFocusDownId(R.id.layout_apk);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SELECT_UNINSTALL_DONE");
		filter.addAction("ACTION_REFRESH_ONCLICK");
		filter.addAction("ACTION_MENU_DOWN");
		filter.addAction("ACTION_MUTI_SELECT_MODE");
		reciver = new KeyLsnBroadCastRcv();
		XYApp.get().registerLocalReceiver(filter, reciver);

		return mMyAppLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stale selections are cleared before select mode is announced as off.
		clearUninstallItem();

		BroadcastManager.notifyMutiSelectMode(false);
		MobclickAgent.onPageStart("MyAppsFragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAppsFragment");
	}

	/**
	 * Hides the multi tag on each recorded cell and empties both lists. The per-App prepare tags
	 * are reset separately by setPrepareTagVisibilityMode.
	 */
	private void clearUninstallItem() {
		for (MyAppItem item : mUninstallItemList) {
			item.setMultiTagVisibility(View.GONE);
		}

		mUninstallList.clear();
		mUninstallItemList.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		XYApp.get().unregisterLocalReceiver(reciver);
		mAppAdapter.onDestory(); // the adapter of the view that goes
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUninstallList.clear();
		// The adapter is null if the fragment is destroyed before onCreateView ran.
		if (mAppAdapter != null) {
			mAppAdapter.onDestory();
		}
	}

	// 设置卸载模式可见性
	private void setPrepareTagVisibilityMode(int mode) {
		// Sets the prepare tag of every App in the adapter to the given visibility, refreshing the
		// adapter on each pass.
		for (int i = 0; i < mAppAdapter.getCount(); i++) {
			App appItem = (App) mAppAdapter.getItem(i);
			appItem.setPrepareTagVisibility(mode);

			mAppAdapter.notifyDataSetChanged();
		}
	}

	public class KeyLsnBroadCastRcv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("ACTION_SELECT_UNINSTALL_DONE")) {
				// Batch uninstall: package names are collected in selection order, each is logged
				// as UNINSTALL_APP, and all are passed to AppManager at once. Only the App list is
				// cleared afterwards.
				if (mUninstallList.size() > 0) {
					List<String> uninstallList = new ArrayList<String>();
					for (App app : mUninstallList) {
						uninstallList.add(app.getPackagName());

						// 友盟事件
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("APP_NAME", app.getName());
						params.put("PACKAGE_NAME", app.getPackagName());
						MobclickAgent.onEvent(getActivity(), "UNINSTALL_APP", params);
					}
					mAppManager.unInstall(uninstallList);
					mUninstallList.clear();

					mAppAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("ACTION_MENU_DOWN")) {
				// The menu key acts only while the grid has focus. It plays sound 2 and asks to
				// confirm uninstalling the focused app; confirming uninstalls by package name,
				// cancelling dismisses the dialog.
				if (isFocusOnAppItem) {
					// play sound
					CoverActivity.playLoadedSound(2);
					DialogHelper.showUninstallDialog(getActivity(),
							onFocusApp.getName(),
							new DialogHelper.DialogClickListener() {

								@Override
								public void onPositiveClick() {
									mAppManager.unInstall(onFocusApp
											.getPackagName());
								}

								@Override
								public void onNegativeClick() {
									DialogHelper.disimssUninstallDialog();
								}
							});
				}
			} else if (action.equals("ACTION_MUTI_SELECT_MODE")) { // 多选卸载应用
				// A missing extra reads as false, which turns select mode off, hides the prepare
				// tags and clears the selection.
				boolean mIfMutiUninstallMode = intent.getBooleanExtra(
						"INTENT_SELECT_MODE", false);

				if (mIfMutiUninstallMode) {
					setPrepareTagVisibilityMode(View.VISIBLE);
				} else {
					setPrepareTagVisibilityMode(View.GONE);
					clearUninstallItem();
				}
			}
		}
	}
}
