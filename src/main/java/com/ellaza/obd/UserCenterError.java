/*
 * Value object describing a failed UserCenter request. errorType says where the failure came from
 * (the Type constants), and errorCode is read against that source, using the SdkError constants
 * when the type is sdk; additionalMessage and additionalData carry extra detail, and jsonParseSucc
 * shows whether a server reply was parsed as JSON. The only constructor is private, so no other
 * Java class can create instances with new.
 */
package com.ellaza.obd;

/**
 * 用户中心错误。
 *
 */
public class UserCenterError {

	/**
	 * Values stored in errorType.
	 */
	public class Type {
		public final static int none = 0;
		/** 来自SDK */
		public final static int sdk = 1;
		/** 来自服务器 */
		public final static int server = 2;
		/**
		 * Prints a fixed text, whatever the constants hold.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Type []");
			return builder.toString();
		}
	}

	/**
	 * Codes for errorCode when errorType is sdk; values 2, 3, 6 and 7 are not defined here.
	 */
	public class SdkError {
		public final static int none = 0;
		/** 服务器未返回结果 */
		public final static int noResponse = 1;
		/** SQL错误 */
		public final static int sqlError = 4;
		/** 操作已取消 */
		public final static int cancel = 5;
		/** 未知错误 */
		public final static int unknown = 8;
		/** 设备登陆失败 */
		public final static int deviceLoginFailed = 9;
		/** 参数错误 */
		public final static int parameterError = 10;
	}

	/** 错误种类 {@link Type} */
	public int errorType;
	/** 错误代码 */
	public int errorCode;
	/** 附加信息 */
	public String additionalMessage;
	/** 附加数据 */
	public Object additionalData;

	/** 服务器返回结果是JSON格式并且已解析 */
	public boolean jsonParseSucc;

	/**
	 * Private, so instances are only built by code that can reach private members.
	 */
	private UserCenterError(int type, int code, String message, Object data, boolean jsonParseSucc) {
		errorType = type;
		errorCode = code;
		additionalMessage = message;
		additionalData = data;
		this.jsonParseSucc = jsonParseSucc;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserCenterError [errorType=");
		builder.append(errorType);
		builder.append(", errorCode=");
		builder.append(errorCode);
		builder.append(", additionalMessage=");
		builder.append(additionalMessage);
		builder.append(", additionalData=");
		builder.append(additionalData);
		builder.append(", jsonParseSucc=");
		builder.append(jsonParseSucc);
		builder.append("]");
		return builder.toString();
	}
}
