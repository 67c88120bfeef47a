package com.torbetec.car.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
	/** Turns the date picker's "yyyy-M-d" text (SimpleDateTimeDialog) into the given pattern; other text comes back as is. */
	public static String formatDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat(
					"yyyy-M-d", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
