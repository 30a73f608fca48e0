/*
 * Holds one frame of recommended games as an item array plus a group type.
 */
package com.privarex.xiaoy.res;

/**
 * 推荐游戏帧
 */
public class RecommendGameRes extends BaseResource {
	public RecommendGameItemRes[] itemList; // 游戏列表
	public int groupType; // 分组
	
	public class RecommendGameItemRes extends BaseResource {
		public String name; // 游戏名称
		public String img; // 图片URL
		public String hotLevel; // 推荐等级
		public String systemSupport; // 支持系统
		public String operate; // 操作
		/**
		 * Items are equal when their resId values match, regardless of name or image.
		 */
		@Override
		public boolean equals(Object object) {
			boolean flag = false;
			if (object instanceof RecommendGameItemRes) {
				RecommendGameItemRes res = (RecommendGameItemRes) object;
				if (res.resId == resId) {
					flag = true;
				}
			}
			return flag;
		}
	}
	
	/**
	 * Frames compare equal only when they are the same object, so two frames with the same resId
	 * still differ.
	 */
	@Override
	public boolean equals(Object object) {
		boolean flag = false;
		if (object == this) {
			flag = true;
		}
		return flag;
	}
}
