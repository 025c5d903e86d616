/*
 * Pairs an area ID with its name as public mutable fields; toString prints both.
 */
package com.ellaza.obd;

public final class OilArea {
	public int    areaId;
	public String name;

	public OilArea(int areaId, String name) {
		this.areaId = areaId;
		this.name   = name;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("OilArea [areaId=");
		builder.append(areaId);
		builder.append(", name=");
		builder.append(name);
		builder.append("]");
		return builder.toString();
	}
}
