package com.ellaza.obd;

import static android.util.Log.VERBOSE;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.android.log.Log;
import com.ellaza.android.log.LogTag;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.NaviCoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk的基础Manager 封装 HTTP请求、引擎授权、Listener等公共部分
 */

public final class Manager {
	/**
	 * 事件类型
	 */
	public class Event {
		/**
		 * These values arrive as eventID in Listener.onEvent. They are not contiguous (there is no
		 * 6, 14–21 or 38, and the car-status pair sits at 300 and 301), so match them by name, not
		 * by range.
		 */
		public static final int obdConnecting = 1; // obd正在连接
		public static final int obdConnectSucc = 2; // 连接obd成功
		public static final int obdConnectFailed = 3; // 连接obd失败
		public static final int dataCollectSucc = 4; // 数据采集成功
		public static final int dataCollectFailed = 5; // 数据采集失败
		public static final int dataUpdate = 7; // 更新数据
		public static final int tripStart = 8; // 行程开始
		public static final int tripEnd = 9; // 行程结束
		public static final int disconnectTimeout = 10; // 断开连接超时
		public static final int disconnectManually = 11; // 手动断开连接
		public static final int alarm = 12; // 报警(超速、疲劳、水温超频、电压超范围、瞬时耗油超标)
		public static final int deviceInfoReceived = 13; // 读取设备信息成功
		public static final int queryCarSucc = 22; // 查询用户绑定的车辆成功
		public static final int queryCarFailed = 23; // 查询用户绑定的车辆失败
		public static final int carInfoWriteDatabaseSucc = 24; // 写车辆信息到数据库成功
		public static final int carInfoWriteDatabaseFailed = 25; // 写车辆信息到数据库失败
		public static final int carInfoUploadSucc = 26; // 上传车辆信息成功
		public static final int carInfoUploadFailed = 27; // 上传车辆信息失败
		public static final int registerSucc = 28; // 用户注册成功
		public static final int registerFailed = 29; // 用户注册失败
		public static final int getActivateCodeSucc = 30; // 获取激活码成功
		public static final int getActivateCodeFailed = 31; // 获取激活码失败
		public static final int activateSucc = 32; // 用户激活成功
		public static final int activateFailed = 33; // 用户激活失败
		public static final int loginSucc = 34; // 登录成功
		public static final int loginFailed = 35; // 登录失败
		public static final int logoutSucc = 36; // 注销成功
		public static final int logoutFailed = 37; // 注销失败
		public static final int retrievePasswordSucc = 39; // 找回密码成功
		public static final int retrievePasswordFailed = 40; // 找回密码失败
		public static final int modifyPasswordSucc = 41; // 修改密码成功
		public static final int modifyPasswordFailed = 42; // 修改密码失败
		public static final int setUserInfoSucc = 43; // 设置用户信息成功
		public static final int setUserInfoFailed = 44; // 设置用户信息失败
		public static final int getUserInfoSucc = 45; // 获取用户信息成功
		public static final int getUserInfoFailed = 46; // 获取用户信息失败
		public static final int setPhotoSucc = 47; // 设置头像成功
		public static final int setPhotoFailed = 48; // 设置头像失败
		public static final int getPhotoSucc = 49; // 获取头像成功
		public static final int getPhotoFailed = 50; // 获取头像失败
		public static final int scanDeviceFinished = 51; // 扫描设备完成
		public static final int scanDeviceFailed = 52; // 扫描设备失败
		public static final int oilPriceRefreshSucc = 53; // 油价刷新成功
		public static final int oilPriceRefreshFailed = 54; // 油价刷新失败
		public static final int oilPriceOutOfDate = 55; // 本地的油价设置过期
		public static final int areaOilPricesRefreshSuccButNoChange = 56; // 地区油价刷新成功 -- 无油价变化
		public static final int areaOilPricesRefreshSuccAndChanged = 57; // 地区油价刷新成功 -- 有油价变化
		public static final int areaOilPricesRefreshFailed = 58; // 地区油价刷新失败
		public static final int clearDTCSucc = 59; // 清除故障码成功
		public static final int clearDTCFailed = 60; // 清除故障码失败
		public static final int reconnectingCountdownStarted = 61; // 开始重新连接倒计时
		public static final int reconnectingTimeout = 62; // 重新连接超时
		public static final int reconnectingCancelled = 63; // 取消正在进行的自动尝试连接过程
		public static final int tripEndManually = 64; // 用户手动结束行程
		public static final int tripEndActually = 65; // 行程结束
		public static final int tripRestored = 66; // 行程恢复
		public static final int disconnectInfoIncomplete = 67; // 断开连接时，行程信息不完整
		public static final int tripEndManuallyAndDiscarded = 68; // 用户手动结束行程，同时放弃统计本次行程的数据
		public static final int commitLogSucc = 69; // 提交日志成功
		public static final int commitLogFailed = 70; // 提交日志失败
		public static final int queryRemoteCarModelInfoSucc = 71; // 远程查询出厂信息成功
		public static final int queryRemoteCarModelInfoFailed = 72; // 远程查询出厂信息失败
		public static final int queryRemoteMaintenanceInfoSucc = 73; // 远程查询保养信息成功
		public static final int queryRemoteMaintenanceInfoFailed = 74; // 远程查询保养信息失败
		public static final int customCommandSucc = 75; // 用户自定义指令查询成功
		public static final int customCommandFailed = 76; // 用户自定义指令查询失败
		public static final int bindSnSucc = 77; //绑定sn成功
		public static final int bindSnFailed = 78; // 绑定sn失败
		public static final int unbindSnSucc = 79; //解绑sn成功
		public static final int unbindSnFailed = 80; //解绑sn失败
		public static final int disconnectNewDeviceNotBound = 81; // 断开连接，尝试连接的是一个新蓝牙设备，未进行 SN 绑定
		public static final int syncTripCheckTip = 82; // 平均油耗反检提示请求
		public static final int syncTripInitState = 83; // 平均油耗反检初始化状态
		public static final int syncTripExcute = 84; //平均油耗反检初始化执行
		public static final int uploadDone = 85; //已经加入上传队列
		public static final int firmwareOTA = 86; //OBD告诉我们有固件更新
		public static final int connectedForUpgrade = 87; //连接成功后, 用于升级的准备
		public static final int ATIResponse = 88; //给蓝牙发AT+I指令后的回复
		public static final int firmwareBroken = 89; //升级半途中断了
		public static final int clearDTCConnectFailed = 90; //清除故障前连接失败
		public static final int clearDTCCheck = 91; //清除故障前需要先检测
		public static final int readerThreadClosed = 92; // 数据读取线程已关闭
		public static final int needDecryption = 93; // 需要解密
		public static final int needCloseWindows = 94; // 检测到窗户没关
		public static final int needCloseDoors = 95; // 检测到车门没关
		public static final int reverseGeocodeEnd = 96; // 反向地理编码结果通知
		/**
		 * The four per-tyre events are consecutive, 97 to 100, in the same order as the TPMS index
		 * 0–3.
		 */
		public static final int dataUpdateTPMS0 = 97; //胎压数据更新（轮胎0）
		public static final int dataUpdateTPMS1 = 98; //胎压数据更新（轮胎1）
		public static final int dataUpdateTPMS2 = 99; //胎压数据更新（轮胎2）
		public static final int dataUpdateTPMS3 = 100; //胎压数据更新（轮胎3）
		public static final int alarmTPMS = 101; // TPMS报警(慢漏气、快漏气、低功耗、高温、超压、欠压、保留、感应器是否失效)

		public static final int dataUpdateTPMS = 102; //4个胎压数据都已经更新
		public static final int obdPhysicalConditionFailed = 103; /* 不符合进行自检的条件 */
		public static final int obdPhysicalCheckStart = 104; //自检开始
		public static final int obdPhysicalCheckResult = 105;
		public static final int obdPhysicalCheckEnd = 106; //自检完成
		public static final int obdPhysicalCheckGetSyncCountSuccess = 107; // 获取同步次数成功
		public static final int obdPhysicalCheckSyncStop = 108; // 同步停止 自检结束
		public static final int obdPhysicalCheckSyncFaild = 109; // 同步失败 显示同步失败
		public static final int obdPhysicalCheckSyncStatus = 110;// 同步状态
		public static final int obdPhysicalCheckGetSyncCountFaild = 111; // 获取同步次数失败

		// 车辆状态结果通知
		public static final int obdCarStatusgetSucc = 300; // 车辆状态查询成功
		public static final int obdCarStatusgetFailed = 301; // 车辆状态查询失败
	}

