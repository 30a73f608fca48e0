package com.privarex.xiaoy.data.model;

/**
 * 模型数据变化监听
 * 
 */
public interface OnDataChangedListener {

	/**
	 * 回调
	 */
	public void onDataChanged();
}
