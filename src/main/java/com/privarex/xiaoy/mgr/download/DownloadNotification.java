/*
 * Turns task state into status-bar notifications through SystemFacade. updateNotification makes
 * three passes per task: a progress notification for running tasks, a completion notification for
 * successful ones, and a cancel or forced refresh depending on pause, wait, error, retry or
 * resume. Progress notifications use the task name's hash as id and completion ones the file
 * path's hash, so each is cancelled by its own id. The shared oldPercent suppresses reposting an
 * unchanged percentage, and retry cancels are debounced on the application Handler with the
 * retryFlag counters.
 */
package com.privarex.xiaoy.mgr.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.bitmap.BitmapLoader;
import com.privarex.xiaoy.mgr.ManagedItemStatus;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.utils.LOG;

import java.util.Collection;

public class DownloadNotification {
	public static final int				NOTIFICATION_UID	= 383034032;
	public static final Bitmap			defaultIcon			= BitmapFactory.decodeResource(
																	XYApp.get().getResources(),
																	R.drawable.ic_launcher);

	private SystemFacade				mSystemFacade;
	/**
	 * One value for all tasks; -1 forces the next progress post. Two tasks at 40 and 60 percent
	 * updated in turn each repost, since the value alternates.
	 */
	private int							oldPercent			= -1;

	/**
	 * retryFlag counts retry requests and retryFlag2 counts delayed runs plus one; the
	 * notification is cancelled only when the two meet.
	 */
	private int							retryFlag			= 0;
	private int							retryFlag2			= retryFlag + 1;

	public DownloadNotification(SystemFacade mSystemFacade, Context mContext) {
		this.mSystemFacade = mSystemFacade;
	}

	/**
	 * Synchronized on this object, the same monitor the delayed retry runnable takes, so the
	 * counters and oldPercent are not changed by both at once.
	 */
	public synchronized void updateNotification(Collection<Task> downloads,
			boolean downloadQueueFill) {
		for (Task task : downloads) {
			updateActiveNotification(task, false);
			updateCompletedNotification(task);
			updataNotification(task, downloadQueueFill);
		}
	}

	/**
	 * Pause, cancel, wait and error cancel the progress notification now; retry cancels it after
	 * the debounce; otherwise, when downloadQueueFill is false and the task is resuming, the
	 * progress view is forced even if the task is not RUNNING.
	 */
	private void updataNotification(Task task, boolean downloadQueueFill) {
		if (Downloads.Impl.isPauseOrCanceled(task.mStatus, task.mControl)
				|| Downloads.Impl.isWaiting(task.mStatus)
				|| Downloads.Impl.hasError(task.mStatus)) {
			mSystemFacade.cancelNotification(task.mName.hashCode());
			oldPercent = -1;
		} else if (Downloads.Impl.isRetry(task.mStatus)) {
			retryCancleNotification(task.mName);
		} else if (!downloadQueueFill) {
			if (Downloads.Impl.isResume(task.mStatus, task.mControl)) {
				updateActiveNotification(task, true);
			}
		}
	}

