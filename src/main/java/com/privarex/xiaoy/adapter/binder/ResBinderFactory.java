package com.privarex.xiaoy.adapter.binder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.bitmap.BitmapLoader;

/**
 * Binds loaded images to views.
 */
public class ResBinderFactory {

	/**
	 * Shows defaultRes, then the bitmap of url once BitmapLoader has it. The url is kept as the
	 * view's tag, so a grid cell reused for another item ignores a late bitmap of its old item.
	 */
	public static void bindIconNormal(final ImageView imageView, final String url, int defaultRes) {
		imageView.setImageResource(defaultRes);
		imageView.setTag(url);
		BitmapLoader.BitmapContainer bitmapContainer = XYApp.get().getBitmapLoader().get(url, null,
				new BitmapLoader.BitmapLoadedHandler() {

					@Override
					public void onResponse(Object object) {
						onResponse((BitmapLoader.BitmapContainer) object);
					}

					@Override
					public void onResponse(BitmapLoader.BitmapContainer bitmapContainer) {
						if (bitmapContainer.getBitmap() != null
								&& TextUtils.equals(url, (String) imageView.getTag())) {
							imageView.setImageBitmap(bitmapContainer.getBitmap());
						}
					}
				});
		if (bitmapContainer.getBitmap() != null) {
			imageView.setImageBitmap(bitmapContainer.getBitmap());
		}
	}
}
