package com.ellaza.obd;

import android.content.Context;

/**
 * 蓝牙连接管理
 * 
 *
 */
public abstract class ConnectManager {
	
	/** TAG */
	private static final String TAG = "ConnectManager";
	private static boolean first = true;
	/**
	 * Codes passed as the event argument of Listener.onEvent.
	 */
	static class Event {
		public static final int scanStatred = 0;
		public static final int scanFinished = 1;
		public static final int scanFailed = 2;
		public static final int found = 3;
		public static final int connectStarted = 4;
		public static final int connectSucc = 5;
		public static final int connectFailed = 6;
		public static final int disconnected = 7;
	}
	
	/**
	 * Codes carried in ErrorInfo.errCode. none (0) means no error.
	 */
	static class Error {
		public static final int none = 0;
		public static final int noAdapter = 1;						// 蓝牙适配器不可用
		public static final int invalidDeviceAddress = 2;			// 无效设备地址
		public static final int remoteDeviceNotExist = 3;			// 远程设备不存在
		public static final int createConnectionFailed = 4;			// 建立连接失败
		public static final int adapterOff = 5;						// 蓝牙适配器未打开
		public static final int hasBeenDisconnected = 6;			// 已断开连接
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing ConnectManager instance.
	 */
	class ErrorInfo {
		public String msg = null;
		public int errCode = 0;
		public Object data = null;
		
		/**
		 * The arguments come in the order code, description, data, which differs from the order
		 * the fields are declared in.
		 */
		public ErrorInfo(int errCode, String errDesc, Object data) {
			this.msg = errDesc;
			this.errCode = errCode;
			this.data  = data;
		}
	}
	
	private static boolean useBleManager = true;

	/**
	 * @param useBleManager the useBleManager to set
	 */
	protected static void setUseBle(boolean useBleManager) {
		ConnectManager.useBleManager = useBleManager;
	}
	
	/**
	 * 获取连接管理实例
	 * 
	 * @return 连接管理实例
	 */
	public static ConnectManager getInstance() {
		// Always returns the SerialPortManager singleton.
		return SerialPortManager.getInstance();
	}

	/**
	 * 连接事件监听器
	 * 
	 *
	 */
	interface Listener {
		/**
		 * 事件回调方法
		 * 
		 * @param event
		 *            事件,{@link ConnectManager.Event}
		 * @param data
		 *            事件参数
		 * @param userData
		 *            应用层跟踪数据，在 setListener 方法中添加 
		 */
		void onEvent(int event, Object data, Object userData);
	}

	/**
	 * 初始化连接管理类
	 * 
	 * @param inCtx
	 *            上下文环境（Context）
	 * @param inList
	 *            事件监听器
	 * @param userData
	 *            应用层跟踪数据
	 */
	public abstract void init(Context inCtx, Listener inList, Object userData);

	/**
	 * Clean up.
	 */
	public abstract void cleanup();

	/**
	 * 连接目标设备
	 * 
	 * @param address
	 *            当连接方式为蓝牙连接时，address 为设备的 MAC 地址,
	 *            当连接方式为原生WiFi连接时，address 为服务器地址
	 */
	public abstract void connect(String address);

	/**
	 * 扫描，蓝牙设备相关 
	 * @return true, if successful
	 */
	public abstract boolean startLeScan();
	
	/**
	 * 扫描设备
	 * 
	 * @return true, if successful
	 */
	public boolean startScan() {
		// Scanning defaults to the LE scan. A subclass changes it by overriding startLeScan or
		// this method.
		return startLeScan();
	}

	/**
	 * 取消扫描 stop le scan.
	 */
	public abstract void stopLeScan();

	/**
	 * 断开已连接的设备
	 */
	public abstract void disconnect();

	/**
	 * 发送指令并等待接收返回数据, 解析指定信号值
	 * 
	 * @param content
	 *            发送的内容
	 * 					若以字母结尾则表示发送字母内容，且必须以‘/’结尾，如“ATDP/”
	 * 					若以数字结尾则表示发送十六进制数据，如“24 36 58”
	 * @param responseTime
	 *            响应时间
	 * 					以 MS 为单位，如为 0 则发送完立即返回且不接收返回数据
	 * @return 返回数据
	 */
	public abstract String sendAndReceive(String content, byte responseTime);
	
	/**
	 * 发送指令
	 * 
	 * @param content
	 *            发送内容
	 * @return true, if successful
	 */
	public abstract boolean sendData(String content);
	
	/**
	 * 发送数据.
	 *
	 * @param cmd the cmd
	 * @return true, if successful
	 */
	public abstract boolean sendData(byte[] cmd);
	
	
	/**
	 * 接收数据
	 * 
	 * @param responseTime
	 * 			响应时间 以 MS 为单位.
	 * @return 接收到的数据
	 */
	public abstract String recevieData(byte responseTime);
	
	/**
	 * Adapter is enabled.
	 * 
	 * @return true, if successful
	 */
	public abstract boolean adapterIsEnabled();
	
	/**
	 * Enable adapter.
	 * 
	 * @param enable
	 *            the enable
	 * @return true, if successful
	 */
	public abstract boolean enableAdapter(boolean enable);
}
