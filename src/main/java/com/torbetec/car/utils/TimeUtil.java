package com.torbetec.car.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/** Age of a "yyyy-MM-dd HH:mm:ss" time as 刚刚 / N分钟前 / N小时前 / N天前, or its date; html wraps it in a font tag. */
	public static String getTimeSpan(String time, boolean html) {
		if (time == null) {
			return "";
		}
		String span;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				span = "刚刚";
			} else if (minutes < 60) {
				span = minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				span = minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				span = minutes / (24 * 60) + "天前";
			} else {
				span = time.substring(0, 10);
			}
		} catch (ParseException e) {
			span = time;
		}
		return html ? "<font color=\"#D95555\">" + span + "</font>" : span;
	}
}
