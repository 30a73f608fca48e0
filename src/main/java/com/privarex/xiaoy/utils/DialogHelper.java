/*
 * Builds and shows three confirmation dialogs (uninstall, delete and update), each held in its own
 * static field so that only one of each kind is on screen at a time. The confirm and cancel
 * buttons of every dialog forward to a DialogClickListener supplied by the caller. The matching
 * dismiss methods close whichever dialog of that kind was last created.
 */
package com.privarex.xiaoy.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
	/**
	 * These static fields keep the last dialog of each kind, so a later show call can check
	 * whether it is still visible and the dismiss methods can reach it.
	 */
	private static Dialog uninstallDialog;
	private static Dialog deleteDialog;
	private static Dialog updateDialog;
	public static void showUninstallDialog(Context context,String appName,final DialogClickListener lsn){
		// A new dialog is built only when none exists or the previous one is no longer showing.
		// Repeated calls while it is visible do nothing, and the earlier listener stays in effect.
		if (uninstallDialog == null
				|| !uninstallDialog.isShowing()) {
			uninstallDialog= new AlertDialog.Builder(
					context)
					.setTitle("卸载")
					.setMessage(
							"确定卸载应用: "+appName+" ?")
					.setCancelable(true)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onPositiveClick();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onNegativeClick();
								}
							}).create();
			// Any exception from show is caught and ignored. The field then holds a dialog that
			// never appeared, and the next call replaces it because it is not showing.
			try {
				uninstallDialog.show();	
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Dismisses the held dialog even if it has already closed. The field is not cleared, so the
	 * dialog stays referenced.
	 */
	public static void disimssUninstallDialog(){
		if(uninstallDialog!=null){
			uninstallDialog.dismiss();
		}
	}
	public static void showDeleteDialog(Context context,String appName,final DialogClickListener lsn){
		if (deleteDialog == null
				|| !deleteDialog.isShowing()) {
			deleteDialog= new AlertDialog.Builder(
					context)
					.setTitle("删除")
					.setMessage(
							"确定删除应用: "+appName+" ?")
					.setCancelable(true)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onPositiveClick();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onNegativeClick();
								}
							}).create();
			try {
				deleteDialog.show();	
			} catch (Exception e) {
			}
		}
	}
	public static void disimssDeleteDialog(){
		if(deleteDialog!=null){
			deleteDialog.dismiss();
		}
	}
	public static void showUpdateDialog(Context context,final DialogClickListener lsn){
		// Uses the same visibility guard as the other two dialogs. Unlike them, show is not
		// wrapped in a try here, so an exception reaches the caller.
		if(updateDialog==null || !updateDialog.isShowing()){
			updateDialog = new AlertDialog.Builder(context)
					.setTitle("升级?")
					.setMessage("是否升级小Y的最新版本?")
					.setCancelable(true)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onPositiveClick();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									lsn.onNegativeClick();
								}
							}).create();
			updateDialog.show();
		}
	}
	public static void disimssUpdateDialog(){
		if(updateDialog!=null){
			updateDialog.dismiss();
		}
	}
	
	/**
	 * The two buttons call onPositiveClick and onNegativeClick. Cancelling the dialog with back or
	 * an outside touch, which setCancelable(true) allows, calls neither method.
	 */
	public static interface DialogClickListener{
		public void onNegativeClick();
		public void onPositiveClick();
		
	}
}
