/*
 * Holds six int status values for lights, doors, windows, trunk, lock and sunroof; their meaning
 * is not defined here.
 */
package com.ellaza.obd;

public class CarStatusData {

	public int lights = 0;
	public int doors = 0;
	public int windows = 0;
	public int trunk = 0;
	public int lock = 0;
	public int sunroof = 0;	
	
	public CarStatusData(int lights, int doors, int windows, int trunk, int lock, int sunroof) {
		this.lights = lights;
		this.doors = doors;
		this.windows = windows;
		this.trunk = trunk;
		this.lock = lock;
		this.sunroof = sunroof;
	}
	
	/**
	 * Leaves every field at its initializer value of 0.
	 */
	public CarStatusData() {
		
	}
	
    @Override
    public String toString() {
        // Entries are joined with no separator, e.g. lights 1 and the rest 0 gives
        // CarStatusData{[lights]=1[doors]=0[windows]=0[trunk]=0[lock]=0[sunroof]=0}.
        return "CarStatusData{" +
                "[lights]=" + lights +
                "[doors]=" + doors +
                "[windows]=" + windows +
                "[trunk]=" + trunk +
                "[lock]=" + lock +
                "[sunroof]=" + sunroof +
                '}';
    }
}
