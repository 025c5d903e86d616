package com.ellaza.obd;

/**
 * Wrapper of NMEA data stream parser
 *
 */
final class NmeaParser {
	/**
	 * Singleton holder
	 */
	private static final class SingleHolder {
		/**
		 * The holder class is initialized on the first getInstance call, which creates the single
		 * instance lazily under JVM class-init locking.
		 */
		public static final NmeaParser instance = new NmeaParser();
	}

	/**
	 * NMEA parsing result
	 */
	static final class RuntimeInfo {
		int protocolType;  ///< protocol type of the retrieving
		long engineRunningTime;
		int throttlePosition;
		int speed;
		int rpm;
		int engineLoad;
		float gasConsum;
		float gasConsumInLPerHour;
		float averageGasConsum;
		int fuelLevelInput;
		int engineCoolantTemperature;
		float voltage;
	}

	private RuntimeInfo mRuntimeInfo = null;

	public static NmeaParser getInstance() {
		return SingleHolder.instance;
	}

	private NmeaParser() {
		mRuntimeInfo = new RuntimeInfo();
	}

	/**
	 * Parse the NMEA data stream. Not implemented.
	 * @param nmea the NMEA data stream
	 * @return always false
	 */
	public boolean parse(String nmea) {
		return false;
	}

	/**
	 * Get the runtime information
	 * @return the runtime information
	 */
	public RuntimeInfo getInfo() {
		// Returns the same object on every call, so all callers share its fields.
		return mRuntimeInfo;
	}
}
