/*
 * One step of a health check: a short name, a long name and a StepState code; CheckerResult holds
 * these in an array.
 */
package com.ellaza.obd;

public final class CheckerStepInfo {
	public String briefName;
	public String detailedName;
	/**
	 * Holds a StepState code. The named codes start at 1, so a state of 0 matches none of them.
	 */
	public int state;
	
	public class StepState {
		public static final int pending = 1; 
		public static final int running = 2; 
		public static final int ok = 3; 
		public static final int problematic = 4;
	}
	
	public CheckerStepInfo(String briefName, String detailedName, int state) {
		this.briefName = briefName;
		this.detailedName = detailedName;
		this.state = state;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CheckerStepInfo [briefName=");
		builder.append(briefName);
		builder.append(", detailedName=");
		builder.append(detailedName);
		builder.append(", state=");
		builder.append(state);
		builder.append("]");
		return builder.toString();
	}
}
