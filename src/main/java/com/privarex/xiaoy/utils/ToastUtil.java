package com.privarex.xiaoy.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private Context mContext;

    private ToastUtil(Context context) {
        mContext = context;
    }

    /**
     * Holds nothing between calls, so any context may be passed each time.
     */
    public static ToastUtil getInstance(Context context) {
        return new ToastUtil(context);
    }

    /**
     * Shows the text as a short toast; call it on the main thread.
     */
    public void makeText(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
