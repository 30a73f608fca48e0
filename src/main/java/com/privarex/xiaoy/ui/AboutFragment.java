/*
 * Shows the about screen: it builds an AboutLayout, fills in the installed version name and wires
 * the update button to a fixed toast, with no network check. Page start and end are reported to
 * the analytics agent on resume and pause.
 */
package com.privarex.xiaoy.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.ui.layout.AboutLayout;
import com.privarex.xiaoy.utils.ToastUtil;

public class AboutFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AboutLayout rl = new AboutLayout(getActivity().getApplicationContext());
		rl.setCheckUpdateBtnOnClickLsn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.getInstance(getActivity()).makeText("当前已为最新版本,无需更新");
			}
		});
		rl.setVersionText(getVersion());
		return rl;
	}
	
	/**
	 * Reads this package's versionName from the PackageManager; if the lookup throws, the trace is
	 * printed and the default "1.0" is returned.
	 */
	public String getVersion() {
		String versionName = "1.0";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutFragment");
	}
	
	
}
