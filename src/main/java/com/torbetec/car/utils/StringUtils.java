package com.torbetec.car.utils;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The first length characters of str, or the whole of a shorter str, e.g. ("2015-06", 4) gives "2015". */
	public static String prefix(String str, int length) {
		return str.length() < length ? str : str.substring(0, length);
	}
}
