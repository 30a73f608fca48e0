package com.privarex.xiaoy.res;

import android.os.Parcel;
import android.os.Parcelable;

import com.privarex.xiaoy.json.DataType;

/**
 * 资源基类. JsonParser fills the fields; subclasses compare by resId in equals.
 */
public abstract class BaseResource implements Parcelable {
	public DataType dataType; // 数据类型
	public int resId; // 资源ID
	public int sequence; // 在返回列表中的位置, 从1开始
	/**
	 * -1 marks an invalid item, which PaginatedList leaves out of its valid items.
	 */
	public int isValid;

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the base fields only, the type as its name (or null).
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dataType == null ? null : dataType.name());
		dest.writeInt(resId);
		dest.writeInt(sequence);
		dest.writeInt(isValid);
	}
}
