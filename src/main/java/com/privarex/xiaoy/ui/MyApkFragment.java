/*
 * Shows the APK package files held by ApkManager in a four-column grid. Clicking a cell either
 * installs that file or, when MainActivity.is_select_mode is set, toggles the file's selection.
 * Each selection is recorded twice: the Apk goes into mSelectList and its cell view goes into
 * mSelectViewList, and the two lists are kept in step. A local broadcast receiver, live from
 * onCreateView until onDestroyView, uses those lists for batch install and delete. It also handles
 * the menu-key delete dialog, select-mode switching and the end of APK loading. onResume drops any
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
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.adapter.MyApkAdapter;
import com.privarex.xiaoy.broadcast.BroadcastManager;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.ui.item.MyApkItem;
import com.privarex.xiaoy.ui.layout.MyScrollViewLayout;
import com.privarex.xiaoy.utils.DialogHelper;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApkFragment extends Fragment {

	/**
	 * 常量区
	 */
	private static final String TAG = "MyApkFragment";

	/**
	 * 变量区
	 */
	private MyApkAdapter apkAdapter;

	/** 已选择的安装包列表 */
	private List<Apk> mSelectList = new ArrayList<Apk>();

	/**
	 * The grid container built in onCreateView and returned as this fragment's view; the receiver
	 * also uses it to switch the progress bar and the empty-state image.
	 */
	private MyScrollViewLayout mMyScrollViewLayout;

	private ApkManager mApkManager;

	/**
	 * True while the grid holds focus; the menu-key broadcast opens the delete dialog only in that
	 * state.
	 */
	private boolean isFocusOnApkItem = false;

	/**
	 * Cell views whose multi tag is shown; whether a cell is in this list decides whether a click
	 * adds or removes its Apk, so the two selection lists stay paired.
	 */
	private List<MyApkItem> mSelectViewList = new ArrayList<MyApkItem>();

	private KeyLsnBroadCastRcv reciver;

	/**
	 * The Apk under the focus cursor; the menu-key delete dialog acts on it.
	 */
	private Apk onFocusApk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMyScrollViewLayout = new MyScrollViewLayout(getActivity());

		mApkManager = ApkManager.getInstance(getActivity());
		apkAdapter = new MyApkAdapter(getActivity());
		mMyScrollViewLayout.setAppGridViewAdapter(apkAdapter);
		// The empty-state image starts hidden and is only re-evaluated when ACTION_APK_CHANGED
		// arrives.
		mMyScrollViewLayout.setNoApkFoundImageVisibility(View.GONE);
		mMyScrollViewLayout.setAppGridOnItemSelectedLsn(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				LOG.zz(TAG, "onNothingSelected");
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onFocusApk = (Apk) apkAdapter.getItem(position);
			}
		});
		mMyScrollViewLayout.setAppGridOnFocusChangeLsn(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isFocusOnApkItem = hasFocus;
				if (hasFocus) {
					// Gaining focus resets the grid to position 0, so onFocusApk is set to item 0
					// to match that position.
					mMyScrollViewLayout.setAppScrollPosition(0);
					onFocusApk = (Apk) apkAdapter.getItem(0);
				}
			}
		});
		
		mMyScrollViewLayout.setAppGridOnItemClickLsn(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LOG.zz(TAG, "onAppGridClick");
				MyApkItem apkItem = (MyApkItem) view;
				Apk apk = (Apk) apkAdapter.getItem(position);
				// Outside select mode, a click installs the file and logs an INSTALL_APK analytics
				// event with the app and package names.
				if (!MainActivity.is_select_mode) {
					mApkManager.installInSystem(getActivity(),
							apk.getFileAbsolutePath());

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("APP_NAME", apk.getName());
					params.put("PACKAGE_NAME", apk.getPackagName());
					MobclickAgent.onEvent(getActivity(), "INSTALL_APK", params);
				} else {

					// The cell's multi tag is the selection state, with GONE meaning unselected;
					// the contains check stops a cell from being recorded twice. Example: clicking
					// the same cell twice adds it and then removes it, leaving both lists empty.
					if (apkItem.getMultiTagVisibility() == View.GONE) {
						apkItem.setMultiTagVisibility(View.VISIBLE);
						apk.setPrepareTagVisibility(View.GONE);

						if (!mSelectViewList.contains(apkItem)) {
							mSelectViewList.add(apkItem);
							mSelectList.add(apk);
						}
					} else {
						// Deselect path: an entry is removed only if its view was recorded, so the
						// Apk and view lists never drift apart.
						apkItem.setMultiTagVisibility(View.GONE);
						apk.setPrepareTagVisibility(View.VISIBLE);

						if (mSelectViewList.contains(apkItem)) {
							mSelectList.remove(apk);
							mSelectViewList.remove(apkItem);
						}
					}
				}
			}
		});
		// Four columns, with vertical spacing scaled from a base of 60 through XYApp.int4scalX.
		mMyScrollViewLayout.setGridViewColumns(4);
		mMyScrollViewLayout
				.setAppGridVerticalSpacing(XYApp.int4scalX(60));
		// Pressing down from the grid moves focus to the view with id tvCleanCache.
		mMyScrollViewLayout.getGridView().setNextFocusDownId(R.id.tvCleanCache);
		
		// If ApkManager is still loading, the progress bar is shown; the ACTION_APK_CHANGED
		// handler hides it again.
		if (mApkManager.isLoadingApk()) {
			mMyScrollViewLayout.setProgressVisibility(ProgressBar.VISIBLE);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_ONCLICK");
		filter.addAction("ACTION_MENU_DOWN");
		filter.addAction("ACTION_MUTI_SELECT_MODE");
		filter.addAction("ACTION_SELECT_INSTALL_DONE");
		filter.addAction("ACTION_SELECT_DELETE_DONE");
		filter.addAction("ACTION_APK_CHANGED");
		reciver = new KeyLsnBroadCastRcv();
		XYApp.get().registerLocalReceiver(filter, reciver);
		return mMyScrollViewLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leftover selections are dropped before select mode is announced as off.
		clearUninstallItem();
		
		BroadcastManager.notifyMutiSelectMode(false);
		MobclickAgent.onPageStart("MyApkFragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyApkFragment");
	}

	/**
	 * Hides the multi tag on every recorded cell and empties both lists. The Apk prepare tags are
	 * left alone here; setPrepareTagVisibilityMode handles those.
	 */
	private void clearUninstallItem() {
		for (MyApkItem item : mSelectViewList) {
			item.setMultiTagVisibility(View.GONE);
		}

		mSelectList.clear();
		mSelectViewList.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		XYApp.get().unregisterLocalReceiver(reciver);
		apkAdapter.onDestory(); // the adapter of the view that goes
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before onCreateView created the adapter.
		mSelectList.clear();
		if (apkAdapter != null)
			apkAdapter.onDestory();
	}

	// 设置多选模式可见性
	private void setPrepareTagVisibilityMode(int mode) {
		// Applies one visibility to the prepare tag of every Apk in the adapter, then redraws the
		// grid with a single notifyDataSetChanged.
		for (int i = 0; i < apkAdapter.getCount(); i++) {
			Apk apkItem = (Apk) apkAdapter.getItem(i);
			apkItem.setPrepareTagVisibility(mode);
		}
		apkAdapter.notifyDataSetChanged();
	}

	public class KeyLsnBroadCastRcv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOG.zz(TAG, "action = " + action);
			// Batch delete: each selected file is removed through ApkManager and logged as
			// DELETE_APK; an empty selection does nothing.
			if (action.equals("ACTION_SELECT_DELETE_DONE")) {
				if (mSelectList.size() > 0) {
					for (Apk apk : mSelectList) {
						mApkManager.remove(apk.getFileAbsolutePath());
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("APP_NAME", apk.getName());
						params.put("PACKAGE_NAME", apk.getPackagName());
						MobclickAgent.onEvent(getActivity(), "DELETE_APK", params);
					}
					
					apkAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("ACTION_SELECT_INSTALL_DONE")) {
				LOG.zz(TAG, "mSelectList.size() = " + mSelectList.size());
				// Batch install: file paths are collected in selection order and handed to
				// ApkManager as one list; this branch also runs when nothing is selected.
				List<String> selectList = new ArrayList<String>();
				for (Apk apk : mSelectList) {
					selectList.add(apk.getFileAbsolutePath());
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("APP_NAME", apk.getName());
					params.put("PACKAGE_NAME", apk.getPackagName());
					MobclickAgent.onEvent(getActivity(), "INSTALL_APK", params);
				}
				
				mApkManager.install(getActivity(), selectList);
			}else if (action.equals("ACTION_MENU_DOWN")) {
				// The menu key works only while the grid has focus. It plays sound 2 and asks to
				// confirm deleting the focused file; confirming removes the file, cancelling
				// dismisses the dialog.
				if (isFocusOnApkItem) {
					CoverActivity.playLoadedSound(2);
					DialogHelper.showDeleteDialog(getActivity(), onFocusApk.getName(), new DialogHelper.DialogClickListener() {
						
						@Override
						public void onPositiveClick() {
							mApkManager.remove(onFocusApk.getFileAbsolutePath());
						}
						
						@Override
						public void onNegativeClick() {
							DialogHelper.disimssUninstallDialog();
						}
					});
				}
			} else if (action.equals("ACTION_MUTI_SELECT_MODE")) { // 多选模式
				// A missing extra reads as false, which leaves select mode: the prepare tags are
				// hidden and the selection is cleared.
				boolean mSelectMode = intent.getBooleanExtra("INTENT_SELECT_MODE", false);

				if (mSelectMode) {
					setPrepareTagVisibilityMode(View.VISIBLE);
				} else {
					setPrepareTagVisibilityMode(View.GONE);
					clearUninstallItem();
				}

				LOG.zz(TAG, "action.equals(BroadcastConstant.ACTION_MUTI_SELECT_MODE))");
			} else if (action.equals("ACTION_APK_CHANGED")) {
				// A change in the APK list ends the loading indicator; the empty-state image is
				// shown only when the adapter holds 0 items.
				mMyScrollViewLayout.setProgressVisibility(ProgressBar.GONE);
				if(apkAdapter.getCount() == 0){
					mMyScrollViewLayout.setNoApkFoundImageVisibility(View.VISIBLE);					
				}else{
					mMyScrollViewLayout.setNoApkFoundImageVisibility(View.GONE);
				}
			}
		}
	}
}
