/*
 * Column names for the apk table, used by XYDBHelper to create it and by DatabaseUtil to read and
 * write rows; DatabaseUtil never reads or writes signatures or id.
 */
package com.privarex.xiaoy.db;

public interface ApkColumns {

	public static final String id = "id";

	public static final String fileSize = "fileSize";

	public static final String createDate = "createDate";

	public static final String name = "name";

	public static final String packagName = "packagName";

	public static final String path = "path";

	public static final String signatures = "signatures";

	public static final String versionCode = "versionCode";

	public static final String versionName = "versionName";
}
