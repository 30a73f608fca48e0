/*
 * Plain holder of what is known about one APK file (name, package, path, size, date, version and
 * signatures), plus the visibility of its multi-select mark in a list. Setters store values as
 * given. isValid reads only the package name, so any other field may still be unset on a valid
 * object.
 */
package com.privarex.xiaoy.mgr.domain;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * An APK file on storage, filled by ParserFileUtil or from the apk table.
 */
public class Apk {

	private String name;
	private String packagName;
	private String fileAbsolutePath;
	/** null until set; ParserFileUtil only fills an unset size */
	private Long fileSize;
	private String createDate;
	private int versionCode;
	private String versionName;
	private List<String> signatures;
	/** 多选准备标记, hidden outside select mode */
	private int prepareTagVisibility = View.GONE;

	public Apk() {
	}

	/**
	 * Sets only the path, so the object stays invalid until a package name is set on it.
	 */
	public Apk(String path) {
		this.fileAbsolutePath = path;
	}

	/**
	 * An APK is valid once a package name has been parsed from it.
	 */
	public boolean isValid() {
		// TextUtils.isEmpty treats null and an empty string alike, so both give false.
		return !TextUtils.isEmpty(packagName);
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

	public void setPackagName(String packagName) {
		this.packagName = packagName;
	}

	public String getFileAbsolutePath() {
		return fileAbsolutePath;
	}

	public void setFileAbsolutePath(String fileAbsolutePath) {
		this.fileAbsolutePath = fileAbsolutePath;
	}

	/**
	 * May be null; unboxing it to long without a check throws NullPointerException.
	 */
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setSignatures(List<String> signatures) {
		this.signatures = signatures;
	}

	public int getPrepareTagVisibility() {
		return prepareTagVisibility;
	}

	public void setPrepareTagVisibility(int prepareTagVisibility) {
		this.prepareTagVisibility = prepareTagVisibility;
	}

	@Override
	public String toString() {
		// Fields still unset print as null; createDate, signatures and the mark visibility are
		// left out.
		return "Apk [name=" + name + ", packagName=" + packagName + ", fileAbsolutePath="
				+ fileAbsolutePath + ", fileSize=" + fileSize + ", versionCode=" + versionCode
				+ ", versionName=" + versionName + "]";
	}
}
