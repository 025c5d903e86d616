package com.ellaza.obd;

import android.os.Environment;

/**
 * 配置
 *
 */
public final class Config {

	/** DEBUG */
	public static final boolean DEBUG = true;

	/** 是否自动上传数据 */
	public static final boolean AUTO_UPLOAD = true;
	
	/** 应用切换到后台时，是否继续使用高速上传 */
	public static final boolean UPLOAD_BACKGROUND = true;
	
	/** 库名称 */
	public static final String LIBRARY = "obd";
	
	/** 是否在调试目录使用数据库 */
	public static final boolean DB_DEBUG_PATH = false;
	
	/** 应用的默认路径 */
	public static final String DEFAULT_APP_PATH = 
			Environment.getExternalStorageDirectory().getPath() + "/mapbar/obd";

	/** 是否发广播通知应用层 */
	public static final boolean NEED_BROADCAST = true;
	
	/** 是否使用内部服务器 */
	public static final boolean USE_INTERNAL_HOST = false;
	
	/** 是否是国际版 */
	public static final boolean IS_I18N_VERSION = false;
	
	/** 是否使用 JAVA 层模拟设备*/
	public static final boolean USE_JAVA_DEVICE = false;
	
	/** 是否自动搜索协议 */
	public static final boolean AUTO_SELECT_PROTOCOL = false;
	
	/** 兼容服务名 */
	public static final String COMAPCT_SERVICE_CHANNEL_NAME = "ObdCompactService";

}
