/*
 * Carries one snapshot of trip and vehicle readings as public mutable fields, filled in all at
 * once by a single positional constructor. toString prints every field in declaration order.
 */
package com.ellaza.obd;

public final class RealTimeData {
	public boolean isSimulateData;
	public long  startTime;
	public long  tripTime; ///< the total time of a trip
	public int   tripLength; ///< the total length of a trip
	public int   totalMileage;  ///< total mileage of a vehicle
	public int   speed;
	public int   averageSpeed;
	public int   rpm;
	public float gasConsum;
	public float gasConsumInLPerHour;
	public float averageGasConsum;
	public float driveCost;
	/**
	 * Declared here, but supplied near the end of the constructor as its 24th parameter, just
	 * before voltage.
	 */
	public int   engineCoolantTemperature;
	public float voltage;
	/**
	 * A single String; any splitting into separate codes happens elsewhere.
	 */
	public String faultCodes;
	public float totalGasConsum;
	public int   timeOfSpeed1;
	public int   timeOfSpeed2;
	public int   timeOfSpeed3;
	public int   timeOfSpeed4;
	public int   timeOfIdelSpeed;
	public int   countOfQuickAcceleration;
	public int   countOfHardBraking;
	public int   countOfIdleSpeed;
	public int   countOfBadDriving;
	public float maf;  ///< mass air flow, AKA 'MAF'
	public int   throttlePosition;
	public int   intakeAirTemperature;

	/**
	 * Package-private, and it takes 28 positional values whose order differs from the field order.
	 * faultCodes is the 13th parameter, and timeOfIdelSpeed comes 22nd, after countOfIdleSpeed.
	 * Any caller must match this exact order, or neighbouring values of the same type land in the
	 * wrong field without a compile error.
	 */
	RealTimeData(boolean isSimulateData, long startTime, long tripTime, int tripLength,
			int totalMileage, int speed, int averageSpeed, int rpm, float gasConsum,
			float gasConsumInLPerHour, float averageGasConsum, float driveCost,
			String faultCodes, float totalGasConsum,int timeOfSpeed1, int timeOfSpeed2, int timeOfSpeed3,
			int timeOfSpeed4, int countOfQuickAcceleration, int countOfHardBraking,
			int countOfIdleSpeed, int timeOfIdelSpeed, int countOfBadDriving,
			int engineCoolantTemperature, float voltage, float maf,
			int throttlePosition, int intakeAirTemperature) {
		this.isSimulateData            = isSimulateData;
		this.startTime                 = startTime;
		this.tripTime                  = tripTime;
		this.tripLength                = tripLength;
		this.totalMileage              = totalMileage;
		this.speed                     = speed;
		this.averageSpeed              = averageSpeed;
		this.rpm                       = rpm;
		this.gasConsum                 = gasConsum;
		this.gasConsumInLPerHour       = gasConsumInLPerHour;
		this.averageGasConsum          = averageGasConsum;
		this.driveCost                 = driveCost;
		this.faultCodes                = faultCodes;
		this.totalGasConsum            = totalGasConsum;
		this.timeOfSpeed1              = timeOfSpeed1;
		this.timeOfSpeed2              = timeOfSpeed2;
		this.timeOfSpeed3              = timeOfSpeed3;
		this.timeOfSpeed4              = timeOfSpeed4;
		this.countOfQuickAcceleration  = countOfQuickAcceleration;
		this.countOfHardBraking        = countOfHardBraking;
		this.countOfIdleSpeed          = countOfIdleSpeed;
		// timeOfIdelSpeed and countOfIdleSpeed are both ints, so swapping them at a call site
		// compiles cleanly and only shows up as wrong values.
		this.timeOfIdelSpeed           = timeOfIdelSpeed;
		this.countOfBadDriving         = countOfBadDriving;
		this.engineCoolantTemperature  = engineCoolantTemperature;
		this.voltage                   = voltage;
		this.maf                       = maf;
		this.throttlePosition          = throttlePosition;
		this.intakeAirTemperature      = intakeAirTemperature;
	}

	/**
	 * Follows declaration order rather than constructor order, so timeOfIdelSpeed is printed right
	 * after timeOfSpeed4, and engineCoolantTemperature comes after countOfBadDriving.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("RealTimeData [isSimulateData=");
		builder.append(isSimulateData);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", tripTime=");
		builder.append(tripTime);
		builder.append(", tripLength=");
		builder.append(tripLength);
		builder.append(", totalMileage=");
		builder.append(totalMileage);
		builder.append(", speed=");
		builder.append(speed);
		builder.append(", averageSpeed=");
		builder.append(averageSpeed);
		builder.append(", rpm=");
		builder.append(rpm);
		builder.append(", gasConsum=");
		builder.append(gasConsum);
		builder.append(", gasConsumInLPerHour=");
		builder.append(gasConsumInLPerHour);
		builder.append(", averageGasConsum=");
		builder.append(averageGasConsum);
		builder.append(", driveCost=");
		builder.append(driveCost);
		builder.append(", faultCodes=");
		builder.append(faultCodes);
		builder.append(", totalGasConsum=");
		builder.append(totalGasConsum);
		builder.append(", timeOfSpeed1=");
		builder.append(timeOfSpeed1);
		builder.append(", timeOfSpeed2=");
		builder.append(timeOfSpeed2);
		builder.append(", timeOfSpeed3=");
		builder.append(timeOfSpeed3);
		builder.append(", timeOfSpeed4=");
		builder.append(timeOfSpeed4);
		builder.append(", timeOfIdelSpeed=");
		builder.append(timeOfIdelSpeed);
		builder.append(", countOfQuickAcceleration=");
		builder.append(countOfQuickAcceleration);
		builder.append(", countOfHardBraking=");
		builder.append(countOfHardBraking);
		builder.append(", countOfIdleSpeed=");
		builder.append(countOfIdleSpeed);
		builder.append(", countOfBadDriving=");
		builder.append(countOfBadDriving);
		builder.append(", engineCoolantTemperature=");
		builder.append(engineCoolantTemperature);
		builder.append(", voltage=");
		builder.append(voltage);
		builder.append(", maf=");
		builder.append(maf);
		builder.append(", throttlePosition=");
		builder.append(throttlePosition);
		builder.append(", intakeAirTemperature=");
		builder.append(intakeAirTemperature);
		builder.append("]");
		return builder.toString();
	}
}
