/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the engine's speech, which only logs the text here.
 */
package com.ellaza.mapdal;

public class NaviCoreUtil {
	public static void speak(String text) {
		Logger.i("NaviCoreUtil", "speak: " + text);
	}
}
