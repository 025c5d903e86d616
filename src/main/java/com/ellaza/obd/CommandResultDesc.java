/*
 * Outcome of one device command: its index, the raw reply text and the device response type. Only
 * code in this package can construct one.
 */
package com.ellaza.obd;

/**
 * 设备指令执行结果描述
 */
public class CommandResultDesc {

	/**
	 * 指令标识
	 */
	public int index = 0;
	
	/**
	 * 原始信息
	 */
	public String result = null;
	
	/**
	 * 设备应答类型
	 */
	public int responseType = 0;
	
	/**
	 * The arguments replace the declared defaults of 0 and null.
	 */
	CommandResultDesc(int index, String result, int responseType) {
		this.index = index;
		this.result = result;
		this.responseType = responseType;
	}

	/**
	 * A null result is printed as "null" by StringBuilder.append.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CommandResultDesc [index=");
		builder.append(index);
		builder.append(", result=");
		builder.append(result);
		builder.append(", responseType=");
		builder.append(responseType);
		builder.append("]");
		return builder.toString();
	}
}
