package com.ellaza.obd;

public class MyByte {
	public static String toHexString(byte data, boolean leadingPrefix) {
		// Example: 15 gives "0xf" and -1 gives "0xff"; there is no zero padding.
		return String.format("%#x", data);
	}

	/**
	 * Return a HEX string of byte data, with prefix "0x"
	 * @param data the given byte data
	 * @return a HEX string
	 */
	public static String toHexString(byte data) {
		return toHexString(data, true);
	}
}
