/*
 * Manages download tasks kept in a content provider table. download adds a task row after checking
 * the network and looking for duplicates. The pause, resume and remove methods only change a row's
 * CONTROL value through ContentResolver.update. The per-task methods merge several task URIs into
 * one: the first URI is kept and each later task id is added after a comma, so a single update
 * covers them all. pauseAll records the matching ids in that same merged form before pausing every
 * row, and returns them. The two query helpers hand back open cursors for the caller to read and
 * close.
 */
package com.privarex.xiaoy.provider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.NetworkUtils;
import com.privarex.xiaoy.utils.ToastUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ProviderHelper implements MgmtColumns {

	public static final String TAG = "ProviderHelper";

	/**
	 * Returns the inserted task URI, or null when there is no network or the URL or temp path is
	 * already in the table.
	 */
	public static Uri download(Context context, String url, String cntUrl,
			Long pid, String fileName, String iconUrl, String packageName,
			long fileSize, String versionName, int versionCode,
			Date createdDate, boolean isAutoDownload) {
		return download(context, url, cntUrl, fileName, iconUrl, packageName,
				versionName, versionCode, createdDate, isAutoDownload, null);
	}

	/**
	 * Synchronized on the class so two callers cannot both pass the duplicate check below and
	 * insert the same URL twice.
	 */
	private static synchronized Uri download(final Context context,
			String url, String cntUrl, String name, String iconUrl,
			String packageName, String versionName, int versionCode,
			Date createdDate, boolean isAutoDownload, String upgradedPackageName) {
		Uri uri = null;
		XYApp xyApp = XYApp.get();
		// With no network no row is added and null is returned; the toast is posted through the
		// app handler rather than shown on the calling thread.
		if (!NetworkUtils.hasNetwork()) {

			xyApp.getHandler().post(new Runnable() {
				public void run() {
					ToastUtil.getInstance(xyApp).makeText("网络连接失败！");
				}
			});
			return uri;
		}

		// The temp file path is derived from url and name and stored as PATH, so it also serves as
		// the second duplicate key.
		File file = FileUtils.getDownloadingTmpFile(url, name);
		String path = file.getAbsolutePath();
		ContentResolver cr = context.getContentResolver();
		// A row with the same URL or the same PATH means the task already exists; the method then
		// returns null and touches neither the file nor the table.
		Cursor cursor = cr.query(MgmtUriHelper.getAllDownloadsUri(),
				new String[] { "PATH" }, "(URL = ?) OR (PATH =?)",
				new String[] { url, path }, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				LOG.i("this item has inserted or file exist! url is " + url);
				cursor.close();
				uri = null;
				return uri;
			}
			cursor.close();
		}
		// A leftover temp file from an earlier attempt is deleted so the new task starts from an
		// empty file; a task still in the table keeps its file.
		if (file.exists()) {
			LOG.i("file exists or has been write. file path is " + file);
			file.delete();
		}

		ContentValues values = new ContentValues();
		values.put("URL", url);
		values.put("PATH", path);
		values.put("NAME", name);
		values.put("ICON_URL", iconUrl);
		values.put("PACKAGE_NAME", packageName);
		values.put("VERSION_CODE", versionCode);
		values.put("VERSION_NAME", versionName);
		// A null createdDate falls back to the current time, stored as epoch milliseconds.
		values.put("CREATED_DATE", createdDate != null ? createdDate.getTime()
				: new Date().getTime());
		// Auto downloads leave CONTROL unset in the inserted values; manual ones start paused.
		if (!isAutoDownload) {
			values.put("CONTROL", Downloads.Impl.CONTROL_PAUSED);
		}
		uri = context.getContentResolver().insert(
				MgmtUriHelper.getAllDownloadsUri(), values);

		return uri;
	}

	// 操作任务

	/**
	 * 暂停下载
	 * 
	 * @param context
	 * @param uris
	 */
	public static void pauseDownlaod(Context context, String... uris) {

		// Merges the URIs into one: the first is kept whole and each later one adds only its third
		// path segment, the task id, after a comma. For example, .../allDownloads/0/5 and
		// .../allDownloads/0/7 give .../allDownloads/0/5,7. Later URIs with fewer than three
		// segments are skipped.
		StringBuffer bUri = new StringBuffer();
		for (int i = 0; i < uris.length; i++) {
			if (bUri.length() == 0) {
				bUri.append(uris[i]);
				continue;
			}
			List<String> path = Uri.parse(uris[i]).getPathSegments();
			if (path.size() >= 3) {
				bUri.append(",").append(path.get(2));
			}
		}
		LOG.i("pause uri = " + bUri.toString());
		ContentValues values = new ContentValues();
		values.put("CONTROL", Downloads.Impl.CONTROL_PAUSED);
		context.getContentResolver().update(Uri.parse(bUri.toString()), values,
				null, null);
	}

	/**
	 * 恢复下载
	 * 
	 * @param context
	 */
	public static void resumeDownlaod(Context context, String... uris) {
		// With no network nothing is resumed, and the toast is shown directly on the calling
		// thread.
		if (!NetworkUtils.hasNetwork()) {
			ToastUtil.getInstance(context).makeText("网络连接失败！");
			return;
		}

		resumeTask(context, uris);
	}

	private static void resumeTask(Context context, String... uris) {
		// Builds the same merged URI as pauseDownlaod.
		StringBuffer bUri = new StringBuffer();
		for (int i = 0; i < uris.length; i++) {
			if (bUri.length() == 0) {
				bUri.append(uris[i]);
				continue;
			}
			List<String> path = Uri.parse(uris[i]).getPathSegments();
			if (path.size() >= 3) {
				bUri.append(",").append(path.get(2));
			}
		}
		LOG.i("resumeTask uri = " + bUri.toString());

		ContentValues values = new ContentValues();
		values.put("CONTROL", Downloads.Impl.CONTROL_RESUME);
		// Resets the stored retry count together with the control value; resumeAll does not reset
		// it.
		values.put("RETRY_COUNT", 0);
		context.getContentResolver().update(Uri.parse(bUri.toString()), values,
				null, null);
	}

	/**
	 * 恢复所有下载
	 * 
	 * @param context
	 */
	public static void resumeAll(Context context) {
		// Updates every row with no selection, whatever its status.
		ContentValues values = new ContentValues();
		values.put("CONTROL", Downloads.Impl.CONTROL_RESUME);
		Log.i(TAG, "ProviderHelper.resumeAll");
		context.getContentResolver().update(
				MgmtUriHelper.getAllDownloadsUri(), values, null, null);
	}

	/**
	 * 暂停所有下载
	 * 
	 * @param context
	 */
	public static StringBuffer pauseAll(Context context) {
		ContentValues values = new ContentValues();
		values.put("CONTROL", Downloads.Impl.CONTROL_PAUSED);
		Log.i(TAG, "ProviderHelper.pauseAll !");

		// The query must run before the update below, since that update changes CONTROL and the
		// last condition tests it.
		String[] projection = new String[] { "_ID" };
		String selection = " (STATUS =?) or (STATUS =?) or (STATUS =? and CONTROL =?)";
		String[] selectionArgs = new String[] { "75", "74", "73", "62" };
		Cursor c = context.getContentResolver().query(
				MgmtUriHelper.getAllDownloadsUri(), projection, selection,
				selectionArgs, null);
		// Stays null when no row matches, so the caller gets null rather than an empty buffer.
		StringBuffer bUri = null;
		while (c != null && c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_ID"));
			if (bUri == null) {
				bUri = new StringBuffer();
				// A task's URI, allDownloads/<component>/<id>, in component 0 as every row is.
				bUri.append(Uri.withAppendedPath(
						MgmtUriHelper.getAllDownloadsUri(), "0/" + id));
				continue;
			}
			// Further ids follow the first URI after commas, e.g. ids 3 and 8 give
			// .../allDownloads/0/3,8. This is the merged form resumeDownlaod can take as a single
			// uri.
			bUri.append(",").append(id);
		}
		if (c != null) {
			c.close();
		}
		// The pause covers every row, not only the ones collected above.
		context.getContentResolver().update(
				MgmtUriHelper.getAllDownloadsUri(), values, null, null);
		return bUri;
	}

	/**
	 * 取消下载
	 * 
	 * @param context
	 * @param uris
	 */
	public static void removeDownlaod(final Context context,
			final String... uris) {
		// Same as the three-argument form with isShow set to true.
		removeDownlaod(context, true, uris);
	}
	
	public static void removeDownlaod(final Context context, boolean isShow,
			final String... uris) {
		// Nothing is cancelled until the user confirms; the negative button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否确定取消所选下载任务？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A non-cancelable progress dialog stays up while the update runs on a worker
				// thread. The finally block dismisses it on every path, including the early return
				// for an empty uri list and any exception.
				final ProgressDialog progressDialog = new ProgressDialog(
						context);
				progressDialog.setMessage("执行中,请稍候...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if (uris == null || uris.length == 0)
								return;
							ContentValues values = new ContentValues();
							values.put("CONTROL", Downloads.Impl.CONTROL_CANCELED);
							// Same merge as pauseDownlaod, with CONTROL set to canceled instead of
							// paused.
							StringBuffer bUri = new StringBuffer();
							for (int i = 0; i < uris.length; i++) {
								if (bUri.length() == 0) {
									bUri.append(uris[i]);
									continue;
								}
								List<String> path = Uri.parse(uris[i])
										.getPathSegments();
								if (path.size() >= 3) {
									bUri.append(",").append(path.get(2));
								}
							}
							LOG.i("removeDownlaod update uri = "
									+ bUri.toString());
							context.getContentResolver().update(
									Uri.parse(bUri.toString()), values, null,
									null);
						} catch (Exception e1) {
							// Failures are only logged; the user is shown no error.
							LOG.dev(TAG, "removeTask()", e1);
						} finally {
							progressDialog.dismiss();
						}
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog removeDownloadingDialog = builder.create();
		removeDownloadingDialog.show();
	}

	/**
	 * Returns the query's cursor as is, which ContentResolver may give as null; the caller must
	 * close it.
	 */
	public static Cursor getTaskProgressInfo(Context context, Uri uri,
			String[] columns) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, columns, null, null, null);
		return cursor;
	}

	/**
	 * Same as getTaskProgressInfo but with a selection; the caller owns and closes the cursor.
	 */
	public static Cursor getTaskInfo(Context context, Uri uri,
			String[] columns, String selection, String[] selectionArgs) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, columns, selection, selectionArgs, null);
		return cursor;
	}
}
