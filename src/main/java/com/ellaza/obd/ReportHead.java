package com.ellaza.obd;

/**
 * 诊断报告头信息
 */
public final class ReportHead {
	/**
	 * All four values are set only in the constructor and are then only read through getters.
	 */
	private long reportId;	
	private String carInfo;					
	private int faultCodeCount;		
	private int score;				
	
	/**
	 * @param reportId 报告id
	 * @param carInfo 车型
	 * @param faultCodeCount 故障码总数
	 * @param score 得分
	 */
	public ReportHead(long reportId, String carInfo, int faultCodeCount, int score){
		this.reportId = reportId;
		this.carInfo = carInfo;
		this.faultCodeCount = faultCodeCount;
		this.score = score;
	}

	public long getReportId() {
		return reportId;
	}

	public String getCarInfo() {
		return carInfo;
	}

	public int getFaultCodeCount() {
		return faultCodeCount;
	}

	public int getScore() {
		return score;
	}

}
