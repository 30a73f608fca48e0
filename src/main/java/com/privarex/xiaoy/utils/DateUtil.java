package com.privarex.xiaoy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static DateUtil instance;

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    /**
     * 按格式输出日期, e.g. "yyyy-MM-dd HH:mm:ss". A new format per call, since SimpleDateFormat is
     * not thread-safe and the APK scan calls this from its own thread.
     */
    public String getString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
