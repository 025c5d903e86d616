package com.ellaza.obd;

/**
 * 维修保养提醒查询结果类<br>
 * 此类表示查询该车具体维修保养项目时的一系列有关结果
 * <blockquote>
 * @see MaintenanceState
 */
public final class MaintenanceResult {
	/**
	 * 成功
	 */
	public static final int ok = 0;
	
	/**
	 * 指定车的世代不存在
	 */
	public static final int carGenerationNotSpecified = 1;    	
	
	/**
	 * 未找到适用方案
	 */
	public static final int noSchemeFound = 2;    	
	
	/**
	 * 车信息不足
	 */
	public static final int outOfData = 3;    	
	
	/**
	 * 未登录
	 */
	public static final int notLoggedIn= 4;
	
	/**
	 * 网络请求失败，被取消
	 */
	public static final int networkRequestCancelled = 5;      	
	
	/**
	 * 网络请求失败，错误原因未知
	 */
	public static final int networkRequestFailed = 6;    	

	/**
	 * 网络请求失败，内容为空
	 */
	public static final int networkResponseEmpty = 7;	
	
	/**
	 * 网络请求失败，内容错误
	 */
	public static final int networkResponseError = 8;
	
	/**
	 * SDK未初始化
	 */
	public static final int sdkIsUninitialized = 9;
	
	/*
	 * 维护查询时若发现除了传给 MaintenanceParameters 中有 -1 或没有传入以外
	 * 还有一些必要参数有误，则通过以下两个 result 进行返回
	 * 所有参数有效时，则总是返回 ok
	 */
	
	/**
	 * 未完全指定参数，维护计划无法计算
	 */
	public static final int parameterIncomplete = 10;
	
	/**
	 * 维护计划中指定的参数有误，无法计算
	 */
	public static final int parameterError = 11;	
}
