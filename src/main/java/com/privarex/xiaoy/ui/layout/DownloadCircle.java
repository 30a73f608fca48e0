/*
 * Shows download progress as a pie slice: setCircleProgress turns a percentage into a sweep angle
 * in degrees, and onDraw paints that sweep clockwise from twelve o'clock. The view does not redraw
 * itself when the progress changes; the polling thread started in the constructor picks up the new
 * value on its next 500 ms tick.
 */
package com.privarex.xiaoy.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.LOG;

/**
 * Draws a translucent magenta pie slice and has its own thread redraw it every 500 ms until the
 * view leaves its window.
 */
public class DownloadCircle extends View implements Runnable {
	private Paint mPaint;
	/**
	 * Sweep angle in degrees, not a percentage; it starts as a 60-degree slice.
	 */
	private int mProgress = 6*10;
	private Thread mThread;
	
	public DownloadCircle(Context context) {
		super(context);
		setBackgroundColor(0x00000000);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.MAGENTA);
		mPaint.setAlpha(122);
		
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mThread.interrupt();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A full circle wraps back to an empty slice, so 100% shows as nothing drawn.
		if(mProgress == 360) {
			mProgress = 0;
		}
		if(canvas!=null & mPaint!=null) {
			canvas.drawArc(new RectF(0, 0, XYApp.int4scalX(60), XYApp.int4scalX(60)),
					- 90, mProgress, true, mPaint);
		}
		super.onDraw(canvas);
	}
	
	public void setCircleProgress(int progress) {
		// Multiplication comes before the integer division, so 25 gives 90 and 33 gives 118;
		// dividing first would give 0 for anything below 100.
		mProgress = 360*progress/100;
	}

	@Override
	public void run() {
		LOG.zz("Circle","run()");
		while(! Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, so it is set again here; without
				// this the loop would never see the interrupt from onDetachedFromWindow and would
				// keep running.
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
		
	}
}
