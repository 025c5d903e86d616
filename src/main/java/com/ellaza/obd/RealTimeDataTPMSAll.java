/*
 * Copies references to the first Num TPMS readings into a new array; a null input leaves nNum 0
 * and m_tpmsData null.
 */
package com.ellaza.obd;

public final class RealTimeDataTPMSAll {
	public int nNum=0; //TPMS个数
	public RealTimeDataTPMS[] m_tpmsData;

	RealTimeDataTPMSAll(int Num,RealTimeDataTPMS[] tpms) {
		if (tpms != null)
		{
			nNum=Num;
			m_tpmsData=new RealTimeDataTPMS[nNum];
			for(int i=0; i<nNum; ++i){
				m_tpmsData[i] = tpms[i];
			}
		}
	}
}
