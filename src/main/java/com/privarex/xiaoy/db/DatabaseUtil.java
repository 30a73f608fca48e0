/*
 * Process-wide access point for the apk and download-task tables in the database that XYDBHelper
 * opens. getInstance creates one instance lazily, and onDestroy closes the helper and clears the
 * static instance. Apk methods call createDBHelper first, so they reopen the helper after
 * onDestroy. Task methods do not, and return null or 0 until some apk method has recreated it.
 * Query and update failures are caught and turned into null or 0, while insert and delete let
 * exceptions through.
 */
package com.privarex.xiaoy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	public static final String TAG = "DatabaseUtil";

	/** singleton */
	private static DatabaseUtil instance;

	/**
	 * Null after onDestroy until createDBHelper runs again.
	 */
	private XYDBHelper xyDBHelper;

	/**
	 * The context argument is not used; the helper is always built on XYApp.get().
	 */
	private DatabaseUtil(Context context) {
		createDBHelper();
	}

	private void createDBHelper(){

		if (xyDBHelper == null) {
			LOG.w("DatabaseUtil.create!");
			xyDBHelper = new XYDBHelper(XYApp.get());
		}
	}

	/**
	 * Only this method is synchronized; the table methods have no locking of their own here.
	 */
	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	public static void destroy() {
		if (instance != null) {
			instance.onDestroy();
		}
	}

	/**
	 * Clearing the static instance means the next getInstance builds a new object, while a caller
	 * still holding this one can keep using its apk methods, which recreate the helper.
	 */
	public void onDestroy() {
		instance = null;
		if (xyDBHelper != null) {
			xyDBHelper.close();
			xyDBHelper = null;
		}
	}

	
	/**
	 * Returns null when the query throws; a non-null cursor must be closed by the caller.
	 */
	public Cursor getApks(String[] columns, String whereClause, String[] whereArgs, String sortOrder){
		createDBHelper();
		Cursor cursor = null;
		if (xyDBHelper != null) {
			try {
				SQLiteDatabase db = xyDBHelper.getReadableDatabase();
				cursor = db.query(XYDBHelper.TABLE_APK, columns, whereClause, whereArgs, null, null, sortOrder);
			} catch (Exception e) {
				LOG.e("DatabaseUtil.getCollects e:" + e.toString());
			}
		}
		
		return cursor;
	}
	
	public List<Apk> getApks(){
		List<Apk> list = new ArrayList<Apk>();
		// Null arguments select every column of every row, in no declared order.
		Cursor cursor = getApks(null, null, null, null);
		while (cursor != null && cursor.moveToNext()){
			Apk a = cursorToApk(cursor);
			list.add(a);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Copies every apk field except id and signatures. getColumnIndex gives -1 for a column
	 * missing from the cursor, so the cursor must include all seven columns read here.
	 */
	private Apk cursorToApk(Cursor cursor){
		Apk apk = new Apk();
		apk.setName(cursor.getString(cursor.getColumnIndex(ApkColumns.name)));
		apk.setCreateDate(cursor.getString(cursor.getColumnIndex(ApkColumns.createDate)));
		apk.setFileAbsolutePath(cursor.getString(cursor.getColumnIndex(ApkColumns.path)));
		apk.setPackagName(cursor.getString(cursor.getColumnIndex(ApkColumns.packagName)));
		apk.setFileSize(cursor.getLong(cursor.getColumnIndex(ApkColumns.fileSize)));
		apk.setVersionCode(cursor.getInt(cursor.getColumnIndex(ApkColumns.versionCode)));
		apk.setVersionName(cursor.getString(cursor.getColumnIndex(ApkColumns.versionName)));
		return apk;
	}

	/**
	 * Returns 0 when no helper exists; SQLiteDatabase.insert itself returns the new row id, or -1
	 * on failure.
	 */
	public long insertApk(String nullColumnHack, ContentValues values) {
		long ret = 0;
		createDBHelper();
		if (xyDBHelper != null) {
			SQLiteDatabase db = xyDBHelper.getWritableDatabase();
			if (db != null) {
				ret = db.insert(XYDBHelper.TABLE_APK, nullColumnHack, values);
			}
		}
		return ret;
	}
	
	public long insertApk(Apk apk){
		ContentValues values = new ContentValues();
		values.put(ApkColumns.name, apk.getName());
		values.put(ApkColumns.createDate, apk.getCreateDate());
		values.put(ApkColumns.path, apk.getFileAbsolutePath());
		values.put(ApkColumns.packagName, apk.getPackagName());
		values.put(ApkColumns.fileSize, apk.getFileSize());
		values.put(ApkColumns.versionCode, apk.getVersionCode());
		values.put(ApkColumns.versionName, apk.getVersionName());
		// A null nullColumnHack is enough because values always holds seven entries.
		return insertApk(null, values);
	}

	/**
	 * Returns the number of rows changed, or 0 when no helper exists or the update throws.
	 */
	public int updateApk(ContentValues values, String whereClause, String[] whereArgs) {
		int ret = 0;
		createDBHelper();
		if (xyDBHelper != null) {
			try {
				SQLiteDatabase db = xyDBHelper.getWritableDatabase();
				if (db != null) {
					ret = db.update(XYDBHelper.TABLE_APK, values, whereClause, whereArgs);
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public int deleteApk(String whereClause, String[] whereArgs) {
		int ret = 0;
		createDBHelper();
		if (xyDBHelper != null) {
			SQLiteDatabase db = xyDBHelper.getWritableDatabase();
			if (db != null) {
				ret = db.delete(XYDBHelper.TABLE_APK, whereClause, whereArgs);
			}
		}
		return ret;
	}
	
	public int deleteApk(String path){
		// The path is bound as an argument rather than pasted into the clause, and every row with
		// exactly that path is deleted.
		return deleteApk(ApkColumns.path +"=?", new String[]{path});
	}
	//################################downloading##############################
	
	public Cursor getTasks(String[] columns, String whereClause, String[] whereArgs, String sortOrder) {
		// Unlike the apk methods, this does not call createDBHelper, so it returns null after
		// onDestroy.
		Cursor cursor = null;
		if (xyDBHelper != null) {
			try {
				SQLiteDatabase db = xyDBHelper.getReadableDatabase();
				cursor = db.query(XYDBHelper.TABLE_TASK, columns, whereClause, whereArgs, null, null, sortOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * Returns 0 when no helper exists and -1 when the insert fails.
	 */
	public long insertTask(String nullColumnHack, ContentValues values) {
		long ret = 0;
		if (xyDBHelper != null) {
			SQLiteDatabase db = xyDBHelper.getWritableDatabase();
			if (db != null) {
				ret = db.insert(XYDBHelper.TABLE_TASK, nullColumnHack, values);
			}
		}
		return ret;
	}

	/**
	 * Exceptions are swallowed, giving 0 just as when no row matched.
	 */
	public int updateDownloadingTask(ContentValues values, String whereClause, String[] whereArgs) {
		int ret = 0;
		if (xyDBHelper != null) {
			try {
				SQLiteDatabase db = xyDBHelper.getWritableDatabase();
				if (db != null) {
					ret = db.update(XYDBHelper.TABLE_TASK, values, whereClause, whereArgs);
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Exceptions from delete are not caught here.
	 */
	public int deleteTask(String whereClause, String[] whereArgs) {
		int ret = 0;
		if (xyDBHelper != null) {
			SQLiteDatabase db = xyDBHelper.getWritableDatabase();
			if (db != null) {
				ret = db.delete(XYDBHelper.TABLE_TASK, whereClause, whereArgs);
			}
		}
		return ret;
	}
	

}
