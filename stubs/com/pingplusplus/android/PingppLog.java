// Stand-in for Ping++'s com.pingplusplus.android.PingppLog: the debug switch.
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG = false;
}
