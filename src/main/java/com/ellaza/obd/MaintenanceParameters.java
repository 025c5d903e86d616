/*
 * Carries the four inputs a maintenance calculation needs: the car's total mileage, the mileage at
 * the last service, the purchase date and the last service date. The constructor copies them into
 * public, mutable fields with no checks, and toString renders them for logging.
 */
package com.ellaza.obd;

import com.ellaza.mapdal.DateTime;

/**
 * 维修保养参数类<br>
 * 此类表示计算维修保养时需要的必要参数
 * <blockquote>
 * @see MaintenanceState
 */
public final class MaintenanceParameters {
	/**
	 * 总里程
	 */
	public int totalMileage;

	/**
	 * 上次维修保养时的里程
	 */
	public int lastMaintenanceMileage;

	/**
	 * 购车日期
	 */
	public DateTime purchaseDate;

	/**
	 * 上次维修保养日期
	 */
	public DateTime lastMaintenanceDate;

	/**
	 * 构造函数
	 * 
	 * @param totalMileage
	 *            总里程数(km)
	 * @param lastMaintenanceMileage
	 *            上次维修保养时的里程
	 * @param purchaseDate
	 *            购车日期
	 * @param lastMaintenanceDate
	 *            上次维修保养日期
	 */
	public MaintenanceParameters(final int totalMileage,
	            final int lastMaintenanceMileage, final DateTime purchaseDate,
	            final DateTime lastMaintenanceDate) {
		super();
		
		this.totalMileage = totalMileage;
		
		this.lastMaintenanceMileage = lastMaintenanceMileage;
		// The dates are kept by reference, not copied, and null is accepted; toString then prints
		// "null" for that field.
		this.purchaseDate = purchaseDate;
		this.lastMaintenanceDate = lastMaintenanceDate;		
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MaintenanceParameters [totalMileage=");
		builder.append(totalMileage);
		builder.append(", lastMaintenanceMileage=");
		builder.append(lastMaintenanceMileage);
		builder.append(", purchaseDate=");
		builder.append(purchaseDate);
		builder.append(", lastMaintenanceDate=");
		builder.append(lastMaintenanceDate);
		builder.append("]");
		
		return builder.toString();		
	}
}
