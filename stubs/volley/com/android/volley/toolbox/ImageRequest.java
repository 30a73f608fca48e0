/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): a request
 * for an image, decoded to a Bitmap.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * The Bitmap is scaled down, keeping its aspect ratio, to fit within maxWidth x maxHeight; a bound
 * of 0 leaves that side free.
 */
public class ImageRequest extends Request {

	private final Response.Listener<Bitmap> mListener;
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mDecodeConfig;

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, errorListener);
		mListener = listener;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mDecodeConfig = decodeConfig;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		float scale = 1f;
		if (mMaxWidth > 0 && width > mMaxWidth) {
			scale = Math.min(scale, (float) mMaxWidth / width);
		}
		if (mMaxHeight > 0 && height > mMaxHeight) {
			scale = Math.min(scale, (float) mMaxHeight / height);
		}
		options = new BitmapFactory.Options();
		options.inPreferredConfig = mDecodeConfig;
		// Decodes at the largest power-of-two reduction that still covers the target size.
		int sampleSize = 1;
		while (scale * sampleSize * 2 <= 1f) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && scale < 1f) {
				int targetWidth = Math.max(1, Math.round(width * scale));
				int targetHeight = Math.max(1, Math.round(height * scale));
				if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
					bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
				}
			}
		} catch (OutOfMemoryError e) {
			return Response.error(new ParseError(e));
		}
		if (bitmap == null) {
			return Response.error(new ParseError(response));
		}
		return Response.success(bitmap, parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response, boolean intermediate) {
		if (mListener != null) {
			mListener.onResponse((Bitmap) response);
		}
	}
}
