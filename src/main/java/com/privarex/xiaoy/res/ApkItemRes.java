/*
 * Holds the listing fields of one app item, and two items compare equal when their resId values
 * match.
 */
package com.privarex.xiaoy.res;

public class ApkItemRes extends BaseResource {
	public String name; // 软件名称
	public String bigLogoUrl; // logo大图URL
	public String smallLogoUrl;
	public String className; // 类名
	public String lang; // 语言
	public String developer; // 厂商
	public String version; // 版本
	public String releaseTime; // 发布时间
	public String size; // 文件大小
	public String hotLevel; // 热门等级
	public String descript; // 简介
	public String operate; // 操作
	public String systemSupport; // 支持系统

	/**
	 * Only resId is compared, so items with different names or versions but the same resId are
	 * treated as equal.
	 */
	@Override
	public boolean equals(Object object) {
		boolean flag = false;
		if (object instanceof ApkItemRes) {
			ApkItemRes res1 = (ApkItemRes) object;
			if (res1.resId == resId) {
				flag = true;
			}
		}
		return flag;
	}
}
