/*
 * Draws a progress ring with two text lines into a private offscreen bitmap, then copies that
 * bitmap onto the view's canvas. Setters for title, progress and remaining size first wipe the
 * bitmap with refreshCanvas; the next onDraw rebuilds the arc, the centre hole and the text. The
 * run loop posts a redraw every 50 ms for whatever thread is started on it.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;

public class MySectorView extends View implements Runnable {
	private Paint mPaint;
	private Paint transPaint;
	/**
	 * Sweep in degrees of the still-unfilled part; setCircleProgress stores 360 minus the done
	 * share.
	 */
	private int mProgress = 50;
	private String mTitle;
	private String surplusSizeText = "";
	private int mTextSize = XYApp.int4density(18);

 	public MySectorView(Context context) {
		this(context, null);
	}

	public MySectorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * onDraw needs the paints and the offscreen bitmap. This constructor, which the other two
	 * call, creates them.
	 */
	public MySectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0x00000000);
		
		transPaint = new Paint();
		transPaint.setAlpha(0x0);
		// With DST_IN, the destination keeps only the source's alpha, so painting with alpha 0
		// erases whatever lies under the shape.
		transPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		transPaint.setAntiAlias(true);
		
		transbitmap = Bitmap.createBitmap(
				XYApp.int4scalX(800), XYApp.int4scalX(200),
				Bitmap.Config.ARGB_8888);
		transCanvas = new Canvas();
		transCanvas.setBitmap(transbitmap);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LOG.zz("MySectorVew", "onDraw");
		transCanvas.drawArc(new RectF(XYApp.int4scalX(120), XYApp.int4scalX(20),
				XYApp.int4scalX(180), XYApp.int4scalX(80)), // 扇形范围
				-90, mProgress, // -90 从顶部开始, mProgress 扇形的角度
				true, mPaint);
		// The circle shares the arc's centre (150, 50) with radius 20 against the arc's 30, so it
		// punches a hole and leaves a ring 10 units thick.
		transCanvas.drawCircle(XYApp.int4scalX(150), XYApp.int4scalX(50),
				XYApp.int4scalX(20), transPaint);
				
		transCanvas.drawText(mTitle, XYApp.int4scalX(20),
				XYApp.int4scalX(45), mPaint);
		transCanvas.drawText(surplusSizeText, XYApp.int4scalX(30),
				XYApp.int4scalX(65), mPaint);
		
		canvas.drawBitmap(transbitmap, 0, 0, null);
		
		super.onDraw(canvas);
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setCircleProgress(int progress) {
		// For example, 25 gives 360 - 90 = 270 degrees still showing, and 100 gives 0, an empty
		// ring.
		mProgress = 360 - 360 * progress / 100;
		
		if (progress == 100) {
    		surplusSizeText = "";
    		mTitle = "";
    	}
		
		// Only the bitmap is wiped here; nothing calls invalidate, so the new state appears on the
		// next onDraw.
		refreshCanvas();
		
	}
	
	public void setSurplusSize(long size) {
		surplusSizeText = "剩余" + FileUtils.getFileSizeString(size);
		
		refreshCanvas();
	}
	
	private void refreshCanvas() {
		// CLEAR sets every pixel of the offscreen bitmap to transparent, removing the old arc and
		// text before the next redraw.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		transCanvas.drawPaint(mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		/*
		 * If not, you may get a wrong canvas
		 * after redraw, because the mode will 
		 * always be clear.
		*/
	}
	
	public void setPaintTextSize(int textSize) {
		mTextSize = textSize;
		mPaint.setTextSize(mTextSize);
	}
	
	public void setPaintColor(int color) {
		mPaint.setColor(color);
	}
	
	private Bitmap transbitmap = null;
	private Canvas transCanvas = null;

	@Override
	public void run() {
		// Runs until interrupted; the catch sets the flag again because sleep clears it.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(50); // 睡眠50毫秒
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			postInvalidate(); // 重新绘制
		}

	}
}
