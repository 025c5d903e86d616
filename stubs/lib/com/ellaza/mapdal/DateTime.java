/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the engine's date and time value. month is 1-based; all zero means no date.
 */
package com.ellaza.mapdal;

public class DateTime {
	public short hours;
	public short minutes;
	public short seconds;
	public short year;
	public short month;
	public short day;

	public DateTime(short hours, short minutes, short seconds, short year, short month, short day) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public boolean isValid() {
		return year > 0 && month >= 1 && month <= 12 && day >= 1 && day <= 31 && hours >= 0
				&& hours < 24 && minutes >= 0 && minutes < 60 && seconds >= 0 && seconds < 60;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes,
				seconds);
	}
}
