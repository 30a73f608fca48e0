/*
 * Builds the body of a confirmation dialog in code: a decorative line and a fixed question at the
 * top left, and two FocusEffectItem buttons at the bottom right. Clicks are forwarded to the
 * ActivityDialog.OnBtnClickLsn given to the constructor: the right-hand button calls onNegtion and
 * the one to its left calls onPositive.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.ActivityDialog;
import com.privarex.xiaoy.ui.item.FocusEffectItem;

public class ActivityDialogLayout extends RelativeLayout{

    /**
     * Read only when a button is clicked, so assigning it after init() in the constructor still
     * reaches both click handlers.
     */
    private ActivityDialog.OnBtnClickLsn mLsn;

    /**
     * Only the right-hand button gets an id, because the other button is positioned relative to
     * it.
     */
    private static final int ID_NEGTIVE_BTN = 1401141743;

    public ActivityDialogLayout(Context context, ActivityDialog.OnBtnClickLsn lsn) {
        super(context);
        init();
        mLsn = lsn;
        setBackgroundResource(R.drawable.dialog_activity_bg);
    }

    private void init(){
        initLine();
        initText();
        initNegtive();
        initPositive();
    }

    private void initLine(){
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(120), XYApp.int4scalX(10));
        lp.topMargin = XYApp.int4scalX(30);
        lp.leftMargin= XYApp.int4scalX(20);

        ImageView iv = new ImageView(getContext());
        iv.setLayoutParams(lp);
        iv.setBackgroundResource(R.drawable.dialog_activity_line);
        addView(iv);
    }

    private void initText(){
        LayoutParams  lp = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both the line and this text use a 20-unit left margin so they line up; the top margin of
        // 60 leaves 20 units below the line, which ends at 30 + 10 = 40.
        lp.topMargin = XYApp.int4scalX(60);
        lp.leftMargin = XYApp.int4scalX(20);
        TextView iv = new TextView(getContext());
        iv.setLayoutParams(lp);
        iv.setTextSize(XYApp.int4density(25));
        iv.setText("是否启动小Y助手管理apk?");
        iv.setTextColor(Color.BLACK);
        addView(iv);
    }

    private void initNegtive(){
        LayoutParams  lp = new LayoutParams (XYApp.int4scalX(80), XYApp.int4scalX(30));
        // Anchored to the parent's bottom-right corner, inset 20 units from the right and 40 from
        // the bottom.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = XYApp.int4scalX(20);
        lp.bottomMargin = XYApp.int4scalX(40);
        FocusEffectItem iv = new FocusEffectItem(getContext());
        iv.setLayoutParams(lp);
        iv.setId(ID_NEGTIVE_BTN);
        iv.setTextSize(XYApp.int4density(20));
        iv.setTextColor(Color.BLACK);
        iv.setImageViewBackground(R.drawable.dialog_activity_btn);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLsn.onNegtion();
            }
        });
        iv.setText("取消");
        addView(iv);
    }

    private void initPositive(){
        LayoutParams  lp = new LayoutParams (XYApp.int4scalX(80), XYApp.int4scalX(30));
        // LEFT_OF and ALIGN_BOTTOM put this button on the same bottom line as the right-hand
        // button, with a 30-unit gap between them.
        lp.addRule(LEFT_OF, ID_NEGTIVE_BTN);
        lp.addRule(ALIGN_BOTTOM, ID_NEGTIVE_BTN);
        lp.rightMargin = XYApp.int4scalX(30);
        FocusEffectItem iv = new FocusEffectItem(getContext());
        iv.setImageViewBackground(R.drawable.dialog_activity_btn);
        iv.setLayoutParams(lp);
        iv.setText("确定");
        iv.setTextSize(XYApp.int4density(20));
        iv.setTextColor(Color.BLACK);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLsn.onPositive();
            }
        });
        addView(iv);
    }

}
