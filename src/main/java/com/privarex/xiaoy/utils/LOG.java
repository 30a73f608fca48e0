/*
 * Thin wrappers over android.util.Log. Each method fixes its own tag, and some prefix the caller's
 * tag to the message; the zz methods choose the log level from a string.
 */
package com.privarex.xiaoy.utils;

import android.util.Log;

public class LOG {

    /**
     * These compile-time flags are not read anywhere in this class.
     */
    public static final boolean DEBUG = true;

    public static final boolean DEBUG2 = false;

    public static final boolean DEBUG3 = false;

    public static final boolean DEBUG4 = false;


    public static void i(String msg) {
        Log.i("LOG->i", msg);
    }

    public static void w(String msg) {
        Log.w("LOG->w", msg);
    }

    public static void e(String msg) {
        Log.e("LOG->e", msg);
    }

    public static void v(String msg) {
        Log.v("LOG->v", msg);
    }

    public static void error(String msg) {
        Log.e("errorMsg", msg);
    }

    /**
     * Logs at info level under the tag DEV, with the caller's tag prepended. The overload that
     * takes a Throwable logs at debug level and includes the stack trace.
     */
    public static void dev(String tag, String msg) {
        Log.i("DEV", tag + ":" + msg);
    }

    public static void dev(String tag, String msg, Throwable ex) {
        Log.d("DEV", tag + ":" + msg, ex);
    }

    public static void zz(String TAG, String msg) {
        zz(TAG, msg, "d");
    }

    /**
     * @param level 可选值包括: d,i,w,e (不区分大小写)
     */
    public static void zz(String TAG, String msg, String level) {
        // The level is matched ignoring case. Any other value logs an error-level line saying the
        // level is invalid, and msg itself is dropped. A null level throws NullPointerException.
        if (level.equalsIgnoreCase("d")) {
            Log.d("zz", TAG + "|||" + msg);
        } else if (level.equalsIgnoreCase("i")) {
            Log.i("zz", TAG + "|||" + msg);
        } else if (level.equalsIgnoreCase("w")) {
            Log.w("zz", TAG + "|||" + msg);
        } else if (level.equalsIgnoreCase("e")) {
            Log.e("zz", TAG + "|||" + msg);
        } else {
            Log.e("zz", TAG + " invalid log level");
        }
    }
}
