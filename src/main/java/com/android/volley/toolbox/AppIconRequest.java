/*
 * Gives app icon image requests their own type, passing every argument straight to ImageRequest
 * and adding no behaviour.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Response;

public class AppIconRequest extends ImageRequest {

    public AppIconRequest(String url, Response.Listener listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
            Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }
}
