/*
 * Pairs a type ID with a name and a price in cents, all as public mutable fields; toString prints
 * all three.
 */
package com.ellaza.obd;

public final class OilType {
	public int    typeId;
	public String name;
	public int    priceInCent;

	public OilType(int typeId, String name, int priceInCent) {
		this.typeId      = typeId;
		this.name        = name;
		this.priceInCent = priceInCent;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("OilType [typeId=");
		builder.append(typeId);
		builder.append(", name=");
		builder.append(name);
		builder.append(", priceInCent=");
		builder.append(priceInCent);
		builder.append("]");
		return builder.toString();
	}
}
