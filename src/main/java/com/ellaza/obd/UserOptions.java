/*
 * Holds the alarm thresholds a user sets for temperature, speed, tired-driving time, voltage range
 * and instant fuel consumption, as public fields that callers read and write directly.
 */
package com.ellaza.obd;

public final class UserOptions {
    
    public final static int DEFAULT_VALUE = -1;
    
    public int alarmTemperature;
    public int alarmSpeed;
    public int alarmTiredDrivingTime;
    public Range alarmVoltageRange;
    public float alarmInstantGasConsume;
    
    public UserOptions(int alarmTemperature, int alarmSpeed,
            int alarmTiredDrivingTime, Range alarmVoltageRange,
            float alarmInstantGasConsume) {
        // Unpacks the range and hands its bounds to the package-private constructor. That means
        // alarmVoltageRange must not be null, and the object keeps a newly built Range rather than
        // the caller's instance.
        this(alarmTemperature, alarmSpeed, alarmTiredDrivingTime,
                alarmVoltageRange.lower, alarmVoltageRange.upper,
                alarmInstantGasConsume);
    }
    
    UserOptions(int alarmTemperature, int alarmSpeed,
            int alarmTiredDrivingTime, int lowerVoltage, int upperVoltage,
            float alarmInstantGasConsume) {
        this.alarmTemperature = alarmTemperature;
        this.alarmSpeed = alarmSpeed;
        this.alarmTiredDrivingTime = alarmTiredDrivingTime;
        // A fresh Range is built from the two bounds, with no check that lower is at most upper.
        this.alarmVoltageRange = new Range(lowerVoltage, upperVoltage);
        this.alarmInstantGasConsume = alarmInstantGasConsume;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserOptions [alarmTemperature=");
        builder.append(alarmTemperature);
        builder.append(", alarmSpeed=");
        builder.append(alarmSpeed);
        builder.append(", alarmTiredDrivingTime=");
        builder.append(alarmTiredDrivingTime);
        builder.append(", alarmVoltageRange=");
        builder.append(alarmVoltageRange);
        builder.append(", alarmInstantGasConsume=");
        builder.append(alarmInstantGasConsume);
        builder.append("]");
        return builder.toString();
    }
}
