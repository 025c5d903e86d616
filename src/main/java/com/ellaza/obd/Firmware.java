/*
 * Runs over-the-air firmware upgrades for the OBD box: it reads the box's firmware version and
 * VIN, asks the trip server for an upgrade package, then downloads and unzips it or passes it to
 * FirmwareFlash. When Bluetooth is connected, the version comes from Manager on a worker thread
 * with a 3-second Handler timeout; otherwise it comes from Db rows keyed by the session's obdMac.
 * Every server response that parses is cached in Db so the offline path can rebuild a VersionInfo
 * from it. Results go to Manager listeners as EventData under the firmwareOTA event. initParma
 * must supply brand and series before an online check, or no request is sent. The singleton
 * registers as a Manager listener and saves the version and VIN on each obdConnectSucc event.
 */
package com.ellaza.obd;

import static android.util.Log.VERBOSE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ellaza.android.log.Log;
import com.ellaza.android.log.LogTag;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Firmware</b>是关于 OBD固件的类，包括OTA，查看储存在OBD硬件中的版本号等信息。
 */
public final class Firmware implements Manager.Listener {//TODO 应该基于Manager

	private static final String TAG = "Firmware";
	
	/**
	 * Handler message code for the read timeout, posted with a 3000 ms delay by readVersionAT and
	 * removed by the worker once it gets a reply.
	 */
	private static final int ATI_TIMEOUT = 1111;
    /**
     * Worker thread that makes the blocking Manager.getOBDVersion call; the timeout branch clears
     * it.
     */
    private Thread ATCmdThread;
    /**
     * Created anew on each readVersionAT call. The timeout branch sets it to null so that a late
     * worker result no longer posts VERSION.
     */
    private Handler mHandler;
    /**
     * Handler message code the worker posts after it stores a trimmed version in mVersion.
     */
    protected static final int VERSION = 321;
	
	private static Firmware sInstance;

	//TODO 不要持有Context？如果在适当的时候置空sInstance，持有也不会造成泄露
	private Context mContext;

	/**
	 * Version value used when the Bluetooth read times out. checkNewVersion treats it specially by
	 * trying cached Db version info first.
	 */
	protected static final String MAPBAR4 = "MAPBAR4";

    /**
     * The three values below are sent as select_tag by newVersionApi, chosen from thirdCar: "9"
     * when thirdCar equals "9", "1" when thirdCar is empty, "2" otherwise.
     */
    private final String VIN_CAR = "1";
    private final String USER_CAR = "2";
    private final String SELECT_TAG = "9";
    
    LocalUserCarResult userCars;
    
    UserCar uCar; //用户车辆信息
    private String firstCar;//品牌
    private String secondCar;//车系
    private String thirdCar;//车型
    
	/* 当前底层获取到的固件版本号 */
	private String mVersion;
	/** 升级包信息 */ 
	private VersionInfo versionInfo;
	/** 当前专车 VIN */
	private String mVin;
	/**
	 * Receives download results from down and is passed on to FirmwareFlash.upgradeBox for flash
	 * results. Codes 20 and 21 mean success; 42–44 are download or flash failures.
	 */
	public static interface UpgradeCallback {
		public static final int STATUSCODE_DOWN_OK = 20;
		public static final int STATUSCODE_FLASH_OK = 21;
		public static final int STATUSCODE_DOWN_FAILED = 42;
		public static final int STATUSCODE_DOWN_NOCONNECTIVITY = 43;
		public static final int STATUSCODE_FLASH_FAILED = 44;
		/**
		 * 下载结果
		 * @param statusCode {@link #STATUSCODE_DOWN_OK}, {@link #STATUSCODE_DOWN_FAILED}, {@link #STATUSCODE_DOWN_NOCONNECTIVITY}
		 * @param file
		 */
		public void onDownResult(int statusCode, File file);

		/**
		 * Forwarded from the HTTP handler's onProgress while the zip downloads; the counts are
		 * bytes.
		 */
		public void onDownProgress(int loadByte, int totalByte);

		public void onFlashResult(int statusCode, File FlagIndex);

		public void onFlashProgress(int progress, int totalProgress);

	}

	/**
	 * onRsp receives the version, or null when Bluetooth is down. On timeout both methods run,
	 * onRsp first, each with MAPBAR4.
	 */
	private interface ATCmdCallback {
		public void onRsp(String msg);
		public void onTimeout(String msg);
	}

	/**
	 * Stores brand, series and model for the server query. requestVersionInfo makes the request
	 * only when the first two are non-empty. thirdCar also picks m_model and select_tag in
	 * newVersionApi.
	 */
	public void initParma(String firstCar,String secondCar,String thirdCar){
		this.firstCar = firstCar;
		this.secondCar = secondCar;
		this.thirdCar = thirdCar;
		if (Log.isLoggable(LogTag.OTA, VERBOSE)){
			Log.d(LogTag.OTA, " firstCar-->> "+firstCar+"--secondCar--->"+secondCar+"--thirdCar-->"+thirdCar);
		}
	}
	/** 错误代码 */
	public class EventData {
		/**
		 * 成功
		 */
		public static final int RSPCODE_RESULT_OK = 20;
		/** 从底层读版本号失败 */
		public static final int RSPCODE_READVERSIONAT_FAILED = 41;
		/**
		 * Sent by readVersion when Bluetooth is down and Db holds no version for the current
		 * obdMac.
		 */
		public static final int RSPCODE_READVERSIONDB_FAILED = 42;
		/** 无信息 */
		public static final int RSPCODE_RESULT_FAILED_NORESULT = 43;
		/** 无新版本 */
		public static final int RSPCODE_RESULT_FAILED_NONEWVERSION = 44;
		/**
		 * Sent for a non-200 HTTP status, and for any response code that newVersionApi does not
		 * map to another code.
		 */
		public static final int RSPCODE_HTTP_FAILED = 45;
		public static final int RSPCODE_RESULT_JSONEXCEPTION = 46;
		
