/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the parameters the engine environment is started with.
 */
package com.ellaza.mapdal;

public class NativeEnvParams {
	public final String appPath;
	public final String appName;
	public final int dpi;
	public final Integer packetLoc;
	public final String key;
	public final String channel;

	public NativeEnvParams(String appPath, String appName, int dpi, Integer packetLoc, String key,
			String channel) {
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.packetLoc = packetLoc;
		this.key = key;
		this.channel = channel;
	}
}
