package com.privarex.xiaoy.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息
 */
public class PhoneState {

    private Context mContext;

    private PhoneState(Context context) {
        mContext = context;
    }

    public static PhoneState get(Context context) {
        return new PhoneState(context);
    }

    /**
     * The telephony device id; a box without one, or a system that refuses it to this app, gives
     * the Android id instead.
     */
    public String getPhoneId() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            LOG.w("PhoneState.getPhoneId e:" + e.toString());
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