	/**
	 * Example: two requests within a second make retryFlag 2; the first delayed run sees 2 against
	 * 1 and raises retryFlag2 to 2, the second sees 2 and 2, cancels and resets to 0 and 1. A
	 * single request cancels on its own run.
	 */
	private void retryCancleNotification(final String name) {
		retryFlag++;
		Handler mHandler = XYApp.get().getHandler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (DownloadNotification.this) {
					if (retryFlag != retryFlag2) {
						retryFlag2++;
					} else {
						mSystemFacade.cancelNotification(name.hashCode());
						oldPercent = -1;
						retryFlag = 0;
						retryFlag2 = retryFlag + 1;
					}
				}
			}
		}, 1000);
	}

	/**
	 * Parsed as (RUNNING and not paused) or resumed. Percent example: 512 of 2048 bytes gives 25;
	 * a size of zero or less gives 0; a value over 100 is not posted.
	 */
	private void updateActiveNotification(Task task, boolean resumed) {
		if (task.mStatus == Downloads.Impl.STATUS_RUNNING
				&& (task.mControl != Downloads.Impl.CONTROL_PAUSED) || resumed) {
			String name = task.mName;
			Long fileSize = task.mTotalBytes;
			Long curLen = task.mCurrentBytes;
			int percent = fileSize <= 0 ? 0 : (int) (curLen * 100 / fileSize);

			if (oldPercent != percent && percent <= 100) {
				oldPercent = percent;
				XYApp app = XYApp.get();
				final Context context = app.getContext();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// A fresh action on each post makes the Intent distinct, so
				// PendingIntent.getActivity creates a new PendingIntent instead of updating the
				// earlier one.
				intent.setAction("" + name.hashCode() + System.currentTimeMillis());
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				int layoutResId = R.layout.notification_progress;
				final RemoteViews remoteView = new RemoteViews(context.getPackageName(),
						layoutResId);
				remoteView.setTextViewText(R.id.text,String.format("“%s”已下载%d%%",name,percent));

				/**
				 * 图片
				 */
				BitmapLoader bitmaploader = app.getBitmapLoader();
				// If the bitmap is not ready yet, defaultIcon is set now; the callback only sets
				// the image on this same RemoteViews.
				BitmapLoader.BitmapContainer bitmapContainer = bitmaploader.get(task.mIcon, defaultIcon,
						new BitmapLoader.BitmapLoadedHandler() {

							@Override
							public void onResponse(Object object) {
								onResponse((BitmapLoader.BitmapContainer) object);
							}

							@Override
							public void onResponse(BitmapLoader.BitmapContainer bitmapContainer) {
								if(bitmapContainer != null && bitmapContainer.getBitmap() != null){
									remoteView.setImageViewBitmap(R.id.image, bitmapContainer.getBitmap());
								}
							}
						});
				if (bitmapContainer.getBitmap() != null) {
					remoteView.setImageViewBitmap(R.id.image, bitmapContainer.getBitmap());
				} else {
					remoteView.setImageViewBitmap(R.id.image, defaultIcon);
				}
				/**
				 * 进度条
				 */
				remoteView.setProgressBar(R.id.progress, 100, percent, false);

				Notification notification = new Notification();
				notification.when = name.hashCode();
				notification.tickerText = String.format("开始下载“%s”，请在管理（下载管理）查看。", name);
				notification.icon = R.drawable.notice_down_icon;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				// Ongoing and no-clear, so the user cannot dismiss it; it goes only through
				// cancelNotification with the name's hash.
				notification.flags = Notification.FLAG_ONGOING_EVENT
						| Notification.FLAG_NO_CLEAR;
				notification.contentView = remoteView;
				notification.contentIntent = contentIntent;

				mSystemFacade.postNotification(name.hashCode(), notification);
			}
		}
	}

	/**
	 * For an upgrade both ids are cleared and no completion notification is posted. Otherwise
	 * COMPLETED replaces the progress notification (name hash) with an auto-cancelling one under
	 * the file path's hash; any other status just cancels the progress one.
	 */
	private void updateCompletedNotification(Task task) {
		if (task.mStatus == Downloads.Impl.STATUS_SUCCESS) {
			/**
			 * 判断是升级
			 */
			if (!TextUtils.isEmpty(task.mUpgradedPkgName)) {
				clearDownloadNotification(task.getFileAbsolutePath(), task.mName);
			} else {
				String filePath = task.getFileAbsolutePath();
				String name = task.getName();
				String br = task.getDownloadingStatus().toString();
				String icon = task.getIcon();
				if (br != null && ManagedItemStatus.COMPLETED == ManagedItemStatus.valueOf(br)) {
					XYApp app = XYApp.get();
					final Context context = app.getContext();
					Intent intent = new Intent();
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					int layoutResId = R.layout.notification_text;
					final RemoteViews rv = new RemoteViews(context.getPackageName(), layoutResId);
					String text = String.format("“%s”已经下载完成", name);
					rv.setTextViewText(R.id.text, text);
					
					/**
					 * 图片
					 */
					BitmapLoader bitmaploader = app.getBitmapLoader();
					BitmapLoader.BitmapContainer bitmapContainer = bitmaploader.get(icon, defaultIcon,
							new BitmapLoader.BitmapLoadedHandler() {

								@Override
								public void onResponse(Object object) {
									onResponse((BitmapLoader.BitmapContainer) object);
								}

								@Override
								public void onResponse(BitmapLoader.BitmapContainer bitmapContainer) {
									if(bitmapContainer != null && bitmapContainer.getBitmap() != null){
										rv.setImageViewBitmap(R.id.image, bitmapContainer.getBitmap());
									}
								}
							});
					if (bitmapContainer.getBitmap() != null) {
						rv.setImageViewBitmap(R.id.image, bitmapContainer.getBitmap());
					} else {
						rv.setImageViewBitmap(R.id.image, defaultIcon);
					}
					
					
					Notification notification = new Notification(R.drawable.notice_downloaded,
							String.format("“%s”已经下载完成", name), System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = rv;
					notification.contentIntent = contentIntent;

					mSystemFacade.cancelNotification(name.hashCode());
					mSystemFacade.postNotification(filePath.hashCode(), notification);
				} else {
					mSystemFacade.cancelNotification(name.hashCode());
				}
			}
		}
	}

	/**
	 * Cancels both ids a task can use, the path hash for completion and the name hash for
	 * progress; a null argument skips its cancel.
	 */
	public void clearDownloadNotification(String fileAbsolutePath, String name) {
		if (fileAbsolutePath != null) {
			mSystemFacade.cancelNotification(fileAbsolutePath.hashCode());
		}
		if (name != null) {
			mSystemFacade.cancelNotification(name.hashCode());
		}
		LOG.i("clearDownloadNotification : " + name + fileAbsolutePath);
	}
}
