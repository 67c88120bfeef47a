/*
 * Holds one shared AsyncImageLoader so all callers share its cache.
 */
package com.torbetec.car.utils;

public class NetUtil {
	public static AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); 
	
}
