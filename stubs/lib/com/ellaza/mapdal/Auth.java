/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the engine's licence check. No licence server can be reached, so it always refuses.
 */
package com.ellaza.mapdal;

public class Auth {
	/** Result of a refused licence check */
	public static final int REFUSED = -1;

	private static final Auth sInstance = new Auth();

	public static Auth getInstance() {
		return sInstance;
	}

	public int init(String product, String key) {
		Logger.w("Auth", "licence check for " + product + " refused");
		return REFUSED;
	}
}
