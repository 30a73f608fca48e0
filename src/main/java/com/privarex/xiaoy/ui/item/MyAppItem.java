/*
 * A tile for an app. It shows an icon centered near the top, the name centered beneath it, and the
 * same two overlapping selection badges on the icon's bottom-left corner. The badge setters switch
 * between the badges exactly as in the APK row, and also read MainActivity.is_select_mode. Focus
 * changes only write a log line.
 */
package com.privarex.xiaoy.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.utils.LOG;

public class MyAppItem extends RelativeLayout {

    private ImageView mIcon, prepareSelectImage, multiTagImage;
    private TextView mName;
    private Context mContext;
    /**
     * The only id. The name and both badges all anchor to the icon.
     */
    private static final int ID_ICON = 1311271916;

    public MyAppItem(Context context) {
        super(context);
        mContext = context;
        // Logs the same fixed message on every focus change, whether focus was gained or lost.
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LOG.zz("MyAppItem", "hasFocus");
            }
        });
        init();
    }

    private void init() {
        initIcon();
        initName();
        initPrepareSelectTAG();
        initMultiTag();
    }

    private void initIcon() {
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(60),
                XYApp.int4scalX(60));
        // A 60x60 icon, centered horizontally, 10 scaled units below the top.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = XYApp.int4scalX(10);
        mIcon = new ImageView(mContext);
        mIcon.setLayoutParams(lp);
        mIcon.setId(ID_ICON);
        addView(mIcon);

    }

    private void initName() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_ICON);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = XYApp.int4scalX(10);

        mName = new TextView(mContext);
        mName.setLayoutParams(lp);
        mName.setTextColor(Color.WHITE);
        mName.setTextSize(XYApp.int4density(15));
        // Centers each text line inside the label when a long name wraps.
        mName.setGravity(Gravity.CENTER);
        addView(mName);
    }

    private void initPrepareSelectTAG() {
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(30),
                XYApp.int4scalX(30));
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ICON);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
        prepareSelectImage = new ImageView(mContext);
        prepareSelectImage.setLayoutParams(lp);
        prepareSelectImage.setVisibility(View.GONE);
        prepareSelectImage
                .setBackgroundResource(R.drawable.prepare_select);
        addView(prepareSelectImage);
    }

    private void initMultiTag() {
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(30),
                XYApp.int4scalX(30));
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ICON);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
        multiTagImage = new ImageView(mContext);
        multiTagImage.setLayoutParams(lp);
        multiTagImage.setVisibility(View.GONE);
        multiTagImage
                .setBackgroundResource(R.drawable.multi_select_tag);
        // Added last, so this badge draws over the prepare badge when both are shown.
        addView(multiTagImage);
    }

    public void setIcon(Bitmap bm) {
        mIcon.setImageBitmap(bm);

    }

    public void setIcon(Drawable bm) {
        mIcon.setImageDrawable(bm);
    }

    public void setIcon(int res) {
        mIcon.setImageResource(res);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * With is_select_mode true, GONE swaps to the multi tag. Otherwise only this badge's
     * visibility changes.
     */
    public void setPrepareSelectTagVisibility(int visibility) {
        prepareSelectImage.setVisibility(visibility);
        if (visibility == View.GONE && MainActivity.is_select_mode) {
            multiTagImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trace: VISIBLE leaves the multi tag shown and hides the prepare tag. GONE or INVISIBLE hides
     * the multi tag and shows the prepare tag. No call leaves both badges hidden.
     */
    public void setMultiTagVisibility(int visibility) {
        multiTagImage.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setPrepareSelectTagVisibility(View.GONE);
        } else {
            setPrepareSelectTagVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers read this to decide which value to pass back to setMultiTagVisibility.
     */
    public int getMultiTagVisibility() {
        return multiTagImage.getVisibility();
    }
}