	/**
	 * 事件处理的返回结果 <h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class ResultsEvent {
		/**
		 * These numbers are separate from Event, so 13 here is not deviceInfoReceived.
		 */
		public static final int resultsNull = 0; // 没有返回值
		public static final int uuidReceived = 13; // uuid收到
		public static final int uuidReceiveFailed = 14; // uuid没收到
		public static final int errorInfoReceived = 15; // 故障码收到
		public static final int errorInfoReceiveFailed = 16; // 故障码没收到
		public static final int anpartsMaintenanceMilesReceived = 17; // 零件保养里程数收到
		public static final int anpartsMaintenanceMilesReceiveFailed = 18; // 零件保养里程数未收到
		public static final int checkupDataReceived = 19; // 体检选项收到
		public static final int checkupDataReceivedFailed = 20; // 体检选项未收到
	}

	/**
	 * 当前连接的设备的类型 <h6>详细说明:</h6>
	 */
	public class DeviceType {
		public static final int unknown = 0; // 未知
		public static final int falseDevice = 1; // 虚拟设备
		public static final int realDevice = 2; // 真实设备
		/**
		 * With a demo device, queryRemoteUserCar answers locally with the demo car.
		 */
		public static final int demoDevice = 3; // 演示设备
	}

	/**
	 * 当前SDK的状态 <h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class State {
		/**
		 * getState returns uninitialized itself whenever mInited is false.
		 */
		public static final int uninitialized = 0; // 未初始化
		public static final int disconnected = 1; // 未连接
		public static final int connecting = 2; // 正在连接
		public static final int dataPreparing = 3; // 连接成功，正在获取初始数据
		public static final int dataPrepared = 4; // 数据获取完成，等待开始行程
		public static final int onTrip = 5; // 数据采集中
		public static final int tripStoppedManually = 6; // 用户停止本次行程
	}

	/**
	 * 工作模式 0 标准模式 1详细模式<h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class Mode {
		public static final int standard = 0; // 标准模式
		public static final int detail = 1; // 详细模式
	}

	/**
	 * 车辆信息请求返回结果 <h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class CarInfoResponseErr {
		/**
		 * Failure events such as queryCarFailed carry one of these values as their result object.
		 */
		public static final int none = 0;
		public static final int noResult = 1; // 请求返回为空
		public static final int serverDenied = 2; // 服务器拒绝
		public static final int jsonParseFailed = 3; // JSON解析失败
		public static final int sqlFailed = 4; // SQL操作失败
		public static final int parametersWrong = 5; /* 参数错误 */
		public static final int networkError = 6; /* 网络错误 */
		public static final int networkDisconnect = 7; /* 网络断开连接 */
		public static final int notLogined = 8; // 用户未登录(错误码 1001)
		public static final int accountNotExits = 9; // 用户名不存在
		public static final int canceled = 10; // 任务被取消
		public static final int noDevice = 11; // 找不到设备
		public static final int unauthorized = 12; // 鉴权失败
		public static final int unknown = 13; // 未知错误
		public static final int noCarId = 14; // 用户未绑定车辆
		public static final int carNumLimited = 15; // 用户加入的车辆超过最大数量
		public static final int partialDataUploadFailed = 16; // 使用数据库中的离线日志上传给服务器后，部分数据上传失败
		public static final int forbiddenOnDemoDevice = 17; //demo模式, 禁止访问服务器
		public static final int carGenerationIdIsEmpty = 18; // 车型Id无效（车辆信息查询时，提交的车型Id为空字符串）
		public static final int maintenanceParameterIncomplete = 19; // 保养项目查询时，提交的保养数据不完整
		public static final int maintenanceParameterError = 20; // 保养项目查询时，提交数据中有误
	}

	public class AlarmType {
		public static final int temperature = 0; // 水温超频
		public static final int voltage = 1; // 电压超范围
		public static final int speed = 2; // 超速
		public static final int tired = 3; // 疲劳
		public static final int errCode = 4; // 故障码
		public static final int instantGasConsume = 5; // 瞬时耗油
	}

	public class TPMSAlarmType {
		public static final int tyreslowLeak = 0; // 慢漏气
		public static final int tyrequickLeak = 1; // 快漏气
		public static final int tyrelowPower = 2; // 低功耗
		public static final int tyreHot = 3; // 高温
		public static final int tyreOverPa = 4; // 超压
		public static final int tyreUnderPa = 5; // 欠压
		public static final int reservation = 6; // 保留
		public static final int sensorInvalided = 7; // 感应器是否失效
	}

	/**
	 * ObdInit初始化失败信息 <h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class ObdInitError {
		/**
		 * 4 to 6 are not defined, and needDecryption here is 7, not the Event value 93.
		 */
		public static final int none = 0; // 无错误结果
		public static final int rpmInvalid = 1; // 发动机转速(转/分)的值无效
		public static final int noSupportedProtocol = 2; // 诊断协议不支持
		public static final int other = 3; // 其他错误
		public static final int needDecryption = 7; // 需要解密
	}

	/**
	 * ObdCmdResponse的类型 <h6>详细说明:</h6>
	 * 
	 * <p>
	 * <b>包名</b>：com.ellaza.obd
	 * </p>
	 */
	public class ObdCmdResponseType {
		public static final int none = 0; // 无返回结果
		public static final int empty = 1; // 空返回
		public static final int busError = 2; // 总线错误
		public static final int noData = 3; // 无数据
		public static final int canError = 4; // “CAN ERROR”
		public static final int pending = 5; // OBD正在处理
		public static final int noResponse = 6; // 车辆无响应
		public static final int notSupported = 7; // 不支持命令
		public static final int invalidData = 8; // 数据无效 指的是错误的回复长度，即非定义长度
		public static final int dataError = 9; // 返回信息解析错误
	}

	/**
	 * commitLogReport substitutes defaults for null fields, so both may be left null.
	 */
	public static class RequriedLogInfo {
		public String feedback; // 反馈内容，由发送日志的用户填写，如果空，则默认为空字符串
		public String faultType; // 故障分类，由发送日志的用户填写，如果空，则默认为1

		/**
		 * @param feedback
		 * @param faultType
		 */
		public RequriedLogInfo(String feedback, String faultType) {
			this.feedback = feedback;
			this.faultType = faultType;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("RequriedLogInfo [feedback=").append(feedback).append(", faultType=")
					.append(faultType).append("]");
			return builder.toString();
		}
	}

	/**
	 * OBD版本信息结构
	 */
	public static class OBDVersion {
		/**
		 * There is no value 2.
		 */
		public static final int OBD_VERSION_NONE = 0;
		public static final int OBD_VERSION_V1V2 = 0x1;
		public static final int OBD_VERSION_V3 = 0x3;
		public static final int OBD_VERSION_V3_BROKEN = 0x4;
	}

	/**
	 * Interface helping user to get event feedbacks
	 * 
	 */
	public interface Listener {
		/**
		 * This is called on the thread that raised the event, while Manager holds the listener
		 * list's lock. Slow work here delays the other listeners and blocks add and remove calls
		 * from other threads.
		 */
		void onEvent(int eventID, Object result);
	}

	private static class SingletonHolder {
		public static final Manager instance = new Manager();
	}

	/** 默认dpi */
	private static int DEFAULT_DPI = 0;

	private static final String DEFAULT_USER_DB_NAME = "obd_sqlite.db";

	private static final String DEFAULT_SYS_DB_NAME = "obd_sys.db";

	private static final String DEFAULT_PHYSICAL_DB_NAME = "obd_physical.db";

	private static final String DEFAULT_DEMO_LOG = "obd_demo.log";

	private static final String LOG_REPORTER_PATH = "logreporter";

	/**
	 * This gates every public method except those that call native directly. init() sets it at its
	 * start and cleanup() clears it before native teardown.
	 */
	private static boolean mInited = false; // Has been initialized
	private static Context mContext = null; // Context of application
	private static Listener mInternalListener = null;
	/**
	 * Mutation and iteration of this list synchronize on the list itself.
	 */
	private static ArrayList<Listener> mListenerList = null;
	private static boolean mNeedObdLog = false;

	/**
	 * Static, so the value outlives cleanup() and a later init().
	 */
	private static int mCurrentMode = Mode.standard;

	private static String mPrivateDataPath = null;

	private static String mAdditionalData = null;

	// ***************** Native interface *****************

	private static native void nativeInit(InitSdkData initSdk);

	/**
	 * Clean up SDK -- native function
	 */
	private static native void nativeCleanup();

	/**
	 * 添加事件回调监听 <h6>详细描述:</h6>
	 * 
	 * @param listener
	 */
	private static native void nativeAddListener(Listener listener);

	/**
	 * 移除事件回调监听 <h6>详细描述:</h6>
	 * 
	 * @param listener
	 */
	private static native void nativeRemoveListener(Listener listener);

	/**
	 * 扫描设备，异步方法，无返回值，扫描结果通过监听获得
	 */
	private static native void nativeScanDeviceList();

	private static native void nativeCancelScanDeviceList();

	/**
	 * 连接设备
	 * 
	 * @param mac 蓝牙设备的mac地址
	 * @return 是否成功
	 */
	private static native boolean nativeOpenDevice(String mac);

	/**
	 * 连接到虚拟设备
	 */
	private static native void nativeOpenFalseDevice(String mac);

	/**
	 * 连接到用于演示的虚拟设备
	 */
	private static native void nativeOpenDemoDevice();

	/**
	 * 关闭蓝牙设备
	 */
	private static native void nativeCloseDevice();

	/**
	 * 开始记录obd log到指定路径
	 * 
	 * @param path Log文件路径
	 * @return true or false，false表示开始失败
	 */
	private static native boolean nativeStartLogging(String path);

	/**
	 * 结束记录obd log
	 */
	private static native void nativeStopLogging();

	/**
	 * 开始命令模拟器
	 */
	private static native void nativeStartCmdSimulate(String logFile);

	/**
	 * 结束之前开始的命令模拟器
	 */
	private static native void nativeStopCmdSimulate();

	/**
	 * 获取SDK状态
	 * 
	 * @return State类
	 */
	private static native int nativeGetState();

	/**
	 * 当前连接的设备类型
	 * 
	 * @return 返回DeviceType
	 */
	private static native int nativeGetDeviceType();

	/**
	 * 返回当前连接设备的Mac地址 <h6>详细描述:</h6>
	 */
	private static native String nativeGetCurrentDeviceMac();

	/**
	 * 设置某种报警是否开启 <h6>详细说明:</h6>
	 * 
	 * @param alarmType AlarmType
	 * @param isEnabled 是否开启
	 */
	private static native void nativeEnableAlarm(int AlarmType, boolean isEnabled);

	/**
	 * 某种报警是否被开启 <h6>详细说明:</h6> <h6>返回类型:</h6> boolean
	 */
	private static native boolean nativeAlarmTypeIsEnabled(int AlarmType);

	/**
	 * 获取实时数据
	 * <p>
	 * <b>方法名</b>：getRealTimeData
	 * </p>
	 * <b>功能描述</b>：获取实时数据
	 */
	private static native RealTimeData nativeGetRealTimeData();

	/*************************************************************
	 * 功能：设置用户参数 参数： int mAlarmTemperature ：水温 int mAlarmSpeed ：超速
	 * int mAlarmTiredDrivingTime ：超时疲劳时间 int AlarmVoltageLower int AlarmVoltageUpper
	 * float AlarmInstantGasConsume
	 */
	private static native void nativeSetUserOptions(int alarmTemperature, int alarmSpeed,
			int alarmTiredDrivingTime, int alarmVoltageLower, int alarmVoltageUpper,
			float alarmInstantGasConsume);

	/**
	 * 获取用户参数<h6>详细说明:</h6> <h6>返回类型:</h6> UserOptions
	 */
	private static native UserOptions nativeGetUserOptions();

	/**
	 * Controls the upload of trip data. <p>
	 * <b>方法名</b>：setUploadUnderWifiOnly
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param underWifiOnly 若 true，则只有在 Wifi 网络下才允许上传行程
	 * 
	 */
	private static native void nativeSetUploadUnderWifiOnly(boolean underWifiOnly);

	/**
	 * Gets the setting to control the upload of trip data.
	 * <pre><b>方法名</b>：isUploadUnderWifiOnly
	 * </pre><b>功能描述</b>：
	 * 
	 * @return current setting
	 * true -- Only allows to upload over Wifi
	 * false -- Can upload at any time
	 * 
	 */
	private static native boolean nativeIsUploadUnderWifiOnly();

	/**
	 * Gets all car brand groups----as section name for SectionListItem.
	 * <pre><b>方法名</b>：getCarBrandSections
	 * </pre><b>功能描述</b>：
	 * 
	 * @return a string array.
	 * 
	 */
	private static native String[] nativeGetCarBrandSections();

	/**
	 * Gets all car brands of the special group.
	 * <pre><b>方法名</b>：getCarBrandsBySection
	 * </pre><b>功能描述</b>：
	 * 
	 * @param section group name
	 * @return a array.
	 * 
	 */
	private static native CarBrandListItem[] nativeGetCarBrandsBySection(String section);

	/**
	 * Gets all car brands of the special group.
	 * <pre><b>方法名</b>：getCarBrandsBySectionIndex
	 * </pre><b>功能描述</b>：
	 * 
	 * @param sectionIndex group index
	 * @return a array.
	 * 
	 */
	private static native CarBrandListItem[] nativeGetCarBrandsBySectionIndex(int sectionIndex);

	/**
	 * Gets car models of the special car brand.
	 * <pre><b>方法名</b>：getCarModelsByBrand
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carBrand brand name
	 * @return a string array.
	 * 
	 */
	private static native String[] nativeGetCarModelsByBrand(String carBrand);

	/**
	 * Gets car generations of the special car brand.
	 * <pre><b>方法名</b>：getCarGenerationsByModel
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carBrand brand name
	 * @param carModel model name
	 * @return a array.
	 * 
	 */
	private static native CarGenerationListItem[] nativeGetCarGenerationsByModel(String carBrand,
			String carModel);

	/**
	 * Search the matched car brands of the typed keywords.
	 * <pre><b>方法名</b>：searchCarBrandsByKeyword
	 * </pre><b>功能描述</b>：
	 * 
	 * @param keyword pattern key words
	 * @return a array.
	 * 
	 */
	private static native BrandSearchResult[] nativeSearchCarBrandsByKeyword(String keyword);

	/**
	 * Gets a group of supported car plate initial letters.
	 * <pre><b>方法名</b>：getCarPlateInitials
	 * </pre><b>功能描述</b>：
	 * 
	 * @return car plate initial letters.
	 * 
	 */
	private static native String nativeGetCarPlateInitials();

	/**
	 * Verify format of user's car number
	 * <p>
	 * <b>方法名</b>：nativeVerifyCarNumber
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param carNumber carNumber
	 */
	private static native boolean nativeVerifyCarNumber(String carNumber);

	/**
	 * Sets the user's car information.
	 * <pre><b>方法名</b>：setUserCar
	 * </pre><b>功能描述</b>：
	 * 
	 */
	private static native void nativeSetUserCar(String levelChoice, String carNumber,
			short insuranceYear, short insuranceMonth, short insuranceDay, short purchaseYear,
			short purchaseMonth, short purchaseDay, int mileage, int remainingMaintenance,
			short maintenanceYear, short maintenanceMonth, short maintenanceDay, int cid,
			int adjustSpeed, String vin, String pwd);

	/**
	 * Gets the detail information of a special car.
	 * <pre><b>方法名</b>：getCarDetailByGenerationId
	 * </pre><b>功能描述</b>：
	 * 
	 * @param generationId car generation
	 * @return car detail info
	 * 
	 */
	private static native CarDetail nativeGetCarDetailByGenerationId(String generationId);

	/**
	 * 方法名：native nativeGetCarMaintenanceParameters(); 功能描述： 参数：
	 */
	private static native MaintenanceParameters nativeGetCarMaintenanceParameters();

	/**
	 * Reads whether the current car's mileage has been regulated.
	 * <p>
	 * <b>方法名</b>：nativeIsCarMileageRegulated
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 */
	private static native boolean nativeIsCarMileageRegulated();

	/**
	 * Gets current car maintenance state.
	 * <pre><b>方法名</b>：getCurrentCarMaintenanceState
	 * </pre><b>功能描述</b>：
	 * 
	 * @return result code
	 */
	private static native int nativeGetCurrentMaintenanceState(long state);

	/**
	 * Get version information of SDK.
	 * 
	 * <p>
	 * <b>方法名</b>：getVersion ————获取sdk的版本信息
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 */
	private static native String nativeGetVersion();

	/**
	 * Get connected bluetooth devices' information
	 */
	private static native DeviceInfo[] nativeGetDevicesConnectedInHistory();

	/**
	 * Sets server's host address which is used to verify user and device.
	 * <p>
	 * <b>方法名</b>：setAuthServerHost
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param host host of the server to verify user
	 * @return true means successful, false fails
	 */
	private static native boolean nativeSetAuthServerHost(String host);

	/**
	 * Sets server's host address.
	 * <pre><b>方法名</b>：setObdServerHost
	 * </pre><b>功能描述</b>：
	 * 
	 * @param host host of the server
	 * @return true means successful, false fails
	 * 
	 */
	private static native boolean nativeSetObdServerHost(String host);

	/**
	 * Loads all oil price areas.
	 * <pre><b>方法名</b>：loadOilAreaList
	 * </pre><b>功能描述</b>：
	 * 
	 * @return oil area list
	 * 
	 */
	private static native OilArea[] nativeLoadOilAreaList();

	/**
	 * Loads all oil types in a special area.
	 * <pre><b>方法名</b>：loadOilTypeListByArea
	 * </pre><b>功能描述</b>：
	 * 
	 * @param areaId ID of the area
	 * @return oil type list
	 * 
	 */
	private static native OilType[] nativeLoadOilTypeListByArea(int areaId);

	/**
	 * Loads the settings for current user's oil settings state
	 * <p>
	 * <b>方法名</b>：loadCurrentOilSetting
	 * </p>
	 * <b>功能描述</b>：
	 */
	private static native OilSetting nativeLoadCurrentOilSetting();

	/**
	 * Sets the oil price at the special area
	 * 
	 * <p>
	 * <b>方法名</b>：setOilPriceByArea
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param areaId ID of area for the price
	 */
	private static native boolean nativeSetOilPriceByArea(int areaId);

	/**
	 * 方法名：native setOilPriceByType(int typeId); 功能描述： 参数：
	 */
	private static native boolean nativeSetOilPriceByType(int typeId);

	/**
	 * Sets the custom input oil price
	 * 
	 * <p>
	 * <b>方法名</b>：setCustomOilPrice
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param oilPrice oil price which input by users
	 */
	private static native boolean nativeSetCustomOilPrice(int oilPrice);

	/**
	 * Refresh the oil price of current area
	 * 
	 * <p>
	 * <b>方法名</b>：refreshOilPrice
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 */
	private static native void nativeRefreshOilPrice();

	/**
	 * Refresh the oil price of the special area
	 * <pre><b>方法名</b>：refreshOilPricesByArea
	 * </pre><b>功能描述</b>：
	 * 
	 * @param cityId ID of the area
	 * 
	 */
	private static native void nativeRefreshOilPricesByArea(int cityId);

	/**
	 * Queries the detail information corresponded to the special fault code
	 * <p>
	 * <b>方法名</b>：queryFaultCodeInfo
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param faultCode fault code sent by a car
	 * @return the detail info of the fault code,if an array's length is 0,
	 * this means no result corresponds to the queried fault code
	 */
	private static native FaultCodeInfoItem[] nativeQueryFaultCodeInfo(String faultCode);

	/**
	 * Clears DTCs(diagnostic trouble codes) in the car。
	 * <p>
	 * <b>方法名</b>：clearDTCs
	 * </p>
	 */
	private static native void nativeClearDTCs();

	/**
	 * Reads trip resume options of the current user.
	 * <pre><b>方法名</b>：getTripResumeOptions
	 * </pre><b>功能描述</b>：
	 * 
	 * @return current user's trip resume options
	 * 
	 */
	private static native TripResumeOptions nativeGetTripResumeOptions();

	/**
	 * Sets trip resume options of the current user.
	 * <pre><b>方法名</b>：setTripResumeOptions
	 * </pre><b>功能描述</b>：
	 * 
	 * @return true 成功设置，false设置失败
	 * 
	 */
	private static native boolean nativeSetTripResumeOptions(boolean enabled,
			int maxIntervalInMinutes);

	/**
	 * 取消正在进行的自动尝试连接过程 <h6>详细描述:</h6>
	 */
	private static native void nativeCancelReconnecting();

	/**
	 * 终止行程，通常用于用户手动停止行程
	 * 
	 * @param discard 是否放弃统计本次行程的数据
	 */
	private static native void nativeStopTrip(boolean discard);

	/**
	 * 重新开始行程 用于用户在手动停止行程之后恢复行程
	 */
	private static native void nativeRestoreTrip();

	/**
	 * 返回当前工作模式
	 * 
	 * @return 返回值含义请参照Manager.Mode.[standard|detail]
	 */
	private static native int nativeGetMode();

	/**
	 * 设置当前工作模式
	 * 
	 * @param mode 模式id，请参照Manager.Mode.[standard|detail]
	 */
	private static native void nativeSetMode(int mode);

	/**
	 * 返回当前命令表的信息，调试用，用户应该忽略
	 * 
	 * @return 返回指令集信息列表
	 */
	private static native CommandItemDesc[] nativeGetCommandTable();

	/**
	 * 返回当前正在详细模式下请求的命令的结果，一些实时数据描述 调试用，用户应该忽略
	 * 
	 * @return 返回详细模式下的命令集信息列表
	 */
	private static native CommandResultDesc[] nativeGetAdditionalDetailCommandResult();

	/**
	 * 返回当前保存的用户车辆指纹信息
	 * @return 若无当前保存的车辆指纹信息，则返回null
	 */
	private static native UserCar nativeGetRecentAnonymousCarInfo();

	private static native boolean nativeIsCurrentTripResumed();

	private static native long nativeGetCarMileageRegulatingTime();

	private static native void nativeDoCarMileageRegulating();

	private static native boolean nativeEnableLogReporter(boolean enabled);

	private static native boolean nativeIsLogReporterEnabled();

	private static native DateTime[] nativeGetLogRange();

	private static native void nativeWriteLog(String data);

	private static native boolean nativeCommitLogReport(String[] keys, String[] values);

	private static native void nativeQueryRemoteCarModelInfo(String generationId, int configId);

	private static native LocalCarModelInfoResult nativeQueryLocalCarModelInfo(String generationId,
			int configId);

	private static native boolean nativeIsSysDbUpToDate(String sysDbFilepath);

	private static native boolean nativeEnableCompactService(boolean enabled);

	private static native boolean nativeIsCompactServiceEnabled();

	private static native void nativeQueryRemoteMaintenanceInfo();

	private static native MaintenanceInfo nativeQueryMaintenanceInfoByLocalSchemeCache();

	private static native boolean nativeSendCustomCommandRequest(String request);

	private static native String nativeGetProductId();

	private static native String nativeGetAuthServerHost();

	private static native String nativeGetObdServerHost();

	private static native String nativeGetCompactServiceMutexAppName();

	private static native boolean nativeSetCompactServiceMutexAppName(String appName);

	private static native boolean nativeSetAdapterEnabledFlag(boolean enabled);

	private static native boolean nativeGetAdapterEnabledFlag();

	private static native boolean nativeSetExtraTripInfo(String collectType, String channel);

	private static native ExtraTripInfo nativeGetExtraTripInfo();

	private static native boolean nativeUpgradeBox(String filePath, Upgrade upgradeState);

	private static native void nativePrepareUpgradeBox();

	private static native void nativeStopDataReaderThreadForUpgrade();

	private static native void nativeStartDataReaderThread();

	private static native boolean nativeIsBluetoothConnected();

	private static native boolean nativeIsDataReaderThreadRunning();

	private static native String nativeGetDeviceVersion();

	/**
	 * Manager构造函数，私有 <h6>详细描述:</h6>
	 */
	private Manager() {
		// 初始化内部Listener
		mInternalListener = new Listener() {
			// This is the single object native calls for every event. It fans events out to
			// mListenerList and is kept for the life of the singleton.
			@Override
			public void onEvent(int eventID, Object result) {
				if (Log.isLoggable(LogTag.FRAMEWORK, VERBOSE)) {
					Log.ds(LogTag.FRAMEWORK, "  event:" + eventID + "   result:" + result);
				}
				// Events are forwarded only while mInited is true. Anything that arrives before
				// init() or after cleanup() is logged and dropped, including results that
				// notifyObdListeners produces.
				if (mInited) {
					// Listeners are called while this thread holds the list's monitor. A listener
					// may add or remove listeners on the same thread because the lock is reentrant
					// and the loop walks a copy. Another thread calling addListener or
					// removeListener waits until every listener has returned.
					synchronized (mListenerList) {
						// 遍历副本，避免回调中修改列表
						for (Listener listener : new ArrayList<Listener>(mListenerList)) {
							if (listener != null) {
								listener.onEvent(eventID, result);
							}
						}
					}
				} else {
					Logger.e(TAG, "[onEventCallback] -> Uninitialized!");
				}

			}
		};

		// 创建Listener列表
		mListenerList = new ArrayList<Listener>();
	}

	/**
	 * Delivery is synchronous on the caller's thread and goes through the same path as native
	 * events. It is therefore dropped after cleanup, and every listener runs before this returns.
	 */
	void notifyObdListeners(int eventID, Object result) {
		if (mInternalListener == null) {
			Logger.e(TAG, "[notifyObdListeners] mInternalListener is null!");
		} else {
			Logger.d(TAG, "[notifyObdListeners] before onEvent(), event = " + eventID);
			mInternalListener.onEvent(eventID, result);
			Logger.d(TAG, "[notifyObdListeners] after onEvent()");
		}
	}

	/**
	 * The database is looked up with the stored application context, which is null before init and
	 * after cleanup.
	 */
	SQLiteDatabase getUserDb() {
		return Db.getInstance(mContext).getUserDb();
	}

	SQLiteDatabase getSysDb() {
		return Db.getInstance(mContext).getSysDb();
	}

	/**
	 * 所有Manager方法的单例入口 <h6>详细描述:</h6>
	 * 
	 * @return Manager的实例
	 */
	public static Manager getInstance() {
		// The holder class is loaded on the first call, so the constructor runs once and lazily
		// under JVM class-initialisation locking. mListenerList and mInternalListener exist only
		// from then on.
		return SingletonHolder.instance;
	}

	/**
	 * OBD 蓝牙Log
	 * 
	 * @param data
	 */
	void writeLog(String data) {
		nativeWriteLog(data);
	}

	private static final String TAG = "[Manager]";

	/**
	 * Initialize SDK data, must be called before any other methods in SDK. This
	 * method also install a event listener (which can be removed by user) and
	 * any event, include the result of asynchronous function, will be sent by
	 * calling listener.onEvent().
	 * 
	 * <p>
	 * <b>方法名</b>：init
	 * </p>
	 * <b>功能描述</b>： 初始化 sdk 部分数据，此方法必须在其他调用之前 此方法也会安装一个事件监听器（可以被用户移除）， 任何事件，
	 * 包括异步函数的结果，都通过该监听器传递。
	 * 
	 * @param context Application context
	 * @param listener External event listener
	 * @param rootDirectory Root directory to store sdk data
	 */
	public void init(Context context, Listener listener, String rootDirectory) {
		// Both shorter overloads end in init(Context, ManagerParams), going through getInstance(),
		// which is always this same object.
		getInstance().init(context, listener, rootDirectory, null);
	}

	public void init(Context context, Listener listener, String rootDirectory,
			String additionalPackageName) {
		getInstance().init(context,
				new ManagerParams(listener, rootDirectory, null, additionalPackageName));
	}

	public void init(Context context, ManagerParams params) {
		// A second call returns at once and ignores its listener and paths, so cleanup() must run
		// before the SDK can be initialised again. mInited is set before any other step; the
		// existence checks below clear it before they throw, so init can be called again.
		if (mInited) {
			Logger.e(TAG, "Has been initialized somewhere!");
			return;
		}
		mInited = true;
		Logger.d(TAG, "Before init");

		// This receives the caller's context, not the application context, because the DPI is read
		// only from an Activity. It runs before mContext is assigned.
		initNaviEngine(context, params.appPath, "mapbar_obd");

		mContext = context.getApplicationContext();
		mAdditionalData = params.additionalData;
		Logger.d(TAG, "Before - check log flag");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// The date is formatted as ten ASCII characters (yyyy-MM-dd), so the platform charset used
		// by getBytes() does not change the bytes.
		byte[] dateStringUTF8 = DateFormat.format("yyyy-MM-dd", cal.getTime()).toString()
				.getBytes();
		String checkLog = NativeEnv.checkLogFlag(dateStringUTF8);
		// A null result leaves OBD logging off. If the JSON has no "obd" key, getString throws
		// JSONException, which is caught, so logging also stays off.
		if (checkLog != null) {
			String logName = null;
			try {
				logName = new JSONObject(checkLog).getString("obd");
				if (logName.equals("goldbo")) {
					Logger.w(TAG, "Need Obd Log");
					mNeedObdLog = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Logger.d(TAG, "After - check log flag");

		// 初始化别的app使用私有数据路径
		if (params.additionalPackageName == null) {
			// The private data path is the parent of getFilesDir(), which is the app's own data
			// directory. The sys database, physical database and demo log all live directly under
			// it.
			mPrivateDataPath = mContext.getFilesDir().getParentFile().getAbsolutePath();
		} else {
			mPrivateDataPath = mContext.getFilesDir().getParentFile().getAbsolutePath();
			// String.replace swaps every occurrence of this app's package name, so the path points
			// into the other package's data directory. For example, a path ending ".../pkg.one"
			// with additionalPackageName "pkg.two" becomes ".../pkg.two".
			mPrivateDataPath = mPrivateDataPath.replace(mContext.getPackageName(),
					params.additionalPackageName);
		}

		// native传入路径
		String sysDbFilepath = mPrivateDataPath + "/" + DEFAULT_SYS_DB_NAME;
		String physicalDbFilepath = mPrivateDataPath + "/" + DEFAULT_PHYSICAL_DB_NAME;

		String compactDbFilepath = mPrivateDataPath + "/" + DEFAULT_DEMO_LOG;

		// sys数据库文件更新
		File f = new File(sysDbFilepath);
		// Thanks to the short-circuit, nativeIsSysDbUpToDate is called only when the file exists.
		// An outdated file is overwritten, because FileOutputStream truncates the existing file
		// before the asset is copied in.
		if (!f.exists() || !nativeIsSysDbUpToDate(sysDbFilepath)) {
			// 拷贝数据库到包目录
			try (InputStream is = mContext.getAssets().open("res/" + DEFAULT_SYS_DB_NAME);
					OutputStream os = new FileOutputStream(f)) {
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 at end of stream, so the loop ends there. The stream is copied
				// in 4096-byte chunks, so a 10000-byte asset takes three writes: 4096, 4096 and
				// 1808.
				for (len = is.read(buf); len > 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
				os.flush();

			} catch (IOException e) {
				e.printStackTrace();
				f.delete(); // a partial copy is not the asset
			}
		}

		File physicalf = new File(physicalDbFilepath);
		// The physical database is copied only when it is absent. An existing file is never
		// compared or refreshed, unlike the sys database above.
		if (!physicalf.exists()) {
			// 拷贝数据库到包目录
			try (InputStream is = mContext.getAssets().open("res/" + DEFAULT_PHYSICAL_DB_NAME);
					OutputStream os = new FileOutputStream(physicalf)) {
				byte[] buf = new byte[4096];
				int len;
				for (len = is.read(buf); len > 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
				os.flush();

			} catch (IOException e) {
				e.printStackTrace();
				physicalf.delete(); // a partial copy is not the asset
			}
		}

		File compactf = new File(compactDbFilepath);
		// The demo log is likewise copied only when absent. openDemoDevice relies on native
		// reading a file at this path.
		if (!compactf.exists()) {
			// 拷贝演示日志到包目录
			try (InputStream is = mContext.getAssets().open("res/" + DEFAULT_DEMO_LOG);
					OutputStream os = new FileOutputStream(compactf)) {
				byte[] buf = new byte[4096];
				int len;
				for (len = is.read(buf); len > 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
				compactf.delete(); // a partial copy is not the asset
			}
		}

		// A copy failure above is printed and its partial file deleted. Here a missing sys database
		// or demo log becomes a RuntimeException that aborts init. The physical database is not
		// checked.
		if (f.exists()) {
			Logger.d(TAG, "Database has been existent: " + sysDbFilepath);

		} else {
			mInited = false;
			throw new RuntimeException("Database is not existent!");
		}

		if (compactf.exists()) {
			Logger.d(TAG, "Database has been existent: " + sysDbFilepath);

		} else {
			mInited = false;
			throw new RuntimeException("demoLogFile is not existent!");
		}

		// 演示日志文件必须存在
		if (compactf.exists()) {
			Logger.d(TAG, "Demo log has been existent: " + compactDbFilepath);
		} else {
			mInited = false;
			throw new RuntimeException("Demo log is not existent!");
		}

		// Native receives the private data path and a GUID from GUIDController. It is initialised
		// here, before Checker, Physical, listener registration or native logging below.
		InitSdkData initSdk = new InitSdkData(mPrivateDataPath, GUIDController
				.getRandomGUID(mContext));

		// 初始化native部分
		nativeInit(initSdk);

		// 初始化checker
		Checker.getInstance().init();
		// 初始化physical
		Physical.getInstance().init();

		// 添加内部Listener
		if (mListenerList.size() == 0) {
			nativeAddListener(mInternalListener);
		}

		// 添加外部Listener
		boolean success = false;
		synchronized (mListenerList) {
			// ArrayList accepts null, so a null listener is stored and then skipped when events
			// are dispatched.
			success = mListenerList.add(params.listener);
			mListenerList.add(new MileageSynchonizer());
		}

		if (!success) {
			Logger.e(TAG, "Error on adding listener!");
		}

		// 如果需要Native记录日志
		if (mNeedObdLog) {
			// Each start writes a new file named "rt_" plus the current epoch milliseconds plus
			// ".log" under the root directory's "log" folder. Repeated starts therefore never
			// overwrite an earlier log.
			String logPath = NativeEnv.getRootDirectory() + "/" + "log";
			nativeStartLogging(logPath + "/rt_" + System.currentTimeMillis() + ".log");

			Logger.d(TAG, "Strat logging!");
		}

		Db.getInstance(mContext);
		DeviceService.getInstance().init(mContext, params.autoStartBluetooth);
		// 启动后台服务
		Logger.d(TAG, "Before - Start SyncService");
		// SyncService is started here without extras. setUploadUnderWifiOnly later sends it the
		// "notify" extra when the Wi-Fi setting changes.
		mContext.startService(new Intent(mContext, SyncService.class));
		Logger.d(TAG, "After - Start SyncService");
		Logger.d(TAG, "After init");

	}

	/**
	 * 初始化导航引擎并进行授权
	 * 
	 * @param context
	 * @param appPath
	 * @param appName
	 */
	private void initNaviEngine(Context context, String appPath, String appName) {
		// DEFAULT_DPI is static. When the context is not an Activity it keeps its earlier value,
		// which is 0 if no Activity was ever passed.
		DisplayMetrics metrics = new DisplayMetrics();
		if (context instanceof Activity) {
			Activity ac = (Activity) context;
			ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			DEFAULT_DPI = metrics.densityDpi;
		} else {
			if (Log.isLoggable(LogTag.LAUNCH, VERBOSE)) {
				Log.d(LogTag.LAUNCH, "mContext should be Activity");
			}
		}
		String packageName = "";
		int packetLoc = 0;
		String key = packageName;

		NativeEnv.init(context, new NativeEnvParams(appPath, appName, DEFAULT_DPI, packetLoc, key,
				null));
		// 开始鉴权
		int state_value = -1;
		try {
			// Only a result of 0 is treated as success, and only in the log. A non-zero result or
			// an exception is recorded or printed, and init() carries on either way.
			state_value = Auth.getInstance().init("obd", "obd");

			if (state_value == 0) {
				if (Log.isLoggable(LogTag.LAUNCH, VERBOSE)) {
					Log.d(LogTag.LAUNCH, " 电子眼授权成功：state_value:" + state_value);
				}
			} else {
				if (Log.isLoggable(LogTag.LAUNCH, VERBOSE)) {
					Log.d(LogTag.LAUNCH, " 电子眼授权失败：state_value:" + state_value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Log.isLoggable(LogTag.LAUNCH, VERBOSE)) {
			Log.d(LogTag.LAUNCH, "  引擎初始化:key==>" + key + " , appPath:" + appPath + " , DEFAULT_DPI:"
					+ DEFAULT_DPI + " , appName:" + appName + "  ,packetLoc:" + packetLoc);
		}
	}

	/**
	 * 类似 onCreate ，只要用在Application onCreate里
	 * 
	 * @param application
	 */
	public static void onApplicationonCreate(Application application) {
		// This is independent of init() and cleanup(). onApplicationTerminate destroys the Db and
		// clears the stored application.
		sAppInstance = application;
	}

	protected static Application getAppInstance() {
		return sAppInstance;
	}

	private static Application sAppInstance;

	public static void onApplicationTerminate() {

		Db.destoryInstance();
		sAppInstance = null;
	}

	/**
	 * Cleans up SDK
	 * <p>
	 * <b>方法名</b>：cleanup void
	 */
	public void cleanup() {
		if (!mInited) {
			Logger.e(TAG, "[cleanup] Uninitialized!");
			return;
		}
		Logger.d(TAG, "Before cleanup");

		// This runs while mInited is still true, so Manager calls made during device cleanup still
		// pass the init checks. From the next line on, every public method returns its
		// uninitialised default.
		DeviceService.getInstance().cleanup();

		mInited = false;

		Db.destoryInstance();

		// 如果开启Native日志
		if (mNeedObdLog) {
			mNeedObdLog = false;
			nativeStopLogging();

			Logger.d(TAG, "Stop logging!");
		}

		synchronized (mListenerList) {
			if (mListenerList.size() > 0) {
				mListenerList.clear();
			}
		}

		// The internal listener is unregistered here whatever the list size was. The order is:
		// listeners cleared, native unregistered, then Checker, Physical and native cleanup, then
		// the context reference is dropped.
		nativeRemoveListener(mInternalListener);

		// checker清理
		Checker.getInstance().cleanup();
		// physical清理
		Physical.getInstance().cleanup();

		// nativeCleanup
		nativeCleanup();

		// 清空Context引用
		mContext = null;

		// mContext is already null at this point. getUserDb() and getSysDb() then pass null to
		// Db.getInstance until init() runs again.
		NativeEnv.cleanup();

		Db.destoryInstance();

		Logger.d(TAG, "After cleanup");
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 * @return 是否添加成功
	 */
	public boolean addListener(Listener listener) {
		if (!mInited) {
			Logger.e(TAG, "[addListener] Uninitialized!");
			return false;
		}
		Logger.d(TAG, "addListener");

		// 添加内部Listener
		if (mListenerList.size() == 0) {
			// If removeListener emptied the list, the internal listener was unregistered from
			// native. The first listener added afterwards registers it again.
			nativeAddListener(mInternalListener);
		}

		boolean success = false;
		synchronized (mListenerList) {
			success = mListenerList.add(listener);
		}

		return success;
	}

	/**
	 * removeListener移除监听
	 * 
	 * @param listener 监听
	 */
	public void removeListener(Listener listener) {
		if (!mInited) {
			Logger.e(TAG, "[removeListener] Uninitialized!");
			return;
		}
		Logger.d(TAG, "removeListener");

		// 列表为空时移除内部Listener
		boolean success = false;
		synchronized (mListenerList) {
			if (mListenerList.size() > 0) {
				success = mListenerList.remove(listener);
				if (!success) {
					Logger.w(TAG, "Remove listener failed!");
				}
			}

			// Emptying the list unregisters the internal listener from native. init() added a
			// MileageSynchonizer, so removing only the caller's listener leaves one entry and
			// native events keep flowing. ArrayList.remove drops only the first occurrence, so a
			// listener added twice must be removed twice.
			if (mListenerList.size() == 0 && mInternalListener != null) {
				nativeRemoveListener(mInternalListener);
			}
		}
	}

	/**
	 * 开始扫描设备
	 */
	public void scanDeviceList() {
		if (!mInited) {
			Logger.e(TAG, "[scanDeviceList] Uninitialized!");
			return;
		}
		Logger.d(TAG, "scanDeviceList");

		nativeScanDeviceList();
	}

	/**
	 * 取消正在扫描的设备
	 */
	public void cancelScanDeviceList() {
		if (!mInited) {
			Logger.e(TAG, "[cancelScanDeviceList] Uninitialized!");
			return;
		}
		if (Log.isLoggable(LogTag.CONNECT, VERBOSE)) {
			Log.d(LogTag.CONNECT, "  cancelScanDeviceList:==关闭蓝牙扫描");
		}
		nativeCancelScanDeviceList();
	}

	/**
	 * 打开指定MAC地址的设备，必须在主线程调用
	 * 
	 * @param mac 目标设备的MAC地址
	 * @return 是否成功
	 */
	public boolean openDevice(final String mac) {
		// The main-thread check runs before the init check, so it applies even when the SDK is not
		// initialised.
		NativeEnv.enforceMainThread();

		if (!mInited) {
			Logger.e(TAG, "[openDevice] Uninitialized!");
			return false;
		}
		if (Log.isLoggable(LogTag.CONNECT, VERBOSE)) {
			Log.d(LogTag.CONNECT, "  打开指定的MAC设备：" + mac);
		}

		return nativeOpenDevice(mac);
	}

	/**
	 * 虚拟设备
	 */
	public void openFalseDevice(String mac) {
		if (!mInited) {
			Logger.e(TAG, "[openFalseDevice] Uninitialized!");
			return;
		}
		Logger.d(TAG, "openFalseDevice");

		nativeOpenFalseDevice(mac);
	}

	public void openDemoDevice() {
		if (!mInited) {
			Logger.e(TAG, "[openDemoDevices] Uninitialized!");
			return;
		}
		Logger.d(TAG, "openDemoDevices");

		nativeOpenDemoDevice();
	}

	/**
	 * 关闭当前已连接的设备
	 */
	public void closeDevice() {
		if (!mInited) {
			Logger.e(TAG, "[closeDevice] Uninitialized!");
			return;
		}
		Logger.d(TAG, "closeDevice");

		nativeCloseDevice();
	}

	/**
	 * 记录OBD原始数据
	 * 
	 * @param path
	 */
	public boolean startLogging(String path) {
		if (!mInited) {
			Logger.e(TAG, "[startLogging] Uninitialized!");
			return false;
		}

		return nativeStartLogging(path);
	}

	/**
	 * 停止记录OBD原始数据
	 */
	public void stopLogging() {
		if (!mInited) {
			Logger.e(TAG, "[stopLogging] Uninitialized!");
			return;
		}

		nativeStopLogging();
	}

	/**
	 * 开始命令模拟器
	 * 
	 * @param logFile
	 */
	public void startCmdSimulate(String logFile) {
		if (!mInited) {
			Logger.e(TAG, "[startCmdSimulate] Uninitialized!");
			return;
		}

		nativeStartCmdSimulate(logFile);
	}

	/**
	 * 结束命令模拟器
	 */
	public void stopCmdSimulate() {
		if (!mInited) {
			Logger.e(TAG, "[stopCmdSimulate] Uninitialized!");
			return;
		}

		nativeStopCmdSimulate();
	}

	/**
	 * 获取当前SDK工作的状态
	 * 
	 * @return 状态
	 */
	public int getState() {
		if (!mInited) {
			Logger.e(TAG, "[getState] Uninitialized!");
			// This answers without calling native, which keeps it consistent with the
			// State.uninitialized value.
			return State.uninitialized;
		}
		Logger.d(TAG, "getState");

		return nativeGetState();
	}

	public int getDeviceType() {
		if (!mInited) {
			Logger.e(TAG, "[getDeviceType] Uninitialized!");
			return DeviceType.unknown;
		}
		Logger.d(TAG, "getDevictType");
		return nativeGetDeviceType();
	}

	/**
	 * 返回当前连接设备的Mac地址 <h6>详细描述:</h6> <h6>返回类型:</h6> String
	 */
	public String getCurrentDeviceMac() {
		if (!mInited) {
			Logger.e(TAG, "[getCurrentDeviceMac] -> Uninitialized!");
			return null;
		}

		return nativeGetCurrentDeviceMac();
	}

	/**
	 * 设置某种报警是否开启 <h6>详细说明:</h6>
	 * 
	 * @param AlarmType 告警类型
	 * @param isEnabled 是否开启
	 */
	public void enableAlarm(int AlarmType, boolean isEnabled) {
		if (!mInited) {
			Logger.e(TAG, "[enableAlarm] -> Uninitialized!");
			return;
		}

		nativeEnableAlarm(AlarmType, isEnabled);
	}

	/**
	 * 某种报警是否被开启 <h6>详细说明:</h6> <h6>返回类型:</h6> boolean
	 */
	public boolean alarmTypeIsEnabled(int AlarmType) {
		if (!mInited) {
			Logger.e(TAG, "[alarmTypeIsEnabled] -> Uninitialized!");
			return false;
		}

		return nativeAlarmTypeIsEnabled(AlarmType);
	}

	/**
	 * 获取实时数据
	 * 
	 * @return 实时数据
	 */
	public RealTimeData getRealTimeData() {
		if (!mInited) {
			Logger.e(TAG, "[getRealTimeData] -> Uninitialized!");
			// An all-zero placeholder is returned so that callers always get a non-null object
			// before init.
			return new RealTimeData(false, 0l, 0l, 0, 0, 0, 0, 0, 0f, 0f, 0f, 0f, "", 0f, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0f, 0f,
                    0, 0);
		}
		Logger.d(TAG, "getRealTimeData");

		return nativeGetRealTimeData();
	}

	/*************************************************************
	 * 功能：设置用户参数 参数： int mAlarmTemperature ：水温 int mAlarmSpeed ：超速
	 * int mAlarmTiredDrivingTime ：超时疲劳时间 int AlarmVoltageLower int AlarmVoltageUpper
	 * float AlarmInstantGasConsume
	 * 
	 * @param options <h6>返回类型:</h6> void
	 */
	public void setUserOptions(UserOptions options) {
		if (!mInited) {
			Logger.e(TAG, "[setUserOptions] -> Uninitialized!");
			return;
		}

		// options and options.alarmVoltageRange must be non-null. The lower and upper voltage
		// bounds are passed as two separate ints.
		nativeSetUserOptions(options.alarmTemperature, options.alarmSpeed,
				options.alarmTiredDrivingTime, options.alarmVoltageRange.lower,
				options.alarmVoltageRange.upper, options.alarmInstantGasConsume);
	}

	/**
	 * 获取用户参数<h6>详细说明:</h6> <h6>返回类型:</h6> UserOptions
	 */
	public UserOptions getUserOptions() {
		if (!mInited) {
			Logger.e(TAG, "[getUserOptions] -> Uninitialized!");
			// -1 in every field marks options that could not be read.
			return new UserOptions(-1, -1, -1, -1, -1, -1f);
		}

		return nativeGetUserOptions();
	}

	/**
	 * <p>
	 * <b>方法名</b>：setUploadUnderWifiOnly
	 * </p>
	 * <b>功能描述</b> 控制行程数据上传 ， 若 true ，则只有在 Wifi 下才允许上传行程。
	 * 设置变化时通知SyncService
	 * 
	 * @param underWifiOnly
	 */
	public void setUploadUnderWifiOnly(boolean underWifiOnly) {
		if (!mInited) {
			Logger.e(TAG, "[setUploadUnderWifiOnly] -> Uninitialized!");
			return;
		}

		// The old value is read before it is overwritten, so SyncService is notified only on an
		// actual change. Setting the same value twice sends no intent.
		boolean currentOption = nativeIsUploadUnderWifiOnly();
		nativeSetUploadUnderWifiOnly(underWifiOnly);
		if (currentOption != underWifiOnly) {
			Intent intent = new Intent(mContext, SyncService.class);
			intent.putExtra("notify", 1);
			mContext.startService(intent);
		}
	}

	/**
	 * 返回是否只允许在Wifi环境下进行上传
	 * <p>
	 * <b>方法名</b>：isUploadUnderWifiOnly
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * boolean 若返回 true ，则 SDK 只允许在 Wifi 网络下进行行程数据的上传；
	 * 若返回 false ，则 SDK 允许在任意网络环境下上传行程数据
	 * 
	 * <p>
	 */
	public boolean isUploadUnderWifiOnly() {
		// There is no init check here, so native is queried even before init() or after cleanup().
		return nativeIsUploadUnderWifiOnly();
	}

	/**
	 * Gets all car brand groups----as section name for SectionListItem.
	 * <pre><b>方法名</b>：getCarBrandSections
	 * </pre><b>功能描述</b>：
	 * 
	 * @return a string array.
	 * 
	 */
	public String[] getCarBrandSections() {
		if (!mInited) {
			Logger.e(TAG, "[getCarBrandSections] -> Uninitialized!");
			return new String[0];
		}

		return nativeGetCarBrandSections();
	}

	/**
	 * Gets all car brands of the special group.
	 * <pre><b>方法名</b>：getCarBrandsBySection
	 * </pre><b>功能描述</b>：
	 * 
	 * @param section group name
	 * @return a array.
	 * 
	 */
	public CarBrandListItem[] getCarBrandsBySection(String section) {
		if (!mInited) {
			Logger.e(TAG, "[getCarBrandsBySection] -> Uninitialized!");
			return new CarBrandListItem[0];
		}

		return nativeGetCarBrandsBySection(section);
	}

	/**
	 * Gets all car brands of the special group.
	 * <pre><b>方法名</b>：getCarBrandsBySectionIndex
	 * </pre><b>功能描述</b>：
	 * 
	 * @param sectionIndex group index
	 * @return a array.
	 * 
	 */
	public CarBrandListItem[] getCarBrandsBySectionIndex(int sectionIndex) {
		if (!mInited) {
			Logger.e(TAG, "[getCarBrandsBySectionIndex] -> Uninitialized!");
			return new CarBrandListItem[0];
		}

		return nativeGetCarBrandsBySectionIndex(sectionIndex);
	}

	/**
	 * Gets car models of the special car brand.
	 * <pre><b>方法名</b>：getCarModelsByBrand
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carBrand brand name
	 * @return a string array.
	 * 
	 */
	public String[] getCarModelsByBrand(String carBrand) {
		if (!mInited) {
			Logger.e(TAG, "[getCarModelsByBrand] -> Uninitialized!");
			return new String[0];
		}

		return nativeGetCarModelsByBrand(carBrand);
	}

	/**
	 * Gets car generations of the special car brand.
	 * <pre><b>方法名</b>：getCarGenerationsByModel
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carBrand brand name
	 * @param carModel model name
	 * @return a array.
	 * 
	 */
	public CarGenerationListItem[] getCarGenerationsByModel(String carBrand, String carModel) {
		if (!mInited) {
			Logger.e(TAG, "[getCarGenerationsByModel] -> Uninitialized!");
			return new CarGenerationListItem[0];
		}

		return nativeGetCarGenerationsByModel(carBrand, carModel);
	}

	/**
	 * Search the matched car brands of the typed keywords.
	 * <pre><b>方法名</b>：searchCarBrandsByKeyword
	 * </pre><b>功能描述</b>：
	 * 
	 * @param keyword pattern key words
	 * @return a array.
	 * 
	 */
	public BrandSearchResult[] searchCarBrandsByKeyword(String keyword) {
		if (!mInited) {
			Logger.e(TAG, "[searchCarBrandsByKeyword] -> Uninitialized!");
			return new BrandSearchResult[0];
		}

		return nativeSearchCarBrandsByKeyword(keyword);
	}

	/**
	 * Gets a group of supported car plate initial letters.
	 * <pre><b>方法名</b>：getCarPlateInitials
	 * </pre><b>功能描述</b>：
	 * 
	 * @return car plate initial letters.
	 * 
	 */
	public char[] getCarPlateInitials() {
		if (!mInited) {
			Logger.e(TAG, "[getCarPlateInitials] -> Uninitialized!");
			return new char[0];
		}

		// Each char of the native string is one plate initial.
		return nativeGetCarPlateInitials().toCharArray();
	}

	/**
	 * Verify format of user's car number
	 * <p>
	 * <b>方法名</b>：verifyCarNumber
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param carNumber
	 * @return whether the format is valid
	 */
	public boolean verifyCarNumber(String carNumber) {
		if (!mInited) {
			Logger.e(TAG, "[verifyCarNumber] -> Uninitialized!");
			return false;
		}

		return nativeVerifyCarNumber(carNumber);
	}

	/**
	 * Sets the user's car information.
	 * <pre><b>方法名</b>：setUserCar
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carInfo user's car info
	 * 
	 */
	public void setUserCar(UserCar carInfo) {
		if (!mInited) {
			Logger.e(TAG, "[setUserCar] -> Uninitialized!");
			return;
		}

		// A null car throws rather than returning quietly. Its insurance, purchase and last
		// maintenance dates must also be non-null, because their fields are read directly.
		if (carInfo == null) {
			throw new RuntimeException("UserCar is null!");
		}
		nativeSetUserCar(carInfo.carGenerationId, carInfo.licensePlate,
				carInfo.insuranceDate.year, carInfo.insuranceDate.month,
				carInfo.insuranceDate.day, carInfo.purchaseDate.year,
				carInfo.purchaseDate.month, carInfo.purchaseDate.day, carInfo.totalMileage,
				carInfo.lastMaintenanceMileage, carInfo.lastMaintenanceDate.year,
				carInfo.lastMaintenanceDate.month, carInfo.lastMaintenanceDate.day, carInfo.cid,
				carInfo.speedCorrect, carInfo.vinManually, carInfo.snPwd);
	}

	/**
	 * Queries the user's car information from remote server, the results will
	 * be sent as Event.queryCarSucc|Event.queryCarFailed.
	 * <p>
	 * <b>方法名</b>：queryRemoteUserCar
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 */
	public void queryRemoteUserCar() {
		if (!mInited) {
			Logger.e(TAG, "[queryRemoteUserCar] -> Uninitialized!");
			return;
		}

		// The demo device is checked before the network and login checks. A demo connection
		// therefore reports one demo car synchronously, with no network and no login needed.
		if (getDeviceType() == DeviceType.demoDevice) {
			notifyObdListeners(Event.queryCarSucc, new UserCar[] { UserCar.getDemoCar() });
			return;
		}

		// 1 表示网络不可用
		if (NativeEnv.getNetworkStatus() == 1) {
			Logger.d(TAG, "[queryRemoteUserCar] -> network unavailable.");
			notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.networkDisconnect);
			return;
		}

		final SessionInfo info = SessionInfo.getCurrent();
		// A user counts as logged in only with uid > 0 and a non-empty userId and token. Anything
		// less reports notLogined without a request.
		if ((info.uid <= 0) || TextUtils.isEmpty(info.userId) || TextUtils.isEmpty(info.token)) {
			notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.notLogined);
			return;
		}

		// The token goes out both in the query string and in the "token" header.
		String url = getObdServerHost() + "/user/car/query?token=" + info.token + "&user_id="
				+ info.userId;

		SdkHttpHandler httpHandler = createHttpHandler();
		if (httpHandler == null) {
			Logger.e(TAG, "[queryRemoteUserCar] -> createHTTPHandler() fails!");
			notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.networkError);

			return;
		}

		httpHandler.setRequest(url, HttpHandler.HttpRequestType.GET);
		httpHandler.setHeader("token", info.token);
		httpHandler.setListener(new SdkHttpHandler.SdkHttpListener() {
			@Override
			public void onResponse(int statusCode, JSONObject body, int resultCode) {
				// The HTTP status is checked first. resultCode is the server's own code inside the
				// body, read only after a 200 status and a parsed body.
				if (statusCode != 200) { // http status error
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.networkError);
					return;
				}

				if (body == null) {
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.jsonParseFailed);
					return;
				}

				switch (resultCode) {
				case SdkHttpHandler.ResponseCode.ok: {
					UserCar[] cars = UserCar.createArrayFromJson(body);
					// A success response with no cars is reported as a parse failure, not as an
					// empty success.
					if (cars.length <= 0) {
						notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.jsonParseFailed);
						break;
					}

					// Cars are stored for this user and then reloaded from the local database.
					// Listeners receive what was persisted, not the parsed array, and a store or
					// reload failure reports noResult.
					if (UserCar.storeUserCars(info.userId, cars)) {
						LocalUserCarResult result = new LocalUserCarResult();
						if (result.load()) {
							notifyObdListeners(Event.queryCarSucc, result.userCars);
						} else {
							notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.noResult);
						}
					} else {
						notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.noResult);
					}
					break;
				}

				case SdkHttpHandler.ResponseCode.notLogin:
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.notLogined);
					break;

				case SdkHttpHandler.ResponseCode.invalidParameter:
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.parametersWrong);
					break;

				case SdkHttpHandler.ResponseCode.tokenExpired:
					// On an expired token, the stored token for this user is cleared before
					// unauthorized is reported.
					UserInfo.clearToken(info.userId, info.token);
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.unauthorized);
					break;

				case SdkHttpHandler.ResponseCode.refused:
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.serverDenied);
					break;

				case SdkHttpHandler.ResponseCode.internalError:
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.networkError);
					break;

				default:
					notifyObdListeners(Event.queryCarFailed, CarInfoResponseErr.noResult);
				}
			}
		});

		httpHandler.execute();
	}

	/**
	 * Queries the user's bound car(s) information from local db immediately.
	 * <pre><b>方法名</b>：queryLocalUserCar
	 * </pre><b>功能描述</b>：
	 * 
	 * @return car(s) information from local db
	 * 
	 */
	public LocalUserCarResult queryLocalUserCar() {
		if (!mInited) {
			Logger.e(TAG, "[queryLocalUserCar] -> Uninitialized!");
			// When uninitialised, this returns an empty car list tagged notLogined. Otherwise the
			// load result is not checked here, and the returned object carries whatever load()
			// left in it.
			return new LocalUserCarResult(new UserCar[0], CarInfoResponseErr.notLogined);
		}

		LocalUserCarResult result = new LocalUserCarResult();
		result.load();
		return result;
	}

	/**
	 * Gets car detail information of the special car from local sys db.
	 * <pre><b>方法名</b>：getCarDetailByCarInfo
	 * </pre><b>功能描述</b>：
	 * 
	 * @param carInfo special car with model and generation information
	 * @return car detail information
	 * 
	 */
	public CarDetail getCarDetailByCarInfo(UserCar carInfo) {
		if (!mInited) {
			Logger.e(TAG, "[getCarInfo] -> Uninitialized!");
			return new CarDetail("", "", "", "");
		}

		// carInfo must be non-null, because only its generation id is passed on.
		return nativeGetCarDetailByGenerationId(carInfo.carGenerationId);
	}

	/**
	 * Gets the maintenance parameters of the user's car.
	 * <pre><b>方法名</b>：getCarMaintenanceParameters
	 * </pre><b>功能描述</b>：
	 * 
	 * @return null if both total mileage and last maintenance mileage are unset
	 * 
	 */
	public MaintenanceParameters getCarMaintenanceParameters() {
		if (!mInited) {
			Logger.e(TAG, "[getCarMaintenanceParameters] -> Uninitialized!");
			return null;
		}
		MaintenanceParameters p = nativeGetCarMaintenanceParameters();
		// -1 marks an unset mileage. null is returned only when both are unset. If only one is
		// unset, the object is returned with -1 in that field.
		if (p.totalMileage == -1 && p.lastMaintenanceMileage == -1) {
			return null;
		}
		return p;
	}

	/**
	 * 反馈当前爱车的保养状态
	 * <p>
	 * <b>方法名</b>：getCurrentMaintenanceState
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param state current maintenance state
	 * @return result code
	 */
	public int getCurrentMaintenanceState(MaintenanceState state) {
		if (!mInited) {
			Logger.e(TAG, "[getCurrentMaintenanceState] -> Uninitialized!");
			// This returns 2 without touching native. state must be non-null when initialised.
			return 2;
		}

		return nativeGetCurrentMaintenanceState(state.get());
	}

	/**
	 * Sends query for user's car maintenance info to remote server.
	 * <p>
	 * <b>方法名</b>：queryRemoteMaintenanceInfo
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 */
	public void queryRemoteMaintenanceInfo() {
		if (!mInited) {
			Logger.e(TAG, "[queryRemoteMaintenanceInfo] -> Uninitialized!");
			return;
		}

		nativeQueryRemoteMaintenanceInfo();
	}

	/**
	 * Queries local scheme cache to see if the special car need maintenance.
	 * 
	 * <pre><b>方法名</b>：queryMaintenanceInfoByLocalSchemeCache
	 * </pre><b>功能描述</b>：
	 * 
	 * @return maintenance info
	 * 
	 */
	public MaintenanceInfo queryMaintenanceInfoByLocalSchemeCache() {
		if (!mInited) {
			Logger.e(TAG, "[queryMaintenanceInfoByLocalSchemeCache] -> Uninitialized!");
			return new MaintenanceInfo(MaintenanceResult.sdkIsUninitialized, "SDK is unintialized.", null);
		}

		return nativeQueryMaintenanceInfoByLocalSchemeCache();
	}

	/**
	 * Gets version information of SDK.
	 * <p>
	 * <b>方法名</b>：getVersion
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 */
	public String getVersion() {
		if (!mInited) {
			Logger.e(TAG, "[getVersion] -> Uninitialized!");
			return "";
		}

		return nativeGetVersion();
	}

	/**
	 * Sets server's host address which is used to verify user and device.
	 * <p>
	 * <b>方法名</b>：setAuthServerHost
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param host host of the server to verify user
	 * @return true means successful, false fails
	 */
	public boolean setAuthServerHost(String host) {
		if (!mInited) {
			Logger.e(TAG, "[setAuthServerHost] -> Uninitialized!");
			return false;
		}

		Logger.d(TAG, "AuthServerHost: " + host);
		return nativeSetAuthServerHost(host);
	}

	/**
	 * Sets server's host address.
	 * <pre><b>方法名</b>：setObdServerHost
	 * </pre><b>功能描述</b>：
	 * 
	 * @param host host of the server
	 * @return true means successful, false fails
	 * 
	 */
	public boolean setObdServerHost(String host) {
		if (!mInited) {
			Logger.e(TAG, "[setObdServerHost] -> Uninitialized!");
			return false;
		}

		Logger.d(TAG, "ObdServerHost: " + host);
		return nativeSetObdServerHost(host);
	}

	/**
	 * Loads all oil price areas.
	 * <pre><b>方法名</b>：loadOilAreaList
	 * </pre><b>功能描述</b>：
	 * 
	 * @return oil area list
	 * 
	 */
	public OilArea[] loadOilAreaList() {
		if (!mInited) {
			Logger.e(TAG, "[loadOilAreaList] -> Uninitialized!");
			return new OilArea[0];
		}

		return nativeLoadOilAreaList();
	}

	/**
	 * Loads all oil types in a special area.
	 * <pre><b>方法名</b>：loadOilTypeListByArea
	 * </pre><b>功能描述</b>：
	 * 
	 * @param cityId ID of the area
	 * @return oil type list
	 * 
	 */
	public OilType[] loadOilTypeListByArea(int cityId) {
		if (!mInited) {
			Logger.e(TAG, "[loadOilTypeListByArea] -> Uninitialized!");
			return new OilType[0];
		}

		return nativeLoadOilTypeListByArea(cityId);
	}

	/**
	 * Loads the settings for current user's oil settings state
	 * <p>
	 * <b>方法名</b>：loadCurrentOilSetting
	 * </p>
	 * <b>功能描述</b>：
	 */
	public OilSetting loadCurrentOilSetting() {
		if (!mInited) {
			Logger.e(TAG, "[loadCurrentOilSetting] -> Uninitialized!");
			return new OilSetting(0, "", 0, "", 0, false, 0);
		}

		return nativeLoadCurrentOilSetting();
	}

	/**
	 * Sets the oil price at the special area
	 * 
	 * <p>
	 * <b>方法名</b>：setOilPriceByArea
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param cityId ID of area for the price
	 */
	public boolean setOilPriceByArea(int cityId) {
		if (!mInited) {
			Logger.e(TAG, "[setOilPriceByArea] -> Uninitialized!");
			return false;
		}

		return nativeSetOilPriceByArea(cityId);
	}

	/**
	 * Sets the oil for the special type
	 * <p>
	 * <b>方法名</b>：setOilPriceByType
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param typeId ID of the oil type
	 */
	public boolean setOilPriceByType(int typeId) {
		if (!mInited) {
			Logger.e(TAG, "[setOilPriceByType] -> Uninitialized!");
			return false;
		}

		return nativeSetOilPriceByType(typeId);
	}

	/**
	 * Sets the custom input oil price
	 * <p>
	 * <b>方法名</b>：setCustomOilPrice
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param oilPrice oil price
	 */
	public boolean setCustomOilPrice(int oilPrice) {
		if (!mInited) {
			Logger.e(TAG, "[setCustomOilPrice -> Uninitialized!]");
			return false;
		}

		return nativeSetCustomOilPrice(oilPrice);
	}

	/**
	 * Refresh the oil price of current area
	 * <p>
	 * <b>方法名</b>：refreshOilPrice
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 */
	public void refreshOilPrice() {
		if (!mInited) {
			Logger.e(TAG, "[refreshOilPrice] -> Uninitialized!");
			return;
		}

		nativeRefreshOilPrice();
	}

	/**
	 * Refresh the oil price of the special area
	 * <pre><b>方法名</b>：refreshOilPricesByArea
	 * </pre><b>功能描述</b>：
	 * 
	 * @param cityId ID of the area
	 * 
	 */
	public void refreshOilPricesByArea(int cityId) {
		if (!mInited) {
			Logger.e(TAG, "[refreshOilPricesByArea] -> Uninitialized!");
			return;
		}

		nativeRefreshOilPricesByArea(cityId);
	}

	/**
	 * Queries the detail information corresponded to the special fault code
	 * <p>
	 * <b>方法名</b>：queryFaultCodeInfo
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param faultCode 故障代码
	 * @return 查询得到的故障信息
	 */
	public FaultCodeInfoItem[] queryFaultCodeInfo(String faultCode) {
		if (!mInited) {
			Logger.e(TAG, "[queryFaultCodeInfo] -> Uninitialized!");
			return new FaultCodeInfoItem[0];
		}

		return nativeQueryFaultCodeInfo(faultCode);
	}

	/**
	 * Clears DTCs(diagnostic trouble codes) in the car。
	 * <p>
	 * <b>方法名</b>：clearDTCs
	 * </p>
	 */
	public void clearDTCs() {
		if (!mInited) {
			Logger.e(TAG, "[clearDTCs] -> Uninitialized!");
			return;
		}
		if (Log.isLoggable(LogTag.GLOBAL, VERBOSE)) {
			Log.d(LogTag.GLOBAL, "  clearDTCs");
		}

		nativeClearDTCs();
	}

	/**
	 * Voice broadcast interface
	 * <p>
	 * <b>方法名</b>：speak
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 * 
	 * @param ttsText Text that needs to be spoken by TTS
	 */
	public void speak(String ttsText) {
		NaviCoreUtil.speak(ttsText);
	}

	/**
	 * 是否需要进行OBD Log的抓取
	 * <p>
	 * <b>方法名</b>：needObdLog
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * boolean
	 */
	public boolean needObdLog() {
		return mNeedObdLog;
	}

	/**
	 * Reads trip resume options of the current user.
	 * <pre><b>方法名</b>：getTripResumeOptions
	 * </pre><b>功能描述</b>：
	 * 
	 * @return current user's trip resume options
	 * 
	 */
	public TripResumeOptions getTripResumeOptions() {
		if (!mInited) {
			Logger.e(TAG, "[getTripResumeOptions] -> Uninitialized!");
			// Before init this returns the default: resume enabled with a 10-minute interval.
			return new TripResumeOptions(true, 10);
		}

		return nativeGetTripResumeOptions();
	}

	/**
	 * Sets trip resume options of the current user.
	 * <pre><b>方法名</b>：setTripResumeOptions
	 * </pre><b>功能描述</b>：
	 * 
	 * @param options resume options to be set
	 * @return true 成功设置，false设置失败
	 * 
	 */
	public boolean setTripResumeOptions(TripResumeOptions options) {
		if (!mInited) {
			Logger.e(TAG, "[setTripResumeOptions] -> Uninitialized!");
			return false;
		}

		return nativeSetTripResumeOptions(options.enabled, options.maxIntervalInMinutes);
	}

	/**
	 * 取消当前正在进行的自动尝试连接的过程 <h6>详细描述:</h6>
	 */
	public void cancelReconnecting() {
		if (!mInited) {
			Logger.e(TAG, "[cancelReconnecting] -> Uninitialized!");
			return;
		}
		if (Log.isLoggable(LogTag.CONNECT, VERBOSE)) {
			Log.d(LogTag.CONNECT, "  cancelReconnecting:取消当前正在进行的自动尝试连接过程");
		}

		nativeCancelReconnecting();
	}

	/**
	 * 终止行程，通常用于用户手动停止行程 <h6>详细描述:</h6>
	 * 
	 * @param discard 是否放弃统计本次行程的数据
	 */
	public void stopTrip(boolean discard) {
		if (!mInited) {
			Logger.e(TAG, "[stopTrip] -> Uninitialized!");
			return;
		}
		if (Log.isLoggable(LogTag.CONNECT, VERBOSE)) {
			Log.d(LogTag.CONNECT, "  stopTrip:用于用户手动终止行程");
		}

		nativeStopTrip(discard);
	}

	/**
	 * 用户停止行程后还可再恢复之前的行程，该接口用以用户决定恢复时调用以重启行程 <h6>详细描述:</h6>
	 */
	public void restoreTrip() {
		if (!mInited) {
			Logger.e(TAG, "[restoreTrip] -> Uninitialized!");
			return;
		}
		if (Log.isLoggable(LogTag.CONNECT, VERBOSE)) {
			Log.d(LogTag.CONNECT, "  restoreTrip:用于手动终止行程后重新开始行程");
		}

		nativeRestoreTrip();
	}

	/**
	 * 返回工作模式
	 * 
	 * @return 工作模式
	 */
	public int getMode() {
		if (!mInited) {
			Logger.e(TAG, "[getMode] -> Uninitialized!");
			return Mode.standard;
		}

		// The mode comes from the Java-side cache, not from nativeGetMode. mCurrentMode is static
		// and is not reset by cleanup, so it keeps the last value set through setMode.
		return mCurrentMode;
	}

	/**
	 * 设置工作模式 <h6>详细描述:</h6>
	 * 
	 * @param mode 模式id，请参照Manager.Mode.[standard|detail]
	 */
	public void setMode(int mode) {
		if (!mInited) {
			Logger.e(TAG, "[setMode] -> Uninitialized!");
			return;
		}

		// The mode is cached before native is told, and it is not checked against Mode.standard or
		// Mode.detail.
		mCurrentMode = mode;
		nativeSetMode(mode);
	}

	/**
	 * 获取当前的命令列表
	 * 
	 * @return 返回当前正在使用的命令表的信息
	 */
	public CommandItemDesc[] getCommandTable() {
		if (!mInited) {
			Logger.e(TAG, "[getCommandTable] -> Uninitialized!");
			return new CommandItemDesc[0];
		}

		return nativeGetCommandTable();
	}

	/**
	 * 获取一个当前最新的详细命令结果集
	 * 
	 * @return 当前详细命令结果集，不一定现在正处于详细模式中，也可能是切换到标准模式之前的详细命令结果集
	 */
	public CommandResultDesc[] getAdditionalDetailCommandResult() {
		if (!mInited) {
			Logger.e(TAG, "[getAdditionalDetailCommandResult] -> Uninitialized!");
			return new CommandResultDesc[0];
		}

		return nativeGetAdditionalDetailCommandResult();
	}

	/**
	 * Gets the car info which user seleted that has not been bound.
	 * 
	 * @return null if the car is not available
	 * 
	 */
	public UserCar getRecentAnonymousCarInfo() {
		if (!mInited) {
			Logger.e(TAG, "[getRecentAnonymousCarInfo] -> Uninitialized!");
			return null;
		}

		return nativeGetRecentAnonymousCarInfo();
	}

	public boolean isCurrentTripResumed() {
		if (mInited) {
			return nativeIsCurrentTripResumed();
		}

		Logger.e(TAG, "[isCurrentTripResumed] -> Uninitialized!");
		return false;
	}

	/**
	 * Reads whether the current car's mileage has been regulated.
	 * <pre><b>方法名</b>：isCarMileageRegulated
	 * </pre><b>功能描述</b>：
	 * 
	 * @return true means regulated, or not
	 * 
	 */
	public boolean isCarMileageRegulated() {
		if (mInited) {
			return nativeIsCarMileageRegulated();
		}

		Logger.e(TAG, "[isCarMileageRegulated] -> Uninitialized!");
		return false;
	}

	public long getCarMileageRegulatingTime() {
		if (mInited) {
			return nativeGetCarMileageRegulatingTime();
		}

		Logger.e(TAG, "[getCarMileageRegulatingTime] -> Uninitialized!");
		return 0;
	}

	public void doCarMileageRegulating() {
		if (mInited) {
			nativeDoCarMileageRegulating();
		} else {
			Logger.e(TAG, "[doCarMileageRegulating] -> Uninitialized!");
		}
	}

	public boolean enableLogReporter(boolean enabled) {
		if (mInited) {
			return nativeEnableLogReporter(enabled);
		}

		Logger.e(TAG, "[enableLogReporter] -> Uninitialized!");
		return false;
	}

	public boolean isLogReporterEnabled() {
		if (mInited) {
			return nativeIsLogReporterEnabled();
		}

		Logger.e(TAG, "[isLogReporterEnabled] -> Uninitialized!");
		return false;
	}

	public DateTime[] getLogDateTimeRange() {
		if (mInited) {
			return nativeGetLogRange();
		}

		Logger.e(TAG, "[getLogDateTimeRange] -> Uninitialized!");
		return new DateTime[0];
	}

	public boolean commitLogReport(RequriedLogInfo reportInfo) {
		if (mInited) {
			// Null fields are replaced with the defaults given on RequriedLogInfo: an empty
			// feedback and fault type "1". The key and value arrays are matched by index.
			// reportInfo itself must not be null.
			String feedback = (reportInfo.feedback == null ? "" : reportInfo.feedback);
			String faultType = (reportInfo.faultType == null ? "1" : reportInfo.faultType);

			return nativeCommitLogReport(new String[] { "feedback", "fault_type" }, new String[] {
					feedback, faultType });
		}

		Logger.e(TAG, "[commitLogReport] -> Uninitialized!");
		return false;
	}

	public void queryRemoteCarModelInfo(String generationId, int oilTypeId) {
		if (mInited) {
			nativeQueryRemoteCarModelInfo(generationId, oilTypeId);
		} else {
			Logger.e(TAG, "[queryRemoteCarModelInfo] -> Uninitialized!");
		}
	}

	public LocalCarModelInfoResult queryLocalCarModelInfo(String generationId, int oilTypeId) {
		if (mInited) {
			return nativeQueryLocalCarModelInfo(generationId, oilTypeId);
		}

		Logger.e(TAG, "[queryLocalCarModelInfo] -> Uninitialized!");
		return new LocalCarModelInfoResult(2, "JNI uninitialized.", null);
	}

	/**
	 * Method encapsulation for accessing CompactObdService in background.
	 * <p>
	 * <b>方法名</b>：enableCompactService
	 * </p>
	 * <b>功能描述</b>：
	 * 
	 * @param enabled E.g. false for stopping service
	 */
	public boolean enableCompactService(boolean enabled) {
		if (mInited) {
			boolean ret = nativeEnableCompactService(enabled);

			// Only a successful disable stops the service, and only if it is running. Enabling
			// does not start CompactObdService here.
			if (ret && (!enabled)) {
				// 如果是关闭，则要确保服务一定已经关闭
				if (NativeEnv.isServiceRunning(CompactObdService.class.getName())) {
					mContext.stopService(new Intent(mContext, CompactObdService.class));
				}
			}

			return ret;
		}

		Logger.e(TAG, "[enableCompactService] -> Uninitialized!");
		return false;
	}

	public boolean isCompactServiceEnabled() {
		if (mInited) {
			return nativeIsCompactServiceEnabled();
		}

		Logger.e(TAG, "[isCompactServiceEnabled] -> Uninitialized!");
		return false;
	}

	/**
	 * Sends a custom command request.
	 * <pre><b>方法名</b>：sendCustomCommandRequest
	 * </pre><b>功能描述</b>：
	 * 
	 * @return true means sending succ, false fails
	 * 
	 */
	public boolean sendCustomCommandRequest(String pid) {
		if (mInited) {
			return nativeSendCustomCommandRequest(pid);
		}

		Logger.e(TAG, "[sendCustomCommandRequest] -> Uninitialized");
		return false;
	}

	/**
	 * 返回产品代号
	 * <p>
	 * <b>方法名</b>：getProductId
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * String
	 */
	public String getProductId() {
		if (mInited) {
			return nativeGetProductId();
		}

		Logger.e(TAG, "[getProductId] -> Uninitialized");
		return "";
	}

	/**
	 * 返回鉴权服务主机
	 * <p>
	 * <b>方法名</b>：getAuthServerHost
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * String
	 */
	public String getAuthServerHost() {
		if (mInited) {
			return nativeGetAuthServerHost();
		}

		Logger.e(TAG, "[getAuthServerHost] -> Uninitialized");
		return "";
	}

	/**
	 * 返回服务主机
	 * <p>
	 * <b>方法名</b>：getObdServerHost
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * String
	 */
	public String getObdServerHost() {
		if (mInited) {
			return nativeGetObdServerHost();
		}

		Logger.e(TAG, "[getObdServerHost] -> Uninitialized");
		return "";
	}

	public static String getObdSDKTripServerHost() {
		return "http://obd.example/api2";
	}

	/**
	 * 获取compact互斥的应用包名
	 * 
	 * @return
	 */
	public String getCompactServiceMutexAppName() {
		if (mInited) {
			return nativeGetCompactServiceMutexAppName();
		}

		Logger.e(TAG, "[getCompactServiceMutexAppName] -> Uninitialized");
		return "";
	}

	/**
	 * 添加compact互斥的应用包名
	 * 
	 * @param appName
	 * @return
	 */
	public boolean setCompactServiceMutexAppName(String appName) {
		if (mInited) {
			return nativeSetCompactServiceMutexAppName(appName);
		}

		Logger.e(TAG, "[setCompactServiceMutexAppName] -> Uninitialized");
		return false;
	}

	boolean setAdapterEnabledFlag(boolean isEnabled) {
		if (mInited) {
			return nativeSetAdapterEnabledFlag(isEnabled);
		}

		Logger.e(TAG, "[setAdapterEnabledFlag] -> Uninitialized");
		return false;
	}

	boolean getAdapterEnabledFlag() {
		if (mInited) {
			return nativeGetAdapterEnabledFlag();
		}

		Logger.e(TAG, "[getAdapterEnabledFlag] -> Uninitialized");
		return false;
	}

	/**
	 * 设置额外协议信息
	 * 
	 * @param exInfo 采集类型和渠道号
	 */
	public boolean setExtraTripInfo(ExtraTripInfo exInfo) {
		if (mInited) {
			// A null argument returns false without calling native.
			if (exInfo == null)
				return false;
			return nativeSetExtraTripInfo(exInfo.collectType, exInfo.channel);
		}

		Logger.e(TAG, "[setExtraTripInfo] -> Uninitialized!");
		return false;
	}

	/**
	 * 获取额外协议信息
	 * 
	 * @return 采集类型或渠道号为空时返回null
	 */
	public ExtraTripInfo getExtraTripInfo() {
		if (mInited) {
			ExtraTripInfo exTripInfo = nativeGetExtraTripInfo();
			// The object from native must be non-null. If either the channel or the collect type
			// is empty, the caller gets null rather than a partial result.
			if (TextUtils.isEmpty(exTripInfo.channel) || TextUtils.isEmpty(exTripInfo.collectType))
				return null;
			return exTripInfo;
		}

		Logger.e(TAG, "[getExtraTripInfo] -> Uninitialized!");
		return null;
	}

	/**
	 * 生成http处理封裝对象
	 * <p>
	 * <b>方法名</b>：createHttpHandler
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * SdkHttpHandler
	 */
	SdkHttpHandler createHttpHandler() {
		// This returns null when uninitialised, so callers must check the result, as
		// queryRemoteUserCar does before building a request.
		if (!mInited) {
			Logger.e(TAG, "[createHttpHandler] -> Uninitialized");
			return null;
		} else {
			return new SdkHttpHandler(mContext, mAdditionalData);
		}
	}

	/**
	 * 绑定sn
	 * <p>
	 * <b>方法名</b>：bindSn
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 */
	public void bindSn(String snPwd) {
		if (!mInited) {
			Logger.e(TAG, "[bindSn] -> Uninitialized");
		} else {
			Sn.bind(snPwd);
		}
	}

	/**
	 * 解绑sn
	 * <p>
	 * <b>方法名</b>：unbindSn
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * void
	 */
	public void unbindSn() {
		if (!mInited) {
			Logger.e(TAG, "[unbindSn] -> Uninitialized");
		} else {
			Sn.unbind();
		}
	}

	/**
	 * 获取与当前连接的蓝牙设备对应的候选设备信息
	 * <p>
	 * <b>方法名</b>：getCandidateDeviceInfo
	 * </p>
	 * <b>功能描述</b>：
	 * <p>
	 * CandidateDeviceInfo
	 */
	public CandidateDeviceInfo getCandidateDeviceInfo() {
		if (!mInited) {
			Logger.e(TAG, "[getCandidateDeviceInfo] -> Uninitialized");
			return null;
		} else {
			return CandidateDeviceInfo.getCurrent();
		}
	}

	/**
	 * The OTA log is written before the init check, so it records calls made while uninitialised
	 * too.
	 */
	public boolean upgradeBox(String filePath, Upgrade upgradeState) {
		if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
			Log.d(LogTag.OTA, "mInited:" + mInited + "upgradeBox:" + filePath);
		}
		if (!mInited) {
			Logger.e(TAG, "[upgradeBox] -> Uninitialized");
			return false;
		} else {
			if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
				Log.e(LogTag.OTA, "----->nativeUpgradeBox:");
			}
			return nativeUpgradeBox(filePath, upgradeState);
		}
	}

	
	public void prepareUpgradeBox() {
		if (!mInited) {
			Logger.e(TAG, "[upgradeBox] -> Uninitialized");
			return;
		} else {
			nativePrepareUpgradeBox();
		}
	}

	public void stopReadThreadForUpgrage() {
		// This method and the reader-thread, Bluetooth and version calls below go straight to
		// native with no init check.
		nativeStopDataReaderThreadForUpgrade();
	}

	public void startReadThread() {
		nativeStartDataReaderThread();
	}

	public boolean isDataReaderThreadRunning() {
		return nativeIsDataReaderThreadRunning();
	}

	public boolean isBluetoothConnected() {
		return nativeIsBluetoothConnected();
	}

	/**
	 * 获取obd硬件版本号
	 * 
	 * @return
	 */
	public String getOBDVersion() {
		return nativeGetDeviceVersion();
	}

	/* 获取OTA特殊升级信息 */
	private static native OtaSpecial nativeGetOtaSpecial();

	/* 是否支持特殊OTA升级 */
	private static native boolean nativeGetObdOtaSpecialSurpport(String Brand);

	/* 执行特殊的车辆动作 */
	private static native int nativeExuSpecialCarAction(String Brand);

	/* 是否为V3特殊OTA升级 */
	private static native boolean nativeIsV3SpecialOta();

	/* 获取检测车速 */
	private static native int nativeGetCheckSpeed(int SpeedCount);

	/* 获取手动设置的vin */
	private static native String nativeGetObdVinManual();

	/* 更新手动设置的vin */
	private static native int nativeUpdateObdVinManual(String ObdVinManual);

	/** 获取TPMS数据 */
	private static native RealTimeDataTPMS nativeGetTPMSData(int index);

	/** 是否支持TPMS */
	private static native boolean nativeIsSupportTPMS();

	private static native boolean nativeSaveGPSData(GpsInfo gpsInfo);

	private static native String[][][] nativeGetGPSData(long insertTime, int size);

	/**
	 * 启动物理检测
	 */
	private static native void nativePhysicalStartCheck();

	/**
	 * 获取OTA专用接口
	 * 
	 * @return
	 */
	public OtaSpecial getOtaSpecial() {
		if (!mInited) {
			Logger.e(TAG, "[getOtaSpecial] -> Uninitialized");
			return null;
		}
		return nativeGetOtaSpecial();
	}

	/**
	 * 是否支持特殊OTA升级
	 * 
	 * @param branch
	 * @return
	 */
	public boolean getObdOtaSpecialSurpport(String branch) {
		// The OTA, VIN, TPMS, GPS and physical-check methods from here to the end call native
		// directly, with no init check.
		return nativeGetObdOtaSpecialSurpport(branch);
	}

	/**
	 * 执行OTA专属动作
	 * 
	 * @param cmd
	 */
	public int exuSpecialCarAction(String cmd) {
		return nativeExuSpecialCarAction(cmd);
	}

	/**
	 * 是否为V3特殊OTA升级
	 * 
	 * @return
	 */
	public boolean isV3SpecialOta() {
		return nativeIsV3SpecialOta();
	}

	/**
	 * 获取检测车速
	 * 
	 * @param num
	 * @return
	 */
	public int getCheckSpeed(int num) {
		return nativeGetCheckSpeed(num);
	}

	/**
	 * 获取手动设置的vin
	 * 
	 * @return
	 */
	public String getGetObdVinManual() {
		return nativeGetObdVinManual();
	}

	/**
	 * 更新手动设置的vin
	 * 
	 * @param vin
	 * @return 结果码
	 */
	public int updateObdVinManual(String vin) {
		return nativeUpdateObdVinManual(vin);
	}

	/**
	 * 获取TPMS数据 index: 0-3 对应四个轮胎
	 * 
	 * @param index
	 * @return
	 */
	public RealTimeDataTPMS getTPMSData(int index) {
		return nativeGetTPMSData(index);
	}

	/**
	 * 获取所有电子TPMS数据
	 * 
	 * @return
	 */
	RealTimeDataTPMS[] dataTMPS = new RealTimeDataTPMS[4];

	/**
	 * The same four-element array is refilled and returned on every call. A caller that keeps the
	 * array sees its contents replaced by the next call. Index i holds the tyre matching event
	 * dataUpdateTPMS0 + i.
	 */
	public RealTimeDataTPMS[] getAllTPMSData() {
		for (int i = 0; i < 4; i++)
			dataTMPS[i] = nativeGetTPMSData(i);
		return dataTMPS;
	}

	/**
	 * 是否支持电子TPMS
	 * 
	 * @return
	 */
	public boolean IsSupportTPMS() {
		return nativeIsSupportTPMS();
	}

	/**
	 * 保存GPS坐标
	 * 
	 * @return
	 */
	public boolean saveGpsData(GpsInfo gpsInfo) {
		return nativeSaveGPSData(gpsInfo);
	}

	/**
	 * 获得GPS坐标
	 * 
	 * @param insertTime
	 * @param count
	 * @return
	 */
	public String[][][] getGpsData(long insertTime, int count) {
		return nativeGetGPSData(insertTime, count);
	}

	/**
	 * 启动自检
	 * @return 
	 */
	public boolean startPhysical() {
		// The native call returns nothing, so this always reports true.
		nativePhysicalStartCheck();
		return true;
	}
}
