/*
 * Pairs a custom command string with its result description and its device response type, as a
 * value object that only this package constructs.
 */
package com.ellaza.obd;

public class CustomCommandResult {
	
	/**
	 * 自定义指令
	 */
	public String cmd = null;
	
	/**
	 * 指令执行结果描述(大小写区分，十六进制转码)
	 */
	public String resultDesc = null;
	
	/**
	 * 指令设备应答类型
	 */
	public int responseType = 0;

	/**
	 * The arguments replace the declared null and 0 defaults.
	 */
	CustomCommandResult(String cmd, String resultDesc, int responseType) {
		this.cmd = cmd;
		this.resultDesc = resultDesc;
		this.responseType = responseType;
	}

	/**
	 * For example, cmd "ATZ/" with null resultDesc prints "CustomCommandResult [cmd=ATZ/,
	 * resultDesc=null, responseType=0]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CustomCommandResult [cmd=");
		builder.append(cmd);
		builder.append(", resultDesc=");
		builder.append(resultDesc);
		builder.append(", responseType=");
		builder.append(responseType);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
