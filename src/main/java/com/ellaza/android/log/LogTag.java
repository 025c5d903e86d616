package com.ellaza.android.log;

/**
 * <b>Description:</b><br> Log整体分类：Log日志的类型枚举，
 * 用来指定日志是哪一类，在开发时能较快定位到指定的地方。
 * 如果需添加新标签，直接在下面的枚举中添加就就可以了。
 */
public enum LogTag implements LogTagInterface {
    /** 临时标签，一般用来做调试 */
    TEMP,                   // 0 temp
    /** OTA相关 */
    OTA,                    // 1 ota
    /** 全局 相关 */
    GLOBAL,                 // 2 global
    /** 架构 相关 */
    FRAMEWORK,              // 3 framework
    /** ui 相关 */
    UI,                     // 4 ui
    /** 导航->个人中心 (收藏 足迹 切换账号) */
    USER_CENTER,            // 5 usercenter
    /** 网络相关 */
    HTTP_NET,               // 6 httpnet
    /** 脚本相关 */
    SCRIPT,                 // 7 script
    /** 在线语音相关 */
	ANALYSIS,               // 8 analysis
	/** 蓝牙连接obd相关 */
	CONNECT,                // 9 connect
	/** 用户启动相关 */
	LAUNCH;                 // 10 launch
	// The trailing numbers follow declaration order, as ordinal() does, so add new tags at the
	// end.


    /**
     * 获取log标签名
     */
    @Override
    public String getTagName() {
        // Uses the constant's declared name, so renaming a constant changes the tag text in logs.
        return name();
    }
}
