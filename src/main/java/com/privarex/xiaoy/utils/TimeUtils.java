/*
 * Parses and formats date strings with SimpleDateFormat. It turns a timestamp into a whole number
 * of years or a short Chinese relative description, and also pads to two digits and formats the
 * current time. Each call creates its own formatter. Parse failures are caught and return 0 or the
 * default text.
 */
package com.privarex.xiaoy.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	/**
	 * These durations are in milliseconds, so DAY is 86,400,000.
	 */
	public static final long SECOND = 1000;
	public static final long MINUTE = SECOND * 60;
	public static final long HOUR = MINUTE * 60;
	public static final long DAY = HOUR * 24;


	/** 距今年数, 日期格式 yyyy-MM-dd */
	public static int calculateAge(String data) {
		if (!TextUtils.isEmpty(data)) {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			Date mydate;
			try {
				mydate = myFormatter.parse(data);
				// The day count adds 1 and then divides by 365, ignoring leap years. For example,
				// a date 364 whole days back gives (364 + 1) / 365 = 1 year.
				long day = (date.getTime() - mydate.getTime()) / DAY + 1;
				String year = String.valueOf(day / 365);
				return Integer.valueOf(year);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/** 时间字符串转换成相对时间描述 */
	public static String calculateTimeWithStr(String data) {
		return calculateTimeWithStr(data, "yyyy-MM-dd HH:mm:ss");
	}
	
	/** 时间字符串转换成相对时间描述 */
	public static String calculateTimeWithStr(String data,String format) {
		// This default is returned for empty input or on any parse failure.
		String s ="很久前";
		if (!TextUtils.isEmpty(data)) {
			SimpleDateFormat myFormatter = new SimpleDateFormat(format);
			Date mydate;
			Date date = new Date();
			try {
				mydate = myFormatter.parse(data);
				// Truncated seconds are checked in order. Under 30 is "just now", under 60 is
				// seconds, under an hour is minutes (150 s gives 2), under a day is hours, and
				// under two days is yesterday. A future date is negative, so it also counts as
				// "just now".
				long senconds = (date.getTime() - mydate.getTime()) / 1000;
				// getYear is offset from 1900, but the difference is still in calendar years. An
				// older date in the same calendar year prints as month and day; otherwise the year
				// difference picks the text.
				int ofsetYear = date.getYear() - mydate.getYear();
				if (senconds < 30) {
					s = "刚刚";
				} else if (senconds >= 30 && senconds < 60) {
					s = senconds + "秒前";
				} else if (senconds >= 60 && senconds < 3600) {
					s = senconds / 60 + "分钟前";
				} else if (senconds >= 3600 && senconds < 86400) {
					s = senconds / 3600 + "小时前";
				} else if (senconds >= 86400 && senconds < 172800) {
					s = "昨天";
				} else if (senconds >= 172800 && ofsetYear == 0) {
					SimpleDateFormat tempformater = new SimpleDateFormat("MM月dd日");
					s = tempformater.format(mydate);
				} else if (ofsetYear == 1) {
					s = "去年";
				} else if (ofsetYear == 2) {
					s = "前年";
				} else {
					s = "多年前";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * 时间字符串转换成 今天 08:06 / 昨天 08:06 / MM月dd日 08:06
	 */
	public static String calculateTimeWithStrTwo(String data) {
		String s ="很久前";
		if (!TextUtils.isEmpty(data)) {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mydate;
			Date tempdate = new Date();
			// Midnight today in local time. Any time today gives seconds of 0 or less, so it reads
			// as today. Anything from exactly 86400 seconds before midnight up to midnight reads
			// as yesterday. Anything earlier prints month and day.
			Date date = new Date(tempdate.getYear(), tempdate.getMonth(), tempdate.getDate());
			try {
				mydate = myFormatter.parse(data);
				long senconds = (date.getTime() - mydate.getTime()) / 1000;
				String formaterString;
				if (senconds <= 0) {
					formaterString ="今天 HH:mm";
				} else if (senconds >0&&senconds<=24*60*60) {
					formaterString ="昨天  HH:mm";
				}else {
					formaterString ="MM月dd日 HH:mm";
				}
				SimpleDateFormat tempformater = new SimpleDateFormat(formaterString);
				s = tempformater.format(mydate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Pads to at least two digits: 7 gives "07" and 123 stays "123".
	 */
	public static String LeftPad_Tow_Zero(int value) {
		DecimalFormat format = new DecimalFormat("00");
		return format.format(value);
	}
	
	public static String  getCurentTime(){
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return myFormatter.format(date);
	}
}
