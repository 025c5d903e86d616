package com.ellaza.obd;

/**
 *
 *TPMS实时值
 */
public final class RealTimeDataTPMS {
	/**
	 * attPos starts at -1 until the constructor sets it. The comment lists 0 to 3 and 0xff as its
	 * values.
	 */
	public int attPos=-1;	 //0,1,2,3,  0xff
	public float attPa=0.0f; 
	public float attDegree=0.0f; 
	/**
	 * All eight status fields follow one rule: 0 means invalid and any value above 0 means valid.
	 */
	public int attStatus0=0; // 0无效 ,>0 有效
	public int attStatus1=0; // 0无效 ,>0 有效
	public int attStatus2=0; // 0无效 ,>0 有效
 	public int attStatus3=0; // 0无效 ,>0 有效
	public int attStatus4=0; // 0无效 ,>0 有效
	public int attStatus5=0; // 0无效 ,>0 有效
	public int attStatus6=0; // 0无效 ,>0 有效
	public int attStatus7=0; // 0无效 ,>0 有效

	/**
	 * Package-private, so only code in com.ellaza.obd can build instances. The arguments map to
	 * the fields in the order they are given.
	 */
	RealTimeDataTPMS(int DPos,float Pa,float Degree,int Status0,int Status1,int Status2,int Status3,int Status4,int Status5,int Status6,int Status7) {
		attPos	 =DPos;
		attPa	 =Pa;
		attDegree=Degree;
		attStatus0=Status0;
		attStatus1=Status1;
		attStatus2=Status2;
		attStatus3=Status3;
		attStatus4=Status4;
		attStatus5=Status5;
		attStatus6=Status6;
		attStatus7=Status7;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(" RealTimeData [attPos=");
		builder.append(attPos);
		builder.append(", attPa=");
		builder.append(attPa);
		builder.append(", attDegree=");
		builder.append(attDegree);
		builder.append(", attStatus0=");
		builder.append(attStatus0);
		builder.append(", attStatus1=");
		builder.append(attStatus1);
		builder.append(", attStatus2=");
		builder.append(attStatus2);
		builder.append(", attStatus3=");
		builder.append(attStatus3);
		builder.append(", attStatus4=");
		builder.append(attStatus4);
		builder.append(", attStatus5=");
		builder.append(attStatus5);
		builder.append(", attStatus6=");
		builder.append(attStatus6);
		builder.append(", attStatus7=");
		builder.append(attStatus7);
		builder.append("]");
		return builder.toString();
	}	
}
