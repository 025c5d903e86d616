package com.ellaza.android.log;

/**
 * <b>Description:</b><br> Log标签的接口
 */
public interface LogTagInterface {
	/**
	 * 获取log标签名
	 */
	public String getTagName();
}
