/*
 * A list row for an APK file. It shows an icon on the left, with name, file size and path stacked
 * to its right. Two small badges overlap on the icon's bottom-left corner to mark selection
 * states. init must create the views in order, because each RelativeLayout rule points at the id
 * of a view added earlier: name to icon, size to name, path to size. setMultiTagVisibility and
 * setPrepareSelectTagVisibility switch between the two badges and read the static
 * MainActivity.is_select_mode flag.
 */
package com.privarex.xiaoy.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.MainActivity;

public class MyApkItem extends RelativeLayout {

    private ImageView mIcon, prepareSelectImage, multiTagImage;
    private TextView mName, mFilePath, mFileSize;
    private Context mContext;
    /**
     * These ids serve only as RelativeLayout anchors inside this row.
     */
    private static final int ID_ICON = 1311251924;

    private static final int ID_NAME = 1311251925;

    private static final int ID_FILE_SIZE = 1311251926;

    private static final int ID_FILE_PATH = 1311251927;

    public MyApkItem(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        initIcon();
        initName();
        initFileSize();
        initFilePath();
        initPrepareSelectTAG();
        // The multi-select badge is added last, so it draws over the prepare badge if both are
        // visible.
        initMultiTag();
    }

    private void initIcon() {
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(75),
                XYApp.int4scalX(75));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = XYApp.int4scalX(3);
        lp.rightMargin = XYApp.int4scalX(7);
        mIcon = new ImageView(mContext);
        mIcon.setLayoutParams(lp);
        mIcon.setId(ID_ICON);
        addView(mIcon);

    }

    private void initName() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        lp.addRule(RelativeLayout.ALIGN_TOP, ID_ICON);

        mName = new TextView(mContext);
        mName.setLayoutParams(lp);
        // int4density's result is used as an sp text size.
        mName.setTextSize(XYApp.int4density(19));
        mName.setTextColor(Color.WHITE);
        mName.setId(ID_NAME);
        addView(mName);
    }

    private void initFileSize() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_NAME);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME);

        mFileSize = new TextView(mContext);
        mFileSize.setLayoutParams(lp);
        mFileSize.setSingleLine(true);
        // Single-line with marquee ellipsizing. On Android the marquee scrolls only while the
        // TextView is selected or focused, here up to 99 repeats.
        mFileSize.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mFileSize.setMarqueeRepeatLimit(99);
        mFileSize.setTextSize(XYApp.int4density(16));
        mFileSize.setTextColor(Color.GRAY);
        mFileSize.setId(ID_FILE_SIZE);
        addView(mFileSize);
    }

    private void initFilePath() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_FILE_SIZE);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_FILE_SIZE);

        mFilePath = new TextView(mContext);
        mFilePath.setLayoutParams(lp);
        mFilePath.setTextColor(Color.GRAY);
        mFilePath.setSingleLine(true);
        mFilePath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mFilePath.setMarqueeRepeatLimit(99);
        mFilePath.setTextSize(XYApp.int4density(16));
        mFilePath.setId(ID_FILE_PATH);
        addView(mFilePath);
    }

    private void initPrepareSelectTAG() {
        LayoutParams lp = new LayoutParams(XYApp.int4scalX(30),
                XYApp.int4scalX(30));
        // 30x30 badge on the icon's bottom-left corner. The multi tag uses the identical spot.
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
        addView(multiTagImage);
    }

    public void setIcon(Bitmap bm) {
        mIcon.setImageBitmap(bm);

    }

    public ImageView getIconView() {
        return mIcon;
    }

    public void setFileSize(String size) {
        mFileSize.setText(size);
    }

    public void setIcon(int res) {
        mIcon.setImageResource(res);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setFilePath(String path) {
        mFilePath.setText(path);
    }

    /**
     * Hiding this badge while is_select_mode is true shows the multi tag instead. With the flag
     * false, GONE just hides this badge. Passing VISIBLE never hides the multi tag.
     */
    public void setPrepareSelectTagVisibility(int visibility) {
        prepareSelectImage.setVisibility(visibility);
        if (visibility == View.GONE && MainActivity.is_select_mode) {
            multiTagImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trace: VISIBLE shows the multi tag, then hides the prepare tag (which, in select mode,
     * re-shows the multi tag). Any other value hides the multi tag and shows the prepare tag.
     * Either way, one of the two badges ends up visible.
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
     * Lets callers toggle the multi tag, for example passing VISIBLE when this returns GONE.
     */
    public int getMultiTagVisibility() {
        return multiTagImage.getVisibility();
    }
}
