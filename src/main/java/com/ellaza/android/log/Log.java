/*
 * Thin wrappers over android.util.Log. The LogTagInterface overloads take the tag from getTagName,
 * and the String overloads pass the tag straight through.
 */
package com.ellaza.android.log;

/**
 * <b>Description:</b><br> 带标签分类的Log，按标签名写入android.util.Log
 */
public class Log {

	/**
	 * 该标签在给定级别是否输出
	 */
	public static boolean isLoggable(LogTagInterface tag, int level) {
		return android.util.Log.isLoggable(tag.getTagName(), level);
	}

	public static void d(LogTagInterface tag, String msg) {
		android.util.Log.d(tag.getTagName(), msg);
	}

	/**
	 * 带调用栈位置的debug输出
	 */
	public static void ds(LogTagInterface tag, String msg) {
		// Index 1 of a new Throwable's stack is the method that called ds. Its name, file and line
		// prefix the message with no space before it, e.g. run(Foo.java:42)msg.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		android.util.Log.d(tag.getTagName(), caller.getMethodName() + "(" + caller.getFileName() + ":"
				+ caller.getLineNumber() + ")" + msg);
	}

	public static void e(LogTagInterface tag, String msg) {
		android.util.Log.e(tag.getTagName(), msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
