package com.privarex.xiaoy.json;

/**
 * 资源数据类型, one per server interface; Api maps each URL to one and JsonParser picks its
 * handler by it.
 */
public enum DataType {
	AppUpdate, GameDetail, GameRecommend
}
