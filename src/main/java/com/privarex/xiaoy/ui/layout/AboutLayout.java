/*
 * Builds a fixed about screen in code inside a RelativeLayout: a logo, a version line beside it,
 * an about-text image below, and a focusable check-update button under that. Each child gets its
 * own id so later children can be placed against it; callers then set the version text and the
 * button's click listener.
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

/**
 * Fixed about screen: the logo at top left, the version text to its right, the about-text
 * image centred below the logo, and the check-update button centred below that.
 */
public class AboutLayout extends RelativeLayout {

    private Context mContext;

    private ImageView aboutTextImage;
    private TextView version;
    private ImageView icon;
    private ImageView checkUpdateBtn;
    /**
     * Ids let the RelativeLayout rules in init() refer to siblings, so each must differ from the
     * others in this layout.
     */
    private static final int ID_ICON = 1312051824;
    private static final int ID_VERSION = 1312051825;
    private static final int ID_ABOUT_TEXT_IMAGE = 1312051826;
    private static final int ID_CHECK_UPDATE = 1312051827;

    public AboutLayout(Context context) {
        super(context);
        mContext = context;
        setPadding(0 , XYApp.int4density(25), 0, 0);
        init();
    }

    private void init(){
        RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(XYApp.int4scalX(80), XYApp.int4scalX(80));
        iconLP.leftMargin = XYApp.int4scalX(300);
        icon = new ImageView(mContext);
        icon.setLayoutParams(iconLP);
        icon.setId(ID_ICON);
        icon.setImageResource(R.drawable.logo);

        RelativeLayout.LayoutParams versionLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP with the 27-unit top margin below puts the text partway down the 80-unit-high
        // icon instead of flush with its top edge.
        versionLP.addRule(ALIGN_TOP, ID_ICON);
        versionLP.addRule(RIGHT_OF, ID_ICON);
        versionLP.leftMargin = XYApp.int4scalX(10);
        versionLP.topMargin = XYApp.int4scalX(27);
        version = new TextView(mContext);
        version.setLayoutParams(versionLP);
        version.setTextSize(XYApp.int4density(22));
        // The literal VERSION stays shown until setVersionText is called.
        version.setText("VERSION");
        version.setTextColor(Color.WHITE);
        version.setId(ID_VERSION);

        RelativeLayout.LayoutParams aboutLP = new RelativeLayout.LayoutParams(XYApp.int4scalX(550), XYApp.int4scalX(210));
        aboutLP.addRule(BELOW, ID_ICON);
        // Centred across the whole layout width, so the icon's 300-unit left margin does not shift
        // this image.
        aboutLP.addRule(CENTER_HORIZONTAL);
        aboutLP.topMargin = XYApp.int4scalX(5);
        aboutTextImage = new ImageView(mContext);
        aboutTextImage.setLayoutParams(aboutLP);
        aboutTextImage.setId(ID_ABOUT_TEXT_IMAGE);
        aboutTextImage.setBackgroundResource(R.drawable.about_text);

        RelativeLayout.LayoutParams checkUpdateLP = new RelativeLayout.LayoutParams(XYApp.int4scalX(160), XYApp.int4scalX(60));
        checkUpdateLP.addRule(BELOW, ID_ABOUT_TEXT_IMAGE);
        checkUpdateLP.addRule(CENTER_HORIZONTAL);
        checkUpdateLP.topMargin = XYApp.int4scalX(10);
        checkUpdateBtn = new ImageView(mContext);
        checkUpdateBtn.setLayoutParams(checkUpdateLP);
        checkUpdateBtn.setId(ID_CHECK_UPDATE);
        // Focusable so key or remote navigation can land on the button and trigger its click
        // listener.
        checkUpdateBtn.setFocusable(true);
        checkUpdateBtn.setBackgroundResource(R.drawable.selector_check_update);

        addView(icon);
        addView(version);
        addView(aboutTextImage);
        addView(checkUpdateBtn);
    }

    public void setVersionText(String vs){
        // Replaces the whole text with a fixed label prefix followed by vs; a null vs appears as
        // the text null through string concatenation.
        version.setText("版本:" +vs);
    }


    public void setCheckUpdateBtnOnClickLsn(View.OnClickListener lsn){
        checkUpdateBtn.setOnClickListener(lsn);
    }

}
