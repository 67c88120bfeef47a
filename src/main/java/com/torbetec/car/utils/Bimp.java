/*
 * Static, process-wide shared state: an int max and a list of strings named drr.
 */
package com.torbetec.car.utils;

import java.util.ArrayList;
import java.util.List;

public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
}
