/*
 * Holds one month's totals as public mutable fields: cost, gas consumption, miles and two int
 * arrays. toString prints all of them on a single line.
 */
package com.ellaza.obd;

import java.util.Arrays;

public final class MonthlyReport {
	public int     year;
	public int     month;
	public float   totalDriveCost;
	public float   totalGasConsumption;
	public int     totalMiles;
	public int[]   errorStatus;
	public int[]   starterOfTrip;

	/**
	 * The arrays are stored by reference, so later changes the caller makes to them show up here.
	 */
	public MonthlyReport(int year, int month, float totalDriveCost, float totalGasConsumption,
			int totalMiles, int[] errorStatus, int[] starterOfTrip) {
		this.year                = year;
		this.month               = month;
		this.totalDriveCost      = totalDriveCost;
		this.totalGasConsumption = totalGasConsumption;
		this.totalMiles          = totalMiles;
		this.errorStatus         = errorStatus;
		this.starterOfTrip       = starterOfTrip;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MonthlyReport [year=");
		builder.append(year);
		builder.append(", month=");
		builder.append(month);
		builder.append(", totalDriveCost=");
		builder.append(totalDriveCost);
		builder.append(", totalGasConsumption=");
		builder.append(totalGasConsumption);
		builder.append(", totalMiles=");
		builder.append(totalMiles);
		builder.append(", errorStatus=");
		// Arrays.toString prints "null" for a null array rather than throwing.
		builder.append(Arrays.toString(errorStatus));
		builder.append(", starterOfTrip=");
		builder.append(Arrays.toString(starterOfTrip));
		builder.append("]");
		return builder.toString();
	}
}