		/**
		 * Sent by a non-silent check when the read version contains neither "BLV" nor "MAPBAR627"
		 * (nor MAPBAR4).
		 */
		public static final int RSPCODE_READVERSIONDB_NOTV3 = 47;
		/**
		 * Sent when the phone is offline and Db has no cached version info for the box.
		 */
		public static final int RSPCODE_READVERSIONDB_NOCONNECTIVITY = 48;
		
		/**
		 * Sent after the server reports an expired token and UserInfo.clearToken has run.
		 */
		public static final int RSPCODE_RESULT_TOKEN_INVALID = 49;
		/**
		 * 通信出错原因
		 */
		private int rspCode;
		/**
		 * Holds the VersionInfo when rspCode is RSPCODE_RESULT_OK; it stays null for every other
		 * code sent here.
		 */
		private Object rspObj;
		/**
		 * @return the rspCode
		 */
		public int getRspCode() {
			return rspCode;
		}
		/**
		 * @return the rspObj
		 */
		public Object getRspObj() {
			return rspObj;
		}
		/**
		 * @param rspCode
		 *            the rspCode to set
		 */
		public void setRspCode(int rspCode) {
			this.rspCode = rspCode;
		}
		/**
		 * @param rspObj
		 *            the rspObj to set
		 */
		public void setRspObj(Object rspObj) {
			this.rspObj = rspObj;
		}
		
	}
	
	/**
	 * Upgrade package details, filled by jsonParseVersionInfo from the first element of the
	 * server's "data" array. The obd* fields record the box MAC, version and VIN the query was
	 * made for, taken from the request or from the Db cache.
	 */
	public class VersionInfo implements Serializable {
		private static final long serialVersionUID = -4706695234511810617L;
		/**
		 * 无需升级
		 */
		public static final int UPDATE_PRIORITY_NONEED = 0;
		/**
		 * 建议升级 - 通用版本
		 */
		public static final int UPDATE_PRIORITY_new_GENERAL = 1;
		/**
		 * 建议升级 - 专车版本
		 */
		public static final int UPDATE_PRIORITY_new_PROFESSIONAL  = 2;
		/**
		 * 必须升级 - 通用版本
		 */
		public static final  int UPDATE_PRIORITY_MUST_GENERAL  = 3;
		/**
		 * 必须升级 - 专车版本
		 */
		public static final  int UPDATE_PRIORITY__MUSTPROFESSIONAL  = 4;
		
		/** 升级信息,如检测时间 */
		private String versionTime;
		/** 是否高优先级升级
		 * <li/>0:无需升级
		 * <li/>1:建议升级通用版本
		 * <li/>2:建议升级专车版本
		 * <li/>3:必须升级通用版本
		 * <li/>4:必须升级专车版本
		 */
		private int isMustUpdate;
		/** 固件升级信息版本 */
		private String versionInfo;
		/** 新版本固件压缩包链接 */
		private String binUrl;
		
		/** 服务器上检测到新版本号 */
		private String version;
		
		//FIXME 可能不需要。具体信息后期维护
		/** true:专车版本 false:通用版本 */
		private boolean spec;
		/** 特别对应的车辆 */
		private VersionInfo specificCar;
		private String obdMac;
		private String obdVersion;
		private String obdVin;
		private int version_type;
		
		
		/**
		 * Get the value of version_type
		 *
		 * @return the value of version_type
		 */
		public int getVersion_type() {
			return version_type;
		}
		/**
		 * set the version_type 
		 */
		public void setVersion_type(int version_type){
			this.version_type = version_type;
		}
		/**
		 * @return the versionTime
		 */
		public String getVersionTime() {
			return versionTime;
		}
		/**
		 * @return the isMustUpdate
		 */
		public int getIsMustUpdate() {
			return isMustUpdate;
		}
		/**
		 * @return the versionInfo
		 */
		public String getVersionInfo() {
			return versionInfo;
		}
		/**
		 * @return the binUrl
		 */
		public String getBinUrl() {
			return binUrl;
		}
		/**
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}
		/**
		 * @return the specificCar
		 */
		public VersionInfo getSpecificCar() {
			return specificCar;
		}
		/**
		 * @param versionTime the versionTime to set
		 */
		protected void setVersionTime(String versionTime) {
			this.versionTime = versionTime;
		}
		/**
		 * @param isMustUpdate the isMustUpdate to set
		 */
		protected void setIsMustUpdate(int isMustUpdate) {
			this.isMustUpdate = isMustUpdate;
		}
		/**
		 * @param versionInfo the versionInfo to set
		 */
		protected void setVersionInfo(String versionInfo) {
			this.versionInfo = versionInfo;
		}
		/**
		 * @param binUrl the binUrl to set
		 */
		protected void setBinUrl(String binUrl) {
			this.binUrl = binUrl;
		}
		/**
		 * @param version the version to set
		 */
		protected void setVersion(String version) {
			this.version = version;
		}
		/**
		 * @param specificCar the specificCar to set
		 */
		protected void setSpecificCar(VersionInfo specificCar) {
			this.specificCar = specificCar;
		}
		
