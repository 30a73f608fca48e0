/*
 * Lays out four InfoViewFocusedItem tiles as a recommendation grid and sends a click on any of
 * them to DetailActivity. init gives the tiles fixed ids, wires D-pad focus between them and
 * toward the tab indicator, and positions them with RelativeLayout rules that refer to those ids.
 * The public setters then push the same name, size and category text into all four tiles, or set
 * an image on one chosen tile.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.DetailActivity;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.ui.item.InfoViewFocusedItem;

public class RecommendLayout extends RelativeLayout {

	private static final String TAG = "RecommendFragment";
	/**
	 * These ids are what the RIGHT_OF, BELOW and ALIGN rules and the focus links below refer to,
	 * so they must be set before layout runs.
	 */
	private static final int ID_IV_TWO = 9291625;
	private static final int ID_IV_THREE = 9291626;
	private static final int ID_IV_FOUR = 9291627;
	private static final int ID_IV_FIVE = 9291628;
	private InfoViewFocusedItem iv2;
	private InfoViewFocusedItem iv3;
	private InfoViewFocusedItem iv4;
	private InfoViewFocusedItem iv5;
	private Context mContext;
	

	public RecommendLayout(Context context) {
		super(context);
		setPadding(0, XYApp.int4scalX(20), 0, 0);
		mContext = context;
		init();
	}

	private void init() {
		iv2 = new InfoViewFocusedItem(
				mContext, InfoViewFocusedItem.VERTICAL_INFO);
		iv3 = new InfoViewFocusedItem(
				mContext, InfoViewFocusedItem.VERTICAL_INFO);
		iv4 = new InfoViewFocusedItem(
				mContext, InfoViewFocusedItem.LAND_INFO);
		iv5 = new InfoViewFocusedItem(
				mContext, InfoViewFocusedItem.VERTICAL_INFO);

		iv2.setId(ID_IV_TWO);
		iv3.setId(ID_IV_THREE);
		iv4.setId(ID_IV_FOUR);
		iv5.setId(ID_IV_FIVE);

		// Left from iv2 and left from iv4 point at each other, so pressing left moves between the
		// two left-column tiles instead of leaving the layout.
		iv2.setNextFocusLeftId(ID_IV_FOUR);
		iv4.setNextFocusLeftId(ID_IV_TWO);
		// Down from iv4 and right from iv5 both go to MainActivity's recommendation tab
		// indicator. This class never creates that view.
		iv4.setNextFocusDownId(MainActivity.ID_RECOMMEND_INDICATOR);
		iv5.setNextFocusRightId(MainActivity.ID_RECOMMEND_INDICATOR);
		
		iv2.setOnClickListener(onClick);
		iv3.setOnClickListener(onClick);
		iv4.setOnClickListener(onClick);
		iv5.setOnClickListener(onClick);
		
		// Row one is iv2 (180 wide, 150 left margin) and iv3 to its right after a 5 gap, 365 units
		// in all; iv4 below is 370 wide, so its right edge is 5 units past iv3's.
		RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(
				XYApp.int4scalX(180), XYApp.int4scalX(150));
		LP2.leftMargin = XYApp.int4scalX(150);

		RelativeLayout.LayoutParams LP3 = new RelativeLayout.LayoutParams(
				XYApp.int4scalX(180), XYApp.int4scalX(150));
		LP3.addRule(RelativeLayout.RIGHT_OF, ID_IV_TWO);
		LP3.addRule(RelativeLayout.ALIGN_TOP, ID_IV_TWO);
		LP3.leftMargin = XYApp.int4scalX(5);

		RelativeLayout.LayoutParams LP4 = new RelativeLayout.LayoutParams(
				XYApp.int4scalX(370), XYApp.int4scalX(150));
		LP4.addRule(RelativeLayout.BELOW, ID_IV_TWO);
		LP4.addRule(RelativeLayout.ALIGN_LEFT, ID_IV_TWO);
		LP4.topMargin = XYApp.int4scalX(5);

		// iv5 starts level with row one and is 300 tall, covering both 150-high rows, and sits
		// right of iv4.
		RelativeLayout.LayoutParams LP5 = new RelativeLayout.LayoutParams(
				XYApp.int4scalX(150), XYApp.int4scalX(300));
		LP5.addRule(RelativeLayout.ALIGN_TOP, ID_IV_THREE);
		LP5.addRule(RelativeLayout.RIGHT_OF, ID_IV_FOUR);
		LP5.leftMargin = XYApp.int4scalX(5);

		iv2.setLayoutParams(LP2);
		iv3.setLayoutParams(LP3);
		iv4.setLayoutParams(LP4);
		iv5.setLayoutParams(LP5);
		
		// Placeholder text is shown on every tile until a caller overwrites it.
		setGameName("狂野飙车8");
		setGameSize("239M");
		setCategory("赛车竞速");

		addView(iv2);
		addView(iv3);
		addView(iv4);
		addView(iv5);
	}
	
	/**
	 * This and the next two setters write one value into all four tiles; no tile can get its own
	 * text through them.
	 */
	public void setGameName(String name) {
		iv2.setGameName(name);
		iv3.setGameName(name);
		iv4.setGameName(name);
		iv5.setGameName(name);
	}
	
	public void setGameSize(String name) {
		iv2.setGameSize(name);
		iv3.setGameSize(name);
		iv4.setGameSize(name);
		iv5.setGameSize(name);
	}
	
	public void setCategory(String name) {
		iv2.setCategory(name);
		iv3.setCategory(name);
		iv4.setCategory(name);
		iv5.setCategory(name);
	}


	/**
	 * Each image setter targets one tile; the Bitmap and resource-id overloads forward to the
	 * matching InfoViewFocusedItem method.
	 */
	public void setImage2(Bitmap bitmap) {
		iv2.setImageBitmap(bitmap);
	}

	public void setImage3(Bitmap bitmap) {
		iv3.setImageBitmap(bitmap);
	}

	public void setImage4(Bitmap bitmap) {
		iv4.setImageBitmap(bitmap);
	}

	public void setImage5(Bitmap bitmap) {
		iv5.setImageBitmap(bitmap);
	}

	public void setImage2(int res) {
		iv2.setImageResource(res);
	}

	public void setImage3(int res) {
		iv3.setImageResource(res);
	}

	public void setImage4(int res) {
		iv4.setImageResource(res);
	}

	public void setImage5(int res) {
		iv5.setImageResource(res);
	}

	/**
	 * Exposes the tile's inner ImageView, so callers can load images into it directly.
	 */
	public ImageView getImage2() {
		return iv2.getImageView();
	}

	public ImageView getImage3() {
		return iv3.getImageView();
	}

	public ImageView getImage4() {
		return iv4.getImageView();
	}

	public ImageView getImage5() {
		return iv5.getImageView();
	}


	/**
	 * Shared by all four tiles; the clicked view is ignored, so every tile opens the same
	 * DetailActivity page with KEY_PAGE_CHANGE_ID set to 2.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent();
  			intent.setClass(mContext, DetailActivity.class);
  			intent.putExtra("KEY_PAGE_CHANGE_ID", 2);
  			// Starting an activity from mContext assumes the layout was built with an Activity
  			// context.
  			mContext.startActivity(intent);
		}
	};
}
