/*
 * Draws a fixed red 60-degree pie slice into a 300 by 400 offscreen bitmap and copies it to the
 * black view. Each touch records the touch point and calls invalidate, which triggers that same
 * draw again.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View {
	private Paint mPaint;
	
	public MyView(Context context) {
		super(context);
		setBackgroundColor(0xFF000000);
		setFocusable(true);
		
		transbitmap = Bitmap.createBitmap(
				300, 400, Bitmap.Config.ARGB_8888);
		transCanvas = new Canvas();
		transCanvas.setBitmap(transbitmap);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event, so each move event also triggers a
				// redraw.
				transX = (int) event.getX();
				transY = (int) event.getY();
				transR = 20;
				invalidate();
				return true;
			}
		});
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFF0000);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The oval's bounds are 400 wide but the bitmap is only 300, so the slice's right edge,
		// which reaches about x = 373, is cut off at x = 300.
		transCanvas.drawArc(new RectF(0, 0, 400, 400),
				-90, 60, true, mPaint);
		
		canvas.drawBitmap(transbitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	private int transX = 0, transY = 0, transR = 0;
	Bitmap transbitmap = null;
	Canvas transCanvas = null;
}
