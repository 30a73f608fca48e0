/*
 * Builds a scrollable app-grid page entirely in code: a ScrollView wraps an inner RelativeLayout
 * that holds a "no APK found" image and a GridView, while a loading spinner sits outside the
 * scroll area. Callers supply the adapter, listeners, column count and width through thin setters
 * that forward to the grid, and they toggle the spinner and empty-state image by visibility. Every
 * child starts out created but hidden except the grid.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.LOG;

public class MyScrollViewLayout extends RelativeLayout{

	/**
	 * Fixed view ids let the grid be its own left/right focus target and let the spinner be found
	 * by id; they must not clash with other ids in the same hierarchy.
	 */
	private static final int ID_GRID_VIEW = 1312201540;
	private static final int ID_PROGRESS_BAR = 1312201539;
	private RelativeLayout relativeLayout;
	private ScrollView scView;
	private Context mContext;
	private GridView mGridView;
	private RelativeLayout.LayoutParams mGridViewLP;
	private ProgressBar mProgressBar;
	private ImageView noApkFoundImage;
  
	// 纵向间距：
	private static final int gridItemVerticalSpacing = XYApp.int4scalX(40);
	
	public MyScrollViewLayout(Context context) {
		super(context);
		mContext = context;
		setPadding(XYApp.int4scalX(50), 0, XYApp.int4scalX(50), 0);
		init();
	}
	
	/**
	 * initLayout must run first because the image and grid builders add into relativeLayout, which
	 * is null until it exists.
	 */
	private void init() {	
		initLayout();
		initNoApkFound();
		initGridView();
		initProgressBarAndText();	
	}

	private void initLayout() {
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		scView = new ScrollView(mContext);
		scView.setLayoutParams(llp);
		
		relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(llp);
		
		scView.addView(relativeLayout);
		addView(scView);
	}
	
	private void initNoApkFound() {
		// The width is taken from the display height; the image is centred in the scroll content
		// and starts GONE.
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
				XYApp.displayHeight, LayoutParams.MATCH_PARENT);
		imageLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		noApkFoundImage = new ImageView(mContext);
		noApkFoundImage.setLayoutParams(imageLP);
		noApkFoundImage.setPadding(0, XYApp.int4scalX(60), 0, XYApp.int4scalX(60));
		noApkFoundImage.setImageResource(R.drawable.sdcard_no_exist_apk);
		noApkFoundImage.setFocusable(false);
		noApkFoundImage.setVisibility(View.GONE);
		noApkFoundImage.setFocusableInTouchMode(false);
		
		relativeLayout.addView(noApkFoundImage);
	}

	private void initGridView() {
		mGridViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, XYApp.int4scalX(300));
		mGridViewLP.setMargins(0, XYApp.int4scalX(20), 0, 0);
		mGridViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mGridView = new GridView(mContext);
		mGridView.setLayoutParams(mGridViewLP);
		mGridView.setSelector(R.drawable.selector_focus_effect);
		mGridView.setHorizontalSpacing(XYApp.int4scalX(10));
		mGridView.setVerticalSpacing(gridItemVerticalSpacing);
		mGridView.setId(ID_GRID_VIEW);
		// Pointing left and right focus at the grid itself keeps D-pad focus from leaving the grid
		// sideways at the edge columns.
		mGridView.setNextFocusRightId(ID_GRID_VIEW);
		mGridView.setNextFocusLeftId(ID_GRID_VIEW);
		
		relativeLayout.addView(mGridView);
	}
	
	private void initProgressBarAndText() {
		RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setLayoutParams(progressLP);
		mProgressBar.setId(ID_PROGRESS_BAR);
		mProgressBar.setVisibility(View.GONE);
		
		// Added to this layout rather than the scrolled content, so the spinner stays pinned at
		// the bottom whatever the scroll position.
		this.addView(mProgressBar);
	}
	
	 
	public void setAppGridViewAdapter (BaseAdapter adapter) {
		mGridView.setAdapter(adapter);
	}
	
	public void setAppGridOnItemSelectedLsn (AdapterView.OnItemSelectedListener lsn) {
		mGridView.setOnItemSelectedListener(lsn);
	}
	
	public void setAppGridOnFocusChangeLsn (OnFocusChangeListener lsn) {
		mGridView.setOnFocusChangeListener(lsn);
	}
	
	public void setGridViewColumns (int cols) {
		mGridView.setNumColumns(cols);
	}
	
	/**
	 * Scrolls the outer ScrollView to an absolute y offset; x is always reset to 0.
	 */
	public void setAppScrollPosition(int y) {
		scView.scrollTo(0, y);
	}
	
	public void setAppGridOnItemClickLsn (AdapterView.OnItemClickListener lsn) {
		mGridView.setOnItemClickListener(lsn);
	}
	
	public void setAppGridVerticalSpacing (int space) {
		mGridView.setVerticalSpacing(space);
	}
	
	public GridView getGridView() {
		return mGridView;
	}
	
	/**
	 * Replaces the grid's layout params outright, so the 20-unit top margin and horizontal
	 * centring set in initGridView are dropped and the height becomes MATCH_PARENT instead of 300
	 * units.
	 */
	public void setGridViewWidth(int width) {
		LOG.zz("MyAppLayout", "width = " + width);
		mGridViewLP = new RelativeLayout.LayoutParams (
				width, LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(mGridViewLP);
	}
	
	public void setProgressVisibility (int visibility) {
		mProgressBar.setVisibility(visibility);
	}
	
	public void setNoApkFoundImageVisibility (int visibility) {
		noApkFoundImage.setVisibility(visibility);
	}
	
  /**
   * Returns the spacing fixed at class load; a value passed to setAppGridVerticalSpacing is not
   * reflected here.
   */
  public int getGridItemVerticalSpacing() {
  	return gridItemVerticalSpacing;
  }

}
