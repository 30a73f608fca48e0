/*
 * Builds an app detail page in code as a horizontal LinearLayout: a fixed-width left column with
 * the icon, a download progress circle, a download button, supported-input icons and labelled info
 * lines, and a scrollable right column with a title, a large snapshot, four thumbnail choosers, an
 * introduction and a row of related items. Callers fill it through the setters after construction.
 * The four chooser bitmaps are kept in fields so that focusing a chooser shows its bitmap in the
 * snapshot, and setChooser1Image also shows its bitmap at once so the snapshot has an image before
 * any chooser gains focus.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.item.FocusEffectItem;
import com.privarex.xiaoy.utils.ToastUtil;

import java.util.List;

public class DetailLayout extends LinearLayout{

    private ImageView icon;
    private FocusEffectItem downloadBtn;
    private DownloadCircle downloadCircle;

    private Context mContext;

    private TextView version;
    private TextView language;
    private TextView size;
    private TextView developers;
    private TextView type;
    private TextView downloadCount;

    /**
     * Shared size for every text line in the left column; as a field initialiser it is computed
     * before the constructor body calls init(), so it is ready when the lines are built.
     */
    private final int leftTextSize = XYApp.int4density(14);

    private ImageView snapshot;

    private TextView introduction;

    private TextView title;

    /**
     * Ids serve as anchors for RelativeLayout rules and for setNextFocusLeftId; the snapshot and
     * the first three choosers need them because the next view is placed relative to them.
     */
    private static final int ID_LEFT_LAYOUT = 1312061536;
    private static final int ID_DOWNLOAD_BTN = 1312061537;
    private static final int ID_SNAPSHOT = 1312061538;
    private static final int ID_CHOOSER_ONE = 1312061539;
    private static final int ID_CHOOSER_TWO = 1312061540;
    private static final int ID_CHOOSER_THREE = 1312061541;

    /**
     * Bitmaps last passed to setChooser1Image through setChooser4Image, null until then; the focus
     * listeners read them when focus arrives, so a later setter call changes what the next focus
     * shows.
     */
    private Bitmap db1, db2, db3, db4;

    /**
     * Row that setRelatedData appends wrapped related items to.
     */
    private LinearLayout relatedLayout;

    private FocusEffectItem chooser1;
    private FocusEffectItem chooser2;
    private FocusEffectItem chooser3;
    private FocusEffectItem chooser4;

    public DetailLayout(Context context) {
        super(context);
        mContext = context;
        setBackgroundResource(R.drawable.background);
        setOrientation(LinearLayout.HORIZONTAL);
        init();
    }

    private void init(){
        // The left column is added first, so in this horizontal LinearLayout it sits to the left
        // of the scroll view added by initDetail.
        initInfoLayout();
        initDetail();
    }

    private void initInfoLayout(){
        FrameLayout.LayoutParams leftLayoutLP = new FrameLayout.LayoutParams(XYApp.int4scalX(140), LayoutParams.MATCH_PARENT);
        leftLayoutLP.topMargin = XYApp.int4scalX(50);
        leftLayoutLP.leftMargin = XYApp.int4scalX(50);
        LinearLayout leftLayout = new LinearLayout(mContext);
        leftLayout.setGravity(Gravity.LEFT);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setId(ID_LEFT_LAYOUT);
        leftLayout.setPadding(XYApp.int4scalX(50), XYApp.int4scalX(40), 0 , 0);
        leftLayout.setLayoutParams(leftLayoutLP);

        {
            RelativeLayout iconLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams iconLayoutLP = new LinearLayout.LayoutParams(XYApp.int4scalX(70), XYApp.int4scalX(70));
            icon = new ImageView(mContext);
            icon.setLayoutParams(iconLayoutLP);

            RelativeLayout.LayoutParams circleLP  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            circleLP.setMargins(XYApp.int4scalX(5), XYApp.int4scalX(5), 0, 0);
            downloadCircle = new DownloadCircle(mContext);
            downloadCircle.setLayoutParams(circleLP);

            // The circle is added after the icon in a RelativeLayout, so it is drawn over the
            // icon, offset 5 units from its top-left corner.
            iconLayout.addView(icon);
            iconLayout.addView(downloadCircle);
            leftLayout.addView(iconLayout);
        }

        {
            LinearLayout.LayoutParams downloadLP = new LinearLayout.LayoutParams(XYApp.int4scalX(80), XYApp.int4scalX(25));
            downloadLP.topMargin = XYApp.int4scalX(15);
            downloadBtn = new FocusEffectItem(mContext);
            downloadBtn.setLayoutParams(downloadLP);
            downloadBtn.setImageResource(R.drawable.download);
            downloadBtn.setId(ID_DOWNLOAD_BTN);
            // A click only swaps the button image and shows a toast; setBtnImageResource can
            // change the image again later.
            downloadBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadBtn.setImageResource(R.drawable.cancel_download);
                    ToastUtil.getInstance(mContext).makeText("开始下载,稍后会自动安装");
                }
            });
            leftLayout.addView(downloadBtn);
        }

        {
            LinearLayout.LayoutParams supportTextLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            supportTextLP.topMargin = XYApp.int4scalX(15);
            TextView supportText = new TextView(mContext);
            supportText.setLayoutParams(supportTextLP);
            supportText.setText("设备支持:");
            supportText.setTextSize(leftTextSize);
            supportText.setTextColor(Color.WHITE);
            leftLayout.addView(supportText);
        }

        {
            LinearLayout.LayoutParams supportLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout support = new LinearLayout(mContext);
            support.setOrientation(LinearLayout.HORIZONTAL);
            support.setLayoutParams(supportLP);
            // Five fixed input-type icons, picked by the loop index 0 to 4 in the order shown; the
            // count does not depend on any data.
            for(int i=0; i < 5; i++){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(lp);
                if (i==0){
                    iv.setImageResource(R.drawable.game_support_handle);
                } else if (i==1){
                    iv.setImageResource(R.drawable.game_support_keybord);
                } else if (i==2){
                    iv.setImageResource(R.drawable.game_support_mouse);
                } else if (i==3){
                    iv.setImageResource(R.drawable.game_support_remote);
                } else if (i==4){
                    iv.setImageResource(R.drawable.game_support_sensor);
                }
                support.addView(iv);
            }
            leftLayout.addView(support);
        }

        {
            // This line and the four after it start with no text; each gets a label prefix and a
            // value only when its setter is called.
            LinearLayout.LayoutParams typeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            typeLP.topMargin = XYApp.int4scalX(15);
            type = new TextView(mContext);
            type.setLayoutParams(typeLP);
            type.setTextColor(Color.WHITE);
            type.setTextSize(leftTextSize);
            leftLayout.addView(type);
        }

        {
            LinearLayout.LayoutParams sizeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sizeLP.topMargin = XYApp.int4scalX(15);
            size = new TextView(mContext);
            size.setLayoutParams(sizeLP);
            size.setTextColor(Color.WHITE);
            size.setTextSize(leftTextSize);
            leftLayout.addView(size);
        }

        {
            LinearLayout.LayoutParams languageLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            languageLP.topMargin = XYApp.int4scalX(15);
            language = new TextView(mContext);
            language.setLayoutParams(languageLP);
            language.setTextColor(Color.WHITE);
            language.setTextSize(leftTextSize);
            leftLayout.addView(language);
        }

        {
            LinearLayout.LayoutParams downlaodCountLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            downlaodCountLP.topMargin = XYApp.int4scalX(15);
            downloadCount = new TextView(mContext);
            downloadCount.setLayoutParams(downlaodCountLP);
            downloadCount.setTextColor(Color.WHITE);
            downloadCount.setTextSize(leftTextSize);
            leftLayout.addView(downloadCount);
        }

        {
            LinearLayout.LayoutParams versionLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            versionLP.topMargin = XYApp.int4scalX(15);
            version = new TextView(mContext);
            version.setLayoutParams(versionLP);
            version.setTextSize(leftTextSize);
            version.setTextColor(Color.WHITE);
            leftLayout.addView(version);
        }
        {
            LinearLayout.LayoutParams developersLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            developersLP.topMargin = XYApp.int4scalX(15);
            developers = new TextView(mContext);
            developers.setLayoutParams(developersLP);
            developers.setTextColor(Color.WHITE);
            developers.setTextSize(leftTextSize);
            leftLayout.addView(developers);
        }

        addView(leftLayout);
    }

    private void initDetail(){
        // The scroll view takes the rest of the row, so a right column taller than the screen can
        // still be reached by scrolling.
        LinearLayout.LayoutParams scViewtLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ScrollView scView  = new ScrollView(mContext);
        scView.setLayoutParams(scViewtLP);
        scView.setPadding(XYApp.int4scalX(50), XYApp.int4scalX(30), 0, 0);
        addView(scView);

        RelativeLayout.LayoutParams rightLayoutLP  = new RelativeLayout.LayoutParams(XYApp.int4scalX(580), LayoutParams.WRAP_CONTENT);
        rightLayoutLP.addRule(RelativeLayout.ALIGN_TOP, ID_LEFT_LAYOUT);
        rightLayoutLP.addRule(RelativeLayout.RIGHT_OF, ID_LEFT_LAYOUT);

        LinearLayout rightLayout = new LinearLayout(mContext);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setLayoutParams(rightLayoutLP);

        title = new TextView(mContext);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_VERTICAL);
        // This title is shown until setTitle replaces it.
        title.setText("植物大战僵尸");
        title.setTextSize(XYApp.int4scalX(16));
        rightLayout.addView(title);

        RelativeLayout imageChooserLayout = new RelativeLayout(mContext);
        {
            RelativeLayout.LayoutParams snapshotLP = new RelativeLayout.LayoutParams(XYApp.int4scalX(420), XYApp.int4scalX(230));
            snapshotLP.topMargin = XYApp.int4scalX(10);
            snapshotLP.leftMargin = XYApp.int4scalX(15);
            snapshot = new ImageView(mContext);
            snapshot.setLayoutParams(snapshotLP);
            // FIT_XY stretches every bitmap to exactly 420 by 230 units, ignoring its aspect
            // ratio.
            snapshot.setScaleType(ImageView.ScaleType.FIT_XY);
            snapshot.setId(ID_SNAPSHOT);
            imageChooserLayout.addView(snapshot);

        }

        {
            // The choosers form a column to the right of the snapshot: the first aligns with its
            // top and each next one sits 10 units below the one before, so 4 × 50 + 3 × 10 = 230
            // units, the snapshot's height.
            RelativeLayout.LayoutParams chooser1LP = new  RelativeLayout.LayoutParams(XYApp.int4scalX(100), XYApp.int4scalX(50));
            chooser1LP.addRule(RelativeLayout.RIGHT_OF, ID_SNAPSHOT);
            chooser1LP.addRule(RelativeLayout.ALIGN_TOP, ID_SNAPSHOT);
            chooser1LP.leftMargin = XYApp.int4scalX(20);
            chooser1 = new FocusEffectItem(mContext);
            chooser1.setLayoutParams(chooser1LP);
            chooser1.setId(ID_CHOOSER_ONE);
            // Pressing left from any chooser moves focus to the download button instead of
            // wherever the default focus search would go.
            chooser1.setNextFocusLeftId(ID_DOWNLOAD_BTN);
            chooser1.setOnFocusChangeListener(new FocusEffectItem.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Acts only when focus arrives; losing focus leaves the snapshot alone, so the
                    // last focused chooser's image stays shown. A chooser whose image was never
                    // set passes null here.
                    if (hasFocus)
                    setSnapshot(db1);
                }
            });
            imageChooserLayout.addView(chooser1);
        }

        {
            RelativeLayout.LayoutParams chooser2LP = new  RelativeLayout.LayoutParams(XYApp.int4scalX(100), XYApp.int4scalX(50));
            chooser2LP.addRule(RelativeLayout.ALIGN_LEFT, ID_CHOOSER_ONE);
            chooser2LP.addRule(RelativeLayout.BELOW, ID_CHOOSER_ONE);
            chooser2LP.topMargin = XYApp.int4scalX(10);
            chooser2 = new FocusEffectItem(mContext);
            chooser2.setLayoutParams(chooser2LP);
            chooser2.setId(ID_CHOOSER_TWO);
            chooser2.setNextFocusLeftId(ID_DOWNLOAD_BTN);
            chooser2.setOnFocusChangeListener(new FocusEffectItem.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        setSnapshot(db2);
                }
            });
            imageChooserLayout.addView(chooser2);
        }

        {
            RelativeLayout.LayoutParams chooser3LP = new  RelativeLayout.LayoutParams(XYApp.int4scalX(100), XYApp.int4scalX(50));
            chooser3LP.addRule(RelativeLayout.ALIGN_LEFT, ID_CHOOSER_TWO);
            chooser3LP.addRule(RelativeLayout.BELOW, ID_CHOOSER_TWO);
            chooser3LP.topMargin = XYApp.int4scalX(10);
            chooser3 = new FocusEffectItem(mContext);
            chooser3.setLayoutParams(chooser3LP);
            chooser3.setId(ID_CHOOSER_THREE);
            chooser3.setNextFocusLeftId(ID_DOWNLOAD_BTN);
            chooser3.setOnFocusChangeListener(new FocusEffectItem.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        setSnapshot(db3);
                }
            });
            imageChooserLayout.addView(chooser3);
        }

        {
            RelativeLayout.LayoutParams chooser4LP = new  RelativeLayout.LayoutParams(XYApp.int4scalX(100), XYApp.int4scalX(50));
            chooser4LP.addRule(RelativeLayout.ALIGN_LEFT, ID_CHOOSER_THREE);
            chooser4LP.addRule(RelativeLayout.BELOW, ID_CHOOSER_THREE);
            chooser4LP.topMargin = XYApp.int4scalX(10);
            chooser4 = new FocusEffectItem(mContext);
            chooser4.setLayoutParams(chooser4LP);
            chooser4.setNextFocusLeftId(ID_DOWNLOAD_BTN);
            chooser4.setOnFocusChangeListener(new FocusEffectItem.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        setSnapshot(db4);
                }
            });
            imageChooserLayout.addView(chooser4);
        }
        rightLayout.addView(imageChooserLayout);

        // Top padding rather than a margin separates it from the chooser block; its text comes
        // later from setIntroduction.
        introduction = new TextView(mContext);
        introduction.setTextColor(Color.WHITE);
        introduction.setPadding(0, XYApp.int4scalX(15), 0, 0);
        introduction.setTextSize(XYApp.int4scalX(11));
        rightLayout.addView(introduction);

        {
            TextView relatedText = new TextView(mContext);
            relatedText.setPadding(0, XYApp.int4scalX(6), 0, 0);
            relatedText.setTextColor(Color.WHITE);
            relatedText.setTextSize(XYApp.int4scalX(16));
            relatedText.setText("猜你喜欢");
            rightLayout.addView(relatedText);
        }

        {
            // Starts empty; only setRelatedData adds children to it.
            relatedLayout = new LinearLayout(mContext);
            relatedLayout.setOrientation(LinearLayout.HORIZONTAL);
            relatedLayout.setPadding(0, XYApp.int4scalX(10), 0, XYApp.int4scalX(10));
            rightLayout.addView(relatedLayout);
        }

        scView.addView(rightLayout);
    }

    public void setIcon(int res){
        // Only the icon changes; the progress circle drawn above it is unaffected.
        icon.setImageResource(res);
    }

    public void setGameStyle(String text){
        // Each of these label setters replaces the whole line with a fixed prefix and the text; a
        // null text appears as null through string concatenation.
        type.setText("类型:" +text);
    }

    public void setSize(String text){
        size.setText("大小:" +text);
    }

    public void setLanguage(String text){
        language.setText("语言:" +text);
    }

    public void setDownloadCount(String text){
        downloadCount.setText("下载:" +text);
    }

    public void setVersion(String text){
        version.setText("版本:" +text);
    }

    public void setDevelopers(String text){
        developers.setText("开发商:" +text);
    }

    public void setTitle(String text){
        title.setText(text);
    }

    public void setChooser1Image(Bitmap db){
        // Stores the bitmap for later focus changes, shows it as the first thumbnail and also puts
        // it in the snapshot straight away; the other three chooser setters only store and show
        // their thumbnail.
        db1 = db;
        chooser1.setImageBitmap(db);
        setSnapshot(db);
    }

    public void setChooser2Image(Bitmap db){
        db2 = db;
        chooser2.setImageBitmap(db);
    }

    public void setChooser3Image(Bitmap db){
        db3 = db;
        chooser3.setImageBitmap(db);
    }

    public void setChooser4Image(Bitmap db){
        db4 = db;
        chooser4.setImageBitmap(db);
    }

    public void setSnapshot(Bitmap db){
        // Any bitmap can be shown here directly, but the next chooser focus overwrites it with
        // that chooser's stored bitmap.
        snapshot.setImageBitmap(db);
    }

    public void setIntroduction(String intro){
        introduction.setText(intro);
    }

    public void setRelatedData(List<DetailLayout.RelatedItem> list, OnClickListener relatedOnClicklsn){
        // Appends and never clears: each call adds one wrapper per item after those already there,
        // so two calls show both lists. Every item gets the same listener, which receives the
        // RelatedItem itself as its view. An empty list adds nothing, a null list throws
        // NullPointerException in the for-each, and an item that already has a parent is rejected
        // by addView.
        for(RelatedItem item: list){
            item.setOnClickListener(relatedOnClicklsn);
            LinearLayout layout = new LinearLayout(mContext);
            // The wrapper's right padding puts 15 units between neighbouring items in the row.
            layout.setPadding(0, 0, XYApp.int4scalX(15), 0);
            layout.setClickable(true);
            layout.addView(item);
            relatedLayout.addView(layout);
        }
    }

    /**
     * Focusable, clickable tile that stacks a 70 by 70 icon above its name; the name is fixed at
     * construction while the icon image comes later from setIconRes.
     */
    public static class RelatedItem extends LinearLayout{

        private ImageView icon;
        private String relatedName;
        private Drawable relatedDrawable;

        public RelatedItem(Context context, Drawable d, String name) {
            super(context);
            relatedDrawable = d;
            // Stored before initRelatedItem runs, because that method reads relatedName to fill
            // the label.
            relatedName= name;
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            this.setFocusable(true);
            this.setClickable(true);
            this.setBackgroundResource(R.drawable.selector_focus_effect);
            initRelatedItem();
        }

        private void initRelatedItem(){
            LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(XYApp.int4scalX(70), XYApp.int4scalX(70));
            icon = new ImageView(getContext());
            icon.setLayoutParams(iconLP);
            addView(icon);

            LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView name = new TextView(getContext());
            name.setLayoutParams(nameLP);
            name.setText(relatedName);
            name.setTextColor(Color.WHITE);
            addView(name);
        }

        public void setIconRes(int res){
            // The resource becomes the ImageView background rather than its image, so it is
            // stretched to the 70 by 70 box.
            icon.setBackgroundResource(res);
        }
    }

    public void setDownloadProgress(int progress){
        // Passes the value unchanged to the circle drawn over the icon.
        downloadCircle.setCircleProgress(progress);
    }

    public void setBtnImageResource(int res){
        // Lets callers set the download button image again after the click handler has swapped it.
        downloadBtn.setImageResource(res);
    }
}
