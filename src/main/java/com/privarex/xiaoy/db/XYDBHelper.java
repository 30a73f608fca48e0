/*
 * Opens the database file DB_NAME at version 1 through SQLiteOpenHelper. The first time the file
 * is created, it builds the apk and downloading tables from the column names in ApkColumns and
 * TaskDBInfo.Columns. onUpgrade does nothing, so raising DB_VERSION leaves existing tables as they
 * are.
 */
package com.privarex.xiaoy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XYDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "xiaoY.bin";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * it is higher.
	 */
	public static final int DB_VERSION = 1;

	public static final String TABLE_TASK = "downloading_1";

	public static final String TABLE_APK = "apk";

	/**
	 * No cursor factory is passed, so the default one is used.
	 */
	public XYDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so changes to the table builders do
		// not reach installs that already have the file.
		createApkTable(db);
		createTaskTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * SQLite does not enforce the varchar lengths; they only give those columns text affinity.
	 */
	private void createApkTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table ").append(TABLE_APK).append(" ( ").append(ApkColumns.id)
				.append(" integer primary key AUTOINCREMENT,").append(ApkColumns.fileSize).append(" integer,")
				.append(ApkColumns.createDate).append(" varchar(100),").append(ApkColumns.name).append(" varchar(200),")
				.append(ApkColumns.packagName).append(" varchar(200),").append(ApkColumns.path).append(" varchar(200),")
				.append(ApkColumns.signatures).append(" varchar(500),").append(ApkColumns.versionCode)
				.append(" integer,").append(ApkColumns.versionName).append(" varchar(100));");
		db.execSQL(buffer.toString());
	}

	/**
	 * TOTAL_BYTES defaults to -1 for an insert that leaves it out, and the type name Long gives
	 * numeric affinity in SQLite.
	 */
	private void createTaskTable(SQLiteDatabase db) {
		StringBuilder downloading = new StringBuilder();
		downloading.append("create table ").append(TABLE_TASK).append(" ( ").append(TaskDBInfo.Columns._ID)
				.append(" integer primary key autoincrement,").append(TaskDBInfo.Columns.URL).append(" text,")
				.append(TaskDBInfo.Columns.NAME).append(" varchar(300),").append(TaskDBInfo.Columns.PACKAGE_NAME).append(" varchar(300),")
				.append(TaskDBInfo.Columns.IS_UPGRADE).append(" varchar(300),")
				.append(TaskDBInfo.Columns.ICON_URL).append(" text,").append(TaskDBInfo.Columns.ETAG).append(" text,")
				.append(TaskDBInfo.Columns.VERSION_CODE).append(" integer,").append(TaskDBInfo.Columns.VERSION_NAME)
				.append(" varchar(100),").append(TaskDBInfo.Columns.STATUS).append(" integer,").append(TaskDBInfo.Columns.CONTROL)
				.append(" integer,").append(TaskDBInfo.Columns.RESOURCE_TYPE_ID).append(" integer,")
				.append(TaskDBInfo.Columns.RESOURCE_COUNT).append(" integer,").append(TaskDBInfo.Columns.RESOURCE_ID)
				.append(" integer,").append(TaskDBInfo.Columns.PACKAGE_ID).append(" integer,").append(TaskDBInfo.Columns.LAST_MODIFICATION)
				.append(" Long,").append(TaskDBInfo.Columns.CREATED_DATE).append(" Long,").append(TaskDBInfo.Columns.FIRST_SPELL)
				.append(" varchar(1),").append(TaskDBInfo.Columns.ERROR_MSG).append(" varchar(500),")
				.append(TaskDBInfo.Columns.TOTAL_BYTES).append(" Long default -1,").append(TaskDBInfo.Columns.CURRENT_BYTES)
				.append(" Long,").append(TaskDBInfo.Columns.TOTAL_TIME).append(" Long,").append(TaskDBInfo.Columns.PATH).append(" text,")
				.append(TaskDBInfo.Columns.MAX_RETRY_COUNT).append(" integer,").append(TaskDBInfo.Columns.RETRY_COUNT)
				.append(" integer,").append(TaskDBInfo.Columns.REMARK).append(" varchar(500));");
		// execSQL runs a single statement, so each table needs its own call.
		db.execSQL(downloading.toString());
	}

}
