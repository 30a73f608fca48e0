/*
 * Holds the fields of an update check result; equality ignores all of them.
 */
package com.privarex.xiaoy.res;

public class CheckUpdateRes extends BaseResource {
	public String isUpdate; // 是否有更新
	public String version; // 版本号
	public String releaseTime; // 该版本的发布时间
	public String note; // 更新说明
	public String updateUrl; // 更新地址
	public long size; // 大小

	/**
	 * Any two CheckUpdateRes objects compare equal, whatever their fields hold.
	 */
	@Override
	public boolean equals(Object object) {
		boolean flag = false;
		if (object instanceof CheckUpdateRes) {
			flag = true;
		}
		return flag;
	}
}
