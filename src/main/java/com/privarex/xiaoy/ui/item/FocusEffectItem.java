/*
 * A focusable, clickable tile that lays a centered text label over a stretched image, both filling
 * the tile, on a focus-selector background with a thin padding. The constructor builds both
 * children once. The public setters only forward to the image or the text child, and getImageView
 * hands out the image child for direct changes.
 */
package com.privarex.xiaoy.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;

public class FocusEffectItem extends RelativeLayout {

    private ImageView iv;
    private TextView tv;

    public FocusEffectItem(Context context) {
        super(context);
        // The selector drawable supplies the state-dependent look. The padding below lets it show
        // as a frame around the image.
        setBackgroundResource(R.drawable.selector_focus_effect);
        setClickable(true);
        setFocusable(true);
        // The same scaled 2 units on every side, so the frame is even all round.
        setPadding(XYApp.int4scalX(2), XYApp.int4scalX(2), XYApp.int4scalX(2), XYApp.int4scalX(2));
        // iv
        LayoutParams imageLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iv = new ImageView(context);
        iv.setLayoutParams(imageLP);
        // FIT_XY stretches the image to the tile's exact size and ignores its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv);

        // tv
        LayoutParams tvLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tv = new TextView(context);
        tv.setLayoutParams(tvLP);
        tv.setGravity(Gravity.CENTER);
        // Added after the image, so the text is drawn on top of it.
        addView(tv);
    }

    public void setImageResource(int res) {
        iv.setImageResource(res);
    }

    public void setImageDrawable(Drawable db) {
        iv.setImageDrawable(db);
    }

    public void setImageBitmap(Bitmap bm) {
        iv.setImageBitmap(bm);

    }

    public void setImageViewBackground(int resid) {
        iv.setBackgroundResource(resid);
    }

    public void setText(String s) {
        tv.setText(s);
    }

    /**
     * The value goes straight to TextView.setTextSize(float), which reads it as sp.
     */
    public void setTextSize(int int4density) {
        tv.setTextSize(int4density);
    }

    public void setTextColor(int color) {
        tv.setTextColor(color);
    }

    public void setTextViewBackground(int resid) {
        tv.setBackgroundResource(resid);
    }

    public ImageView getImageView() {
        return iv;
    }
}
