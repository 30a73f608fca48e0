/*
 * Holds the display and version details of one installed app and the visibility of its
 * multi-select mark. Its package name is fixed at construction, since no setter exists for it. The
 * icon is kept as a Drawable, ready to show.
 */
package com.privarex.xiaoy.mgr.domain;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.privarex.xiaoy.XYApp;

import java.util.List;

/**
 * An installed app, built by AppManager from its PackageInfo.
 */
public class App {

	private Drawable icon;
	private String name;
	private String packagName;
	/**
	 * A primitive, so it reads 0 until set, unlike the nullable size of Apk.
	 */
	private long fileSize;
	private String createDate;
	private List<String> signatures;
	private int versionCode;
	private String versionName;
	/** 多选准备标记, hidden outside select mode */
	private int prepareTagVisibility = View.GONE;

	public App(String pkgName) {
		this.packagName = pkgName;
	}

	/**
	 * True for this app's own package.
	 */
	public boolean isXiaoY() {
		// equals is called on the app's own package name, so a null packagName gives false instead
		// of throwing.
		return XYApp.get().getPackageName().equals(packagName);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagName() {
		return packagName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setSignatures(List<String> signatures) {
		this.signatures = signatures;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getPrepareTagVisibility() {
		return prepareTagVisibility;
	}

	public void setPrepareTagVisibility(int prepareTagVisibility) {
		this.prepareTagVisibility = prepareTagVisibility;
	}
}
