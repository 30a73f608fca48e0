/*
 * A small dialog-style activity, opened by XYService when storage is mounted while the main UI is
 * not running. The positive button opens MainActivity on tab id 1, and the negative button closes
 * the dialog.
 */
package com.privarex.xiaoy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.layout.ActivityDialogLayout;

public class ActivityDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityDialogLayout tv = new ActivityDialogLayout(this, new OnBtnClickLsn() {

			@Override
			public void onPositive() {
				Intent intent = new Intent();
				intent.setClass(ActivityDialog.this, MainActivity.class);
				intent.putExtra("INTENT_CURRENT_TAB_ID", 1);
				// finish is not called here, so the dialog stays in the back stack behind
				// MainActivity.
				startActivity(intent);
			}

			@Override
			public void onNegtion() {
				finish();
			}
		});

		// Both sizes go through XYApp.int4scalX, so the 400 by 200 box is scaled by the X factor
		// in each direction.
		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.width = XYApp.int4scalX(400);
		lp.height = XYApp.int4scalX(200);
		setContentView(tv, lp);
	}

	public interface OnBtnClickLsn {
		void onPositive();

		void onNegtion();
	}

}
