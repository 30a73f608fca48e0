/*
 * Adds a bottom info strip to the focus tile, holding name, size and category labels, and shows it
 * only while the tile has focus. The constructor builds the strip in one of two layouts chosen by
 * infoMode. LAND_INFO puts the labels in a centered row. VERTICAL_INFO places size under name and
 * category to the right of size. onFocusChanged switches the strip between VISIBLE and GONE, and
 * the setters add fixed prefixes before forwarding text.
 */
package com.privarex.xiaoy.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;

public class InfoViewFocusedItem extends FocusEffectItem {

    private TextView mName, mSize, mCategory;
    private ViewGroup mViewGroup;
    /**
     * infoMode must equal one of these keys. Only these two branches create the strip that the
     * constructor goes on to style and fill.
     */
    public static String LAND_INFO = "LAND_INFO", VERTICAL_INFO = "VERTICAL_INFO";
    private Context mContext;
    /**
     * Fixed ids, so the VERTICAL_INFO rules can anchor size to name and category to size.
     */
    private int ID_NAME = 2192054,  ID_SIZE = 2192055;

    public InfoViewFocusedItem(Context context, String infoMode) {
        super(context);
        this.mContext = context;
        mName = new TextView(mContext);
        mName.setTextColor(Color.WHITE);
        // The scaled number is passed on as an sp text size.
        mName.setTextSize(XYApp.int4scalX(13));
        mName.setId(ID_NAME);

        mSize = new TextView(mContext);
        mSize.setTextColor(Color.WHITE);
        mSize.setTextSize(XYApp.int4scalX(8));
        mSize.setId(ID_SIZE);

        mCategory = new TextView(mContext);
        mCategory.setTextColor(Color.WHITE);
        mCategory.setTextSize(XYApp.int4scalX(8));

        LayoutParams layoutLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                XYApp.int4scalX(70));
        // The strip is 70 scaled units tall and pinned to the tile's bottom edge, over the image.
        layoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (infoMode.equals(LAND_INFO)) {
            mViewGroup = new LinearLayout(context);
            mViewGroup.setLayoutParams(layoutLP);
            ((LinearLayout) mViewGroup).setGravity(Gravity.CENTER);
            // A LinearLayout lays its children out in a row by default. This left padding opens a
            // gap between the name and the size.
            mSize.setPadding(XYApp.int4scalX(15), 0, 0, 0);
        } else if (infoMode.equals(VERTICAL_INFO)) {
            mViewGroup = new RelativeLayout(context);
            mViewGroup.setLayoutParams(layoutLP);

            LayoutParams nameLP = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            nameLP.setMargins(XYApp.int4scalX(5), XYApp.int4scalX(5), 0, 0);
            mName.setLayoutParams(nameLP);

            LayoutParams sizeLP = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            sizeLP.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME);
            sizeLP.addRule(RelativeLayout.BELOW, ID_NAME);
            // Size sits below the name, left-aligned with it, with a 30-unit gap above.
            sizeLP.topMargin = XYApp.int4scalX(30);
            sizeLP.leftMargin = XYApp.int4scalX(5);
            mSize.setLayoutParams(sizeLP);

            LayoutParams categoryLP = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            categoryLP.addRule(RelativeLayout.RIGHT_OF, ID_SIZE);
            // Category is bottom-aligned with size and placed to its right, so its "/" text reads
            // as a continuation of the size line.
            categoryLP.addRule(RelativeLayout.ALIGN_BOTTOM, ID_SIZE);
            mCategory.setLayoutParams(categoryLP);
        }

        mViewGroup.setBackgroundResource(R.drawable.recommend_conver);
        // The strip starts hidden, and only gaining focus reveals it.
        mViewGroup.setVisibility(View.GONE);
        mViewGroup.addView(mName);
        mViewGroup.addView(mSize);
        mViewGroup.addView(mCategory);
        // Added after the parent's image and text, so the strip draws over them.
        this.addView(mViewGroup);
    }

    public void setGameName(String gameName) {
        mName.setText(gameName);
    }

    public void setGameSize(String gameSize) {
        // For example, setGameSize("12M") shows 大小:12M (大小 means size).
        mSize.setText("大小:" + gameSize);
    }

    public void setCategory(String gameCategory) {
        // The leading slash joins it to the size text, giving for example 大小:12M/Puzzle.
        mCategory.setText("/" + gameCategory);
    }

    public void setControlMode(String setControlMode) {

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        if (gainFocus) {
            if (mViewGroup != null) {
                mViewGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (mViewGroup != null) {
                mViewGroup.setVisibility(View.GONE);
            }
        }
        // Visibility is set before calling super, which still runs the normal focus handling and
        // background state change.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
