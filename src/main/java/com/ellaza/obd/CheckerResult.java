/*
 * Snapshot of one health-check state returned by Checker: a running flag, a score, a HealthLevel
 * code, a defeat percentage, step and message arrays, and a timestamp. The constructor is
 * package-private, so outside code only reads results. The arrays are stored as passed, not
 * copied.
 */
package com.ellaza.obd;

import java.util.Arrays;

public final class CheckerResult {
	public boolean running;
	public int healthScore;
	/**
	 * Holds a Checker.HealthLevel code.
	 */
	public int healthLevel;
	public int defeatPercentage;
	public CheckerStepInfo[] steps;
	public CheckerMessage[] messages;
	public long timeStamp;
	
	/**
	 * Checker's uninitialised fallback passes empty arrays here, never null.
	 */
	CheckerResult(boolean running, int healthScore,
			int healthLevel, int defeatPercentage, CheckerStepInfo[] steps,
			CheckerMessage[] messages, long timeStamp) {
		this.running = running;
		this.healthScore = healthScore;
		this.healthLevel = healthLevel;
		this.defeatPercentage = defeatPercentage;
		this.steps = steps;
		this.messages = messages;
		this.timeStamp = timeStamp;
	}

	/**
	 * Arrays.toString prints each element through its own toString, giving for example
	 * "steps=[CheckerStepInfo [...]]", and prints "null" for a null array.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CheckerResult [running=");
		builder.append(running);
		builder.append(", healthScore=");
		builder.append(healthScore);
		builder.append(", healthLevel=");
		builder.append(healthLevel);
		builder.append(", defeatPercentage=");
		builder.append(defeatPercentage);
		builder.append(", steps=");
		builder.append(Arrays.toString(steps));
		builder.append(", messages=");
		builder.append(Arrays.toString(messages));
		builder.append(", timeStamp=");
		builder.append(timeStamp);
		builder.append("]");
		return builder.toString();
	}
}