		/**
		 * Resolves where the unpacked .bin should sit, using the outer binFile; returns null if
		 * URL-encoding the name fails.
		 */
		public File getBinFile() {
			try {
				return binFile(binUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * True only when the unzipped .bin is already on disk. upgrade uses it to choose flashing
		 * over downloading, and silent checks use it to skip a download.
		 */
		public boolean existsBinFile() {
			boolean exists = false;
			try {
				exists = binFile(binUrl).exists();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return exists;
		}
		/**
		 * @return the spec
		 */
		public boolean isSpec() {
			return spec;
		}
		
		/**
		 * @param spec the spec to set
		 */
		protected void setSpec(boolean spec) {
			this.spec = spec;
		}
		protected String getObdMac() {
			return obdMac;
		}
		protected String getObdVersion() {
			return obdVersion;
		}
		protected String getObdVin() {
			return obdVin;
		}
		protected void setObdMac(String obdMac) {
			this.obdMac = obdMac;
		}
		protected void setObdVersion(String obdVersion) {
			this.obdVersion = obdVersion;
		}
		protected void setObdVin(String obdVin) {
			this.obdVin = obdVin;
		}
	}

	/**
	 * Private so that all access goes through getInstance; init subscribes the instance to Manager
	 * events right away.
	 */
	private Firmware(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		
		Manager.getInstance().addListener(this);
		
	}

	/**
	 * Keeps the application context rather than the caller's, since the singleton outlives any
	 * single screen.
	 */
	public static Firmware getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new Firmware(context.getApplicationContext());
		}
		return sInstance;
	}

	
	
	
	/**
	 * When connected, the result arrives asynchronously through readVersionAT. Otherwise the Db
	 * lookup is synchronous and the callback is called even with an empty value, so the failure
	 * event below is the only report for callers whose onRsp ignores empty input.
	 */
	private void readVersion(final ATCmdCallback call) {
		if (Manager.getInstance().isBluetoothConnected()) {
			if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
				Log.ds(LogTag.OTA, " -->> readVersionAT");
			}
			readVersionAT(call);
		} else {
            String version = readVersionDB(SessionInfo.getCurrent().obdMac);
            call.onRsp(version);
            if (TextUtils.isEmpty(version)){
                //回调提示错误
                EventData eventData = new EventData();
                eventData.setRspCode(EventData.RSPCODE_READVERSIONDB_FAILED);
                notifyObdListeners(eventData);
            }
		}
	}

