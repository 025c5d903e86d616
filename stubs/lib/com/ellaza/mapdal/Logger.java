/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the engine's logger, written over android.util.Log.
 */
package com.ellaza.mapdal;

import android.util.Log;

public class Logger {
	private static int sLevel = 0;

	public static void setLevel(int level) {
		sLevel = level;
	}

	public static void setPackage(int pkg) {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
