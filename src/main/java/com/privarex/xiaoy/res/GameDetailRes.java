/*
 * Holds a recommended game's detail text, link fields and image list, with equality decided by
 * resId alone.
 */
package com.privarex.xiaoy.res;

/**
 * 推荐游戏详情
 */
public class GameDetailRes extends BaseResource {
	public String detail; // 详情
	public String caution; // 注意事项
	public String memo; // 关键字
	public ImageRes[] imgs; // 图片列表
	public String serverUrl;
	public String baidu;// 连接地址
	public String xunlei;// 连接地址
	public String huawei;// 连接地址
	public String jinshan;// 连接地址
	public String diskBackup;// 连接地址
	public String videoUrl;// 视频路径
	public String feature;

	/**
	 * A non-static inner class, so creating an ImageRes requires an enclosing GameDetailRes
	 * instance.
	 */
	public class ImageRes {
		public String path;
		public String displayOrder; // 显示顺序
		public String uptime;
		public String ifHide;// 是否显示
	}

	/**
	 * Two details with the same resId are equal even if their images or links differ.
	 */
	@Override
	public boolean equals(Object object) {
		boolean flag = false;
		if (object instanceof GameDetailRes) {
			GameDetailRes res = (GameDetailRes) object;
			if (res.resId == resId) {
				flag = true;
			}
		}
		return flag;
	}
}
