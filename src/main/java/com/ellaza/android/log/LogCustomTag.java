/*
 * Supplies a log tag whose name is chosen by the caller, for tags beyond the fixed enum.
 */
package com.ellaza.android.log;

/**
 * <b>Description:</b><br> 自定义的log标签类，方便扩展 （默认为custom）
 */
public class LogCustomTag implements LogTagInterface {

	private String tagName = "custom";

	public LogCustomTag(String tagName) {
		super();
		this.tagName = tagName;
	}

	@Override
	public String getTagName() {
		return tagName;
	}
	
}
