/*
 * Pairs a VIN string with a version string as public mutable fields; toString prints both.
 */
package com.ellaza.obd;

public final class OtaSpecial {
	public String vin;
	public String version;

	public OtaSpecial(String vin, String version) {
		this.vin     = vin;
		this.version = version;
	}

	/**
	 * Package-private; sets both fields to empty strings so that they start non-null.
	 */
	OtaSpecial() {
		this.vin     = "";
		this.version = "";
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("OtaSpecial [vin=");
		builder.append(vin);
		builder.append(", version=");
		builder.append(version);
		builder.append("]");
		return builder.toString();
	}
}