	/**
	 * 从底层获取版本号。
	 */
	private void readVersionAT(final ATCmdCallback callback) {
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one (for example the main thread), or the Handler
		// constructor throws.
		if (Manager.getInstance().isBluetoothConnected()) {
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Timeout path: the version becomes MAPBAR4, the callback gets onRsp and
						// then onTimeout, listeners get firmwareBroken, and the handler is cleared
						// so the worker cannot post VERSION later.
						case ATI_TIMEOUT:
							//超时后将版本号直接置为MAPBAR4.
							mVersion = MAPBAR4;
							callback.onRsp(mVersion);
							callback.onTimeout(mVersion);
							onATITimeout();
							// The catch keeps the cleanup below running if stopping the thread
							// throws.
							try {
								ATCmdThread.stop();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ATCmdThread = null;
							mHandler = null;
							break;
						// Delivers whatever mVersion holds. If the worker got an empty reply, this
						// is the value left by an earlier read.
						case VERSION:
							callback.onRsp(mVersion);
							break;
						default:
							super.handleMessage(msg);

						}
					};
					
				};
				ATCmdThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Blocking call; this is why it runs off the Handler's thread.
						String version = Manager.getInstance().getOBDVersion();
						if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
							Log.d(LogTag.OTA, " -->> 底层version获取到的版本号:" + version);
						}
						// Removes the pending timeout first so it cannot fire after a reply has
						// arrived.
						if (null != mHandler) {
							mHandler.removeMessages(ATI_TIMEOUT);
						}
						if (!TextUtils.isEmpty(version)) {
                                mVersion = triprn(version);
                        }
                        // 超时后mHandler已被置空
                        if (null != mHandler) {
                            mHandler.sendEmptyMessage(VERSION);
                        }
                    }
                });
                // The timeout is scheduled before the thread starts, so even an instant reply
                // finds the message there to remove.
                mHandler.sendEmptyMessageDelayed(ATI_TIMEOUT, 3000);
                ATCmdThread.start();
        } else {
			//将mVersion置为null, 使得当出现socket断开时, 悬浮球 在点击时弹出toast而不是弹出对话框.
			mVersion = null;
			callback.onRsp(mVersion);
        }
    }

	/**
	 * Uses the firmwareBroken event, not firmwareOTA, with no payload object.
	 */
	protected void onATITimeout() {
		Manager.getInstance().notifyObdListeners(Manager.Event.firmwareBroken, null);
	}

	/**
	 * Cleans the raw reply. Example: "ATI\r\nMAPBAR627 V1\r\n" has every "ATI" occurrence removed,
	 * not just a leading one, then is trimmed to "MAPBAR627 V1". An empty string after trimming is
	 * returned at once, so charAt is never called on it. A null input is returned unchanged.
	 */
	private String triprn(String string) {
        char charat;
        if(null != string){
        	//因取回来的版本号携带有 ATI
        if(string.startsWith("ATI")){
       	 	string = string.replace("ATI", "").trim();
        }
        	string = string.trim();
        	if (string.isEmpty()) {
        		return string;
        	}
        	charat = string.charAt(0);
        	while (charat > 0 && ('\r' == charat || '\n' == charat)) {
        		string = string.substring(1);
        		charat = string.charAt(0);
        	}
        	charat = string.charAt(string.length() - 1);
        	while (string.length() > 1 && charat > 0 && ('\r' == charat || '\n' == charat)) {
        		string = string.substring(0, string.length() - 1);
        		charat = string.charAt(string.length() - 1);
        	}
        }
		return string;
	}

	/**
	 * Reads the VIN live from Manager when connected, otherwise from Db for the session's obdMac.
	 * It caches the result in mVin either way, even when it is null.
	 */
	private String readVin(){
        String vin;
        if (Manager.getInstance().isBluetoothConnected()) {
            vin = readVinAT();
            if (Log.isLoggable(LogTag.OTA, VERBOSE)){
                Log.d(LogTag.OTA,"蓝牙已连接:readVersionAT.vin"+vin);
            }
        }
        else {
            SessionInfo s = SessionInfo.getCurrent();
            vin = readVinDB(s.obdMac);
            if (Log.isLoggable(LogTag.OTA, VERBOSE)){
                Log.d(LogTag.OTA,"蓝牙未连接:readVersionAT.vin"+vin);
            }
        }
        mVin = vin;
        return vin;
    }

	private String readVinAT() {
		return Manager.getInstance().getOtaSpecial().vin;
	}

	
	/**
	 * Public entry point for a non-silent check; btType is passed through unchanged as the
	 * server's btType parameter.
	 */
	public void checkNewVersion(String btType) {
		checkNewVersion(false,btType);
	}
	
	/**
	 * 检测新版本.
	 * 
	 * @param silent
	 *            是否发送事件.用于在静默提示检测时使用.非静默检测是发送.
	 */
	private void checkNewVersion(final boolean silent,final String btType) {

		// Filters the version before any server query. Empty values are dropped. Any value
		// containing MAPBAR4 goes straight to the string overload. Otherwise a silent check, or a
		// value containing "BLV" or "MAPBAR627", goes on, and anything else yields
		// RSPCODE_READVERSIONDB_NOTV3.
		readVersion(new ATCmdCallback() {
			private EventData eventData;

			@Override
			public void onTimeout(String st) {

			}

			@Override
			public void onRsp(String string) {
				// Returning here makes the empty-version branch below unreachable for this
				// callback; readVersion's Db path already sends its own failure event.
				if(TextUtils.isEmpty(string)) {
					return;
				}
				mVersion = string;
				if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
					Log.ds(LogTag.OTA, " -->> version:" + string + "   silent:" + silent);
				}
				if (!silent && TextUtils.isEmpty(string)) {
					eventData = new EventData();
					/* 没有读到版本 */
					eventData.setRspCode(EventData.RSPCODE_READVERSIONAT_FAILED);
					notifyObdListeners(eventData);
				} else {
					if(string.contains(MAPBAR4)){
						checkNewVersion(string, silent,btType);
						return;
					}
					
					// && binds tighter than ||, so this reads as silent || (non-empty && marker).
					// A silent "ELM327 v1.5" passes here, but the overload then drops it.
					if (silent || !TextUtils.isEmpty(string) && (string.contains("BLV") || string.contains("MAPBAR627"))) {
						checkNewVersion(string, silent,btType);
					//提示当前没有车智盒没有连接或者车智盒版本号过低
					} else {
						eventData = new EventData();
						eventData.setRspCode(EventData.RSPCODE_READVERSIONDB_NOTV3);
						notifyObdListeners(eventData);
					}
				}
			}
		});
	}

	/**
	 * A non-silent exact MAPBAR4 (case-insensitive) first tries cached Db info and queries the
	 * server only if none is cached. Any other version is queried only if it contains "MAPBAR627"
	 * or "BLV" and is not "ELM327 v1.5". A silent "MAPBAR4" contains neither marker, so it
	 * triggers nothing. The return value is discarded by its callers.
	 */
	private String checkNewVersion(final String version, final boolean silent,final String btType) {
		
			//当联网并且手机没有与车智盒配对成功, 直接显示"MAPBAR4"
			if (!silent && MAPBAR4.equalsIgnoreCase(version)) {
				VersionInfo vi = readVersionInfoDB(SessionInfo.getCurrent().obdMac);
				setVersionInfo(vi);
				if (null != vi) {
					EventData eventData = new EventData();
					eventData.setRspCode(EventData.RSPCODE_RESULT_OK);
					eventData.setRspObj(vi);
					notifyObdListeners(eventData);
				}else {
					requestVersionInfo(version,silent,btType);
				}
				
			}else if (!"ELM327 v1.5".equalsIgnoreCase(version) && !TextUtils.isEmpty(version) && (version.contains("MAPBAR627") || version.contains("BLV"))){
				requestVersionInfo(version,silent,btType);
			}
		
		return mVersion;
	}

	/**
	 * @param version
	 *             底层车智盒固件版本
	 * */
	private void requestVersionInfo(final String version , final boolean silent ,String btType) {
		// The VIN is read before checking connectivity, so mVin is refreshed in both branches.
		final String vin = readVin();
        if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
            Log.d(LogTag.OTA, "checkNewVersion.version= " + version + " vin = "+vin);
        }
		if (NetChangeReceiver.isConnected(mContext)) {
			/* 发送页面数据,解析,正常显示或弹出对话框 */
			//新版本接口需要 f_brand,t_brand 参数有值才进行请求。
			if(!(TextUtils.isEmpty(firstCar) || TextUtils.isEmpty(secondCar))){
				// Online with brand or series missing, no request is made and no event is sent.
				newVersionApi(version,vin,0, silent,btType);
			}
		}else {
			// Offline fallback: cached info from the last successful server response, reported as
			// success.
			final VersionInfo vi = readVersionInfoDB(SessionInfo.getCurrent().obdMac);
			setVersionInfo(vi);

			if (null != vi ) {
				EventData eventData = new EventData();
				//TODO 本地固件信息
				eventData.setRspCode(EventData.RSPCODE_RESULT_OK);
				eventData.setRspObj(vi);
				notifyObdListeners(eventData);
				if (silent && !vi.existsBinFile()) {
					down(vi,null);
				}
			} else {
				EventData eventData = new EventData();
				eventData.setRspCode(EventData.RSPCODE_READVERSIONDB_NOCONNECTIVITY);
				notifyObdListeners(eventData);
			}
		}
	}

	
	/**
	 * Builds a POST to the trip server's /newVersion/queryUpgradeFile with the box version, VIN,
	 * vehicle choice and btType, and the session token in a header. The response is mapped to one
	 * EventData code.
	 */
	private void newVersionApi(final String version,final String vin,final int times , final boolean silent, String btType) {//TODO 重构接口、JSON解析
		SdkHttpHandler handler = Manager.getInstance().createHttpHandler();
		final SessionInfo info = SessionInfo.getCurrent();
		final String vinManual = Manager.getInstance().getGetObdVinManual();
		handler.addParamete("btType", btType);
		String mVersion = version;
		// The value sent is "MAPBAR4 " with a trailing space; the log below still prints the
		// unmodified version.
		if (version.equals("MAPBAR4")) {
			mVersion = version + " ";
		}
		handler.addParamete("version", mVersion);
		if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
			Log.d(LogTag.OTA, " 检查版本信息时传递的版本-->> "+version);
		}
		if (Log.isLoggable(LogTag.OTA, VERBOSE)) Log.e(LogTag.OTA, " vin-->> "+vin+"---obdVinManual--->"+vinManual);
		
		// Falls back to the VIN entered manually in Manager when no VIN could be read.
		handler.addParamete("vin", TextUtils.isEmpty(vin)?vinManual:vin);
		handler.addParamete("f_brand", firstCar);
		handler.addParamete("t_brand", secondCar);
		// Example: thirdCar "9" sends m_model "" and select_tag "9"; thirdCar "" sends m_model ""
		// and select_tag "1"; any other model sends itself and select_tag "2".
		if(SELECT_TAG.equals(thirdCar)){
			handler.addParamete("m_model", "");
		}else{
			handler.addParamete("m_model", thirdCar);
		}
		
		if(SELECT_TAG.equals(thirdCar)){
			handler.addParamete("select_tag", SELECT_TAG);
		}else{
			handler.addParamete("select_tag", TextUtils.isEmpty(thirdCar) ? VIN_CAR:USER_CAR);
		}

		handler.setRequest(Manager.getObdSDKTripServerHost()+ "/newVersion/queryUpgradeFile", HttpHandler.HttpRequestType.POST);
		handler.setCache(HttpHandler.CacheType.NOCACHE);
		handler.setHeader("token" , info.token);
		handler.setListener(new SdkHttpHandler.SdkHttpListener() {

			@Override
			public void onResponse(int httpCode, JSONObject jsonObj,
					int responseCode) {
				if (Log.isLoggable(LogTag.OTA, VERBOSE)) Log.e(LogTag.OTA, " 检查版本httpCode-->> "+httpCode);
				// Only HTTP 200 is inspected further; the server's own responseCode then decides
				// the event.
				if (HttpURLConnection.HTTP_OK == httpCode) {
					if (Log.isLoggable(LogTag.OTA, VERBOSE)) Log.d(LogTag.OTA, " jsonObj-->> "+jsonObj);
					EventData eventData = null;
					switch (responseCode) {
					case SdkHttpHandler.ResponseCode.ok:
						String str = "newVersionApi responseCode = "
								+ httpCode;
						if (null != jsonObj) {
							str += jsonObj.toString();
						}
						Logger.i(TAG,str);
						try {
							// A null result means "data" was an empty array, which is reported the
							// same way as a JSON parse failure.
							VersionInfo vi = jsonParseVersionInfo(jsonObj);
							if (null != vi) {
								// The raw response is cached before any listener is notified, so
								// readVersionInfoDB can rebuild this VersionInfo offline later.
								updateVersionInfoDB(info.obdMac,version, vin, jsonObj);
								//底层车智盒的版本号还是要保存
								vi.setObdMac(info.obdMac);
								vi.setObdVersion(version);
								vi.setObdVin(vin);
								setVersionInfo(vi);
								
								eventData = new EventData();
								/* 成功,获取到最新版本号.如果需要升级 */
								eventData.setRspCode(EventData.RSPCODE_RESULT_OK);
								eventData.setRspObj(vi);
								notifyObdListeners(eventData);
								// Silent checks fetch the package ahead of time with no callback,
								// and only when the .bin is not already unpacked.
								if (silent && !vi.existsBinFile()) {
									down(vi,null);
								}
							} else {
								/* 解析异常 */
								eventData = new EventData();
								eventData.setRspCode(EventData.RSPCODE_RESULT_JSONEXCEPTION);
								notifyObdListeners(eventData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							/* 解析异常 */
							eventData = new EventData();
							eventData
									.setRspCode(EventData.RSPCODE_RESULT_JSONEXCEPTION);
							notifyObdListeners(eventData);
						}
						break;
					case SdkHttpHandler.ResponseCode.noResult:
						// 无信息
						eventData = new EventData();
						eventData.setRspCode(EventData.RSPCODE_RESULT_FAILED_NORESULT);
						notifyObdListeners(eventData);
						break;
					case SdkHttpHandler.ResponseCode.noNewVersion:
						// 检测不到新版本
						/* 正常状态不需要自动处理 */
						eventData = new EventData();
						eventData
								.setRspCode(EventData.RSPCODE_RESULT_FAILED_NONEWVERSION);
						notifyObdListeners(eventData);
						break;
					case SdkHttpHandler.ResponseCode.tokenExpired:
						UserInfo.clearToken(info.userId, info.token);
						eventData = new EventData();
						eventData.setRspCode(EventData.RSPCODE_RESULT_TOKEN_INVALID);
						notifyObdListeners(eventData);
						break;
					default:
						/* 其他错误 */
						eventData = new EventData();
						eventData.setRspCode(EventData.RSPCODE_HTTP_FAILED);
						notifyObdListeners(eventData);
						break;
					}
				} else {
					/* 其他错误 */
					EventData eventData = new EventData();
					eventData.setRspCode(EventData.RSPCODE_HTTP_FAILED);
					notifyObdListeners(eventData);
				}
			}

		});
		handler.execute();
	}

	/**
	 * Example: a binUrl ending in ".../pkg/fw 1.zip" gives "fw 1.zip", which URLEncoder turns into
	 * "fw+1.zip" under the app's files directory.
	 */
	protected File getZipFile(String binUrl) throws UnsupportedEncodingException {

		/* 路径名 */
		File dir = new File(mContext.getFilesDir().getAbsolutePath() + "/");
		if (!dir.exists()) {
			dir.mkdir();
		}

		 String[] splits = binUrl.split("/");
		 String fileName = splits[splits.length - 1];
		/* 需要对文件名URL编码 */
		 String encodedName = URLEncoder.encode(fileName, "UTF-8");
		 File file = new File(dir, encodedName);
		if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
			Log.d(LogTag.OTA, " filePathh-->> " + file.getAbsolutePath()+"   binUrl:"+fileName);
		}
		return file;
	}
	
	
	/**
	 * <p><b>Description:</b><br>
	 *  {address}/OTA/{filename}/{filename}.bin
	 * @param binUrl
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public File binFile(String binUrl) throws UnsupportedEncodingException {
		
		/* 路径名 */
		String filePath = mContext.getFilesDir().getAbsolutePath() + "/OTA/";
		// Maps a package URL to its unpacked .bin. Example: ".../fw_v2.zip" becomes
		// files/OTA/fw_v2/fw_v2.bin. Only the OTA folder is created here, not the per-package
		// subfolder. existsBinFile depends on the unzipped archive placing the .bin at exactly
		// this path.
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String[] splits = binUrl.split("/");
		binUrl = splits[splits.length - 1];
		/* 需要对文件名URL编码 */
		binUrl = URLEncoder.encode(binUrl, "UTF-8");
		String binPath =  filePath+binUrl.replace(".zip", "")+"/";
		File file = new File(binPath, binUrl.replace(".zip", ".bin"));
		if (Log.isLoggable(LogTag.OTA, VERBOSE)) {
			Log.d(LogTag.OTA, "binFilepath -->> " + file.getAbsolutePath()+"   filename:"+binUrl);
		}
		return file;
	}
	
	/**
	 * Extraction target for downloaded zips, and the folder emptied before each extraction.
	 */
	protected String getOTAPath() {
		
		return mContext.getFilesDir().getAbsolutePath() + "/OTA";
	}
	
	/**
	 * 升级包准备; 下载或升级
	 */
	public void upgrade(VersionInfo vi,UpgradeCallback uc) {
		// Flashes when the .bin is already unpacked; otherwise it only downloads, because down
		// never starts flashing itself.
		if (vi.existsBinFile()){
			FirmwareFlash mFirmwareFlash = new FirmwareFlash(mContext);
			mFirmwareFlash.upgradeBox(vi, uc);
		}else {
			down(vi, uc);
		}
	}

	/**
	 * Downloads the zip named by getZipFile. uc may be null, as in silent downloads, so every
	 * callback use is null-checked. Offline, it reports STATUSCODE_DOWN_NOCONNECTIVITY and
	 * returns.
	 */
	public void down(final VersionInfo vi,final UpgradeCallback uc) {
		try {
			File file;
			/* 路径名 */
			final String binUrl = vi.getBinUrl();
				
			file = getZipFile(binUrl);
			boolean connected = NetChangeReceiver.isConnected(mContext);
			
			if (!connected) {
				if(null != uc) {
					uc.onDownResult(UpgradeCallback.STATUSCODE_DOWN_NOCONNECTIVITY, file);
				}
				return;
			}
				
			//TODO 用SdkHttpClient
			AsyncHttpClient client = new AsyncHttpClient();
			FileAsyncHttpResponseHandler responseHandler0 = new FileAsyncHttpResponseHandler(file) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File files) {
					Logger.d(TAG,"statusCode = " + statusCode+ " file = " + files.toString());
					
					//下载成功，则将文件夹内所有文件删除，保留压缩包
					try {
						if (Log.isLoggable(LogTag.OTA, VERBOSE)){
							Log.d(LogTag.OTA, "string.trim()-->"+getOTAPath()+"   file:"+files.getAbsolutePath()+"  fileisExit:"+files.exists());
						}
						// Emptying the OTA folder first keeps a previous package's .bin from being
						// found after this extraction.
						FileUtils.deleteGeneralFile(getOTAPath());
						if (Log.isLoggable(LogTag.OTA, VERBOSE)){
							Log.d(LogTag.OTA, " -->> 清除OTA文件夹下的所有文件成功----解压到:-->"+getOTAPath());
						}
						FileUtils.upZipFile(files, getOTAPath(), true);
						if (null != uc) {
							uc.onDownResult(UpgradeCallback.STATUSCODE_DOWN_OK, files);
						}
						// The timestamp is recorded only after a successful unzip;
						// chechIfSilentDown throttles on it.
						saveLastDown(System.currentTimeMillis());
					} catch (Exception e) {
						if (Log.isLoggable(LogTag.OTA, VERBOSE)){
							Log.d(LogTag.OTA, " 解压失败-->> "+e.getMessage());
						}
						if (null != uc) {
							uc.onDownResult(UpgradeCallback.STATUSCODE_DOWN_FAILED, files);
						}
						e.printStackTrace();
					}
					// The zip is deleted whether extraction succeeded or failed; only the unpacked
					// files remain.
					FileUtils.deleteGeneralFile(files.getAbsolutePath());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable arg2, File file) {//TODO
					Logger.d(TAG,"statusCode = " + statusCode
							+ " file = " + file.toString());
					if (null != uc) {
						uc.onDownResult(UpgradeCallback.STATUSCODE_DOWN_FAILED, file);
					}
				}

				@Override
				public void onProgress(int loadByte, int totalByte) {//TODO

					super.onProgress(loadByte, totalByte);
					if (null != uc) {
						uc.onDownProgress(loadByte, totalByte);
					}
				}
			};
			// binUrl is requested exactly as the server gave it, without further encoding.
			client.setURLEncodingEnabled(false);
			client.get(binUrl, responseHandler0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			uc.onDownResult(UpgradeCallback.STATUSCODE_DOWN_FAILED, null);
		}
	}
	
	/**
	 * JSON解析 压缩包Url
	 */
	private VersionInfo jsonParseVersionInfo(JSONObject jsonObj) throws JSONException {
		// Only data[0] is read. version_type 1 gives spec false and 2 gives spec true; any other
		// value leaves spec false. getString throws JSONException when version, version_info or
		// down_url is missing.
		JSONArray arrays = jsonObj.getJSONArray("data");
		VersionInfo versionInfo = null;
		if (null != arrays && arrays.length() > 0) {
			JSONObject jsonData = arrays.getJSONObject(0);
			versionInfo = new VersionInfo();
			versionInfo.setVersion(jsonData.getString("version"));
			versionInfo.setVersionInfo(jsonData.getString("version_info"));
			versionInfo.setBinUrl(jsonData.getString("down_url"));
			if(Log.isLoggable(LogTag.HTTP_NET, VERBOSE)){
				Log.d(LogTag.HTTP_NET, " arrays-->> " + arrays.toString());
			}
			if(1 == jsonData.optInt("version_type")){
				versionInfo.setSpec(false);
			}else if(2 == jsonData.optInt("version_type")){
				versionInfo.setSpec(true);
			}
		}
		return versionInfo;
	}
	
	/**
	 * @return 当前固件版本号
	 */
	public String getVersion() {
		// May be MAPBAR4 after a timeout, or null after a read attempted while Bluetooth was down.
		if (null == mVersion) {
			
		}
		return mVersion;
	}

	/**
	 * @param version
	 *            底层读到的版本号
	 */
	private void setVersion(String version) {
		mVersion = version;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	private void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	private void onBluetoothConnectSucc(final String obdMac) {
		//蓝牙连接成功后,异步读版本,专车VIN. 然后保存.
		updateObdInfoRun(obdMac);
	}
	/** 版本号;Vin */
	private void updateObdInfoRun(final String obdMac) {
		//记录版本,Vin可用.
		readVersionAT(new  ATCmdCallback() {
			
			@Override
			public void onTimeout(String msg) {
				
			}
			
			@Override
			public void onRsp(String version) {
				if (!TextUtils.isEmpty(version)) {
					updateVersio2DB(obdMac,version);
					if (!MAPBAR4.equals(version)) {
						String vin = readVinAT();
						if (!TextUtils.isEmpty(vin)) {
							updateVin2DB(obdMac, vin);
						}
					}
				}
			}
			
		});
	}
	
	
	
	/* DB */
	
	private void updateVin2DB(final String obdMac, String vin) {
		Db.getInstance(mContext).updateObdVin(obdMac, vin);
	}
	
	private void updateVersio2DB(final String obdMac, String version) {
		Db.getInstance(mContext).updateObdVersion(obdMac, version);
	}
	
	private String readVersionDB(final String obdMac) {
		return  Db.getInstance(mContext).queryObdVersion(obdMac);
	}
	
	private String readVinDB(final String obdMac) {
		return  Db.getInstance(mContext).queryObdVin(obdMac);
	}

	/** 
	 * 关于新版本的信息
	 */
	private void updateVersionInfoDB(final String obdMac,final String version,final String vin,final JSONObject newVersion) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("newVersion", newVersion);
			jsonObject.put("obdMac", obdMac);
			jsonObject.put("version", version);
			jsonObject.put("vin", vin == null ? "" : vin);
			String value = jsonObject.toString();
			Db.getInstance(mContext).updateObdVersionInfo(obdMac, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inverse of updateVersionInfoDB. It returns null when nothing is stored, when the JSON fails
	 * to parse, or when the cached "data" array is empty.
	 */
	private VersionInfo readVersionInfoDB(final String obdMac) {
		
		try {
			String value = Db.getInstance(mContext).queryObdVersionInfo(obdMac);
			if (null != value) {
				JSONObject jsonObject = new JSONObject(value);
				VersionInfo vi = jsonParseVersionInfo(jsonObject.getJSONObject("newVersion"));
				if (null != vi) {
					String mac = jsonObject.getString("obdMac");
					String version = jsonObject.getString("version");
					String vin = jsonObject.getString("vin");
					vi.setObdMac(mac);
					vi.setObdVersion(version);
					vi.setObdVin(vin);
				}
				return vi;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Every result of a version check or server query reaches listeners through this single
	 * firmwareOTA event.
	 */
	private void notifyObdListeners(EventData eventData) {
		Manager.getInstance().notifyObdListeners(Manager.Event.firmwareOTA,
				eventData);
	}
	
	/**
	 * 已有新版本固件压缩包下载成功且解压成功
	 * @return
	 */
	public boolean existsNewBinFile() {
		// Also replaces the in-memory versionInfo with the Db copy as a side effect.
		VersionInfo vi = readVersionInfoDB(SessionInfo.getCurrent().obdMac);
		setVersionInfo(vi);
		if (null != vi && vi.existsBinFile()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the version live from Manager. It matches any "MAPBAR" (so MAPBAR4 counts), which is
	 * broader than the "MAPBAR627" test in checkNewVersion.
	 */
	public boolean isV3() {
		String version = Manager.getInstance().getOBDVersion();
		if (!TextUtils.isEmpty(version)) {
			if (Log.isLoggable(LogTag.OTA, VERBOSE)){
				Log.d(LogTag.OTA, " version-->> "+version);
			}
			if(version.contains("MAPBAR") || version.contains("BLV")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 联网且Manager状态不为0的情况下，进行静默提示更新
	 * <p>距上次下载超过5天才进行
	 */
	public void chechIfSilentDown(String btType) {
		// Integer division truncates to whole days. Example: 5 days 23 hours gives 5, which is not
		// > 5, so a silent check needs 6 full days. A box that has never downloaded reads 0, so
		// the gap is huge and the check runs.
		boolean connected = NetChangeReceiver.isConnected();
		if (connected) {
			// Skipped while Manager's state is 0, and when the session has no serial number to key
			// the timestamp by.
			if (0 != Manager.getInstance().getState()) {
				SessionInfo info = SessionInfo.getCurrent();
				String sn = info.sn;
				if (!TextUtils.isEmpty(sn)) {
					long last = readLastDown(sn);
					if ((System.currentTimeMillis()-last)/1000/60/60/24 > 5) {
						checkNewVersion(true,btType);
					}
				}
			}
		}
	}

	/**
	 * Keyed by the box serial number in the default preferences; nothing is saved when sn is
	 * empty.
	 */
	private void saveLastDown(final long time) {
		SessionInfo info = SessionInfo.getCurrent();
		String sn = info.sn;
		if (!TextUtils.isEmpty(sn)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(sn,time);
			editor.commit();				
		}
	}
	
	private long readLastDown(final String sn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		long last = pref.getLong(sn, 0);
		return last;
	}
	
	@Override
	public void onEvent(int event, Object object) {
		
		switch (event) {
		case Manager.Event.obdConnectSucc:
			// The event object is the connected box's MAC; it is converted with toString and must
			// not be null.
			onBluetoothConnectSucc(object.toString());
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 删除Bin文件
	 * @return
	 */
	public boolean delBin(){
		// Works on the in-memory versionInfo. It returns false when none is loaded or when
		// encoding the file name fails.
		if (null == versionInfo) {
			return false;
		}
		try {
			if (Log.isLoggable(LogTag.OTA, VERBOSE)) Log.d(LogTag.OTA, " -->> 删除文件路径binurl:"+versionInfo.getBinUrl());
			return FileUtils.deleteFile(binFile(versionInfo.getBinUrl()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
		
	}

}
