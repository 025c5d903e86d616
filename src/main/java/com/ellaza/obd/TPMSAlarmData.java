/*
 * Holds one alarm's type, two float readings and a status array. The constructor is private, and
 * getData returns the stored array itself rather than a copy.
 */
package com.ellaza.obd;

public class TPMSAlarmData {
	int mType;
	private float attPa;
	private float attDegree;
	private int[] attStatus;
	private static final String TAG = "[TPMSAlarmData]";
	
	private TPMSAlarmData(int type, float pa, float degree, int[] status){
		mType = type;
		attPa = pa;
		attDegree = degree;
		attStatus = status;
		
	}
	
	public int getType(){
		return mType;
	}
	
	public float getPa(){
		return attPa;
	}
	
	public float getDegree(){
		return attDegree;
	}
	
	public int[] getData(){
		return attStatus;
	}
}
