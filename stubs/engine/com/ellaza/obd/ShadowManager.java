/*
 * Stand-in for the maker's native engine (the native methods of Manager), which is not in this
 * repository: a Robolectric shadow. It keeps what a setter is given and gives it back, carries the
 * engine's events to the listener Manager registers, moves the state as the engine would, calls
 * DeviceService's own methods the way JNI would, and answers empty where the engine has data.
 */
package com.ellaza.obd;

import android.database.sqlite.SQLiteDatabase;

import com.ellaza.mapdal.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Robolectric shadow of Manager's native methods that keeps each setting in static fields and
 * gives it back, several of them as new copies. Events reach the one listener stored by
 * nativeAddListener through raise, which ShadowDeviceService and ShadowPhysical also call as they
 * move sState on connection and reading-thread callbacks. Device actions either call
 * DeviceService's own methods by reflection through ShadowDeviceService or set request flags on
 * the reading Device. nativeInit builds the user database from the schema asset only when that
 * file does not exist yet. nativeCleanup puts most statics back to their starting values, but
 * sLogReport keeps the last committed report.
 */
@DoNotInstrument
@Implements(Manager.class)
public class ShadowManager {
	private static final String USER_DB_NAME = "obd_sqlite.db";
	private static final String USER_DB_SCHEMA = "res/obd_user.sql";

	static Manager.Listener sListener;
	static volatile int sState = Manager.State.disconnected;
	static int sDeviceType = Manager.DeviceType.unknown;
	static String sMac = "";
	static volatile RealTimeData sRealTimeData;
	static boolean sTripResumed;

	private static final Map<Integer, Boolean> sAlarms = new HashMap<Integer, Boolean>();
	private static UserOptions sUserOptions;
	private static boolean sUploadUnderWifiOnly;
	private static String sAuthServerHost = "";
	private static String sObdServerHost = "";
	private static TripResumeOptions sTripResumeOptions = new TripResumeOptions(true, 10);
	static int sMode = Manager.Mode.standard;
	private static ExtraTripInfo sExtraTripInfo = new ExtraTripInfo("", "");
	private static boolean sCompactServiceEnabled;
	private static String sCompactServiceMutexAppName = "";
	private static boolean sAdapterEnabledFlag;
	private static boolean sLogReporterEnabled;
	private static String sObdVinManual = "";
	private static UserCar sUserCar;
	private static OilSetting sOilSetting = new OilSetting(0, "", 0, "", 0, false, 0);

	/** Raises an engine event to the listener Manager registered. */
	static void raise(int eventID, Object result) {
		Manager.Listener listener = sListener;
		if (listener != null) {
			listener.onEvent(eventID, result);
		}
	}

	@Implementation
	protected static void nativeInit(InitSdkData initSdk) {
		File userDb = new File(initSdk.mPrivateDataPath, USER_DB_NAME);
		if (!userDb.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(userDb, null);
			for (String statement : readAsset(USER_DB_SCHEMA).replaceAll("--[^\n]*", "").split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.close();
		}
	}

	private static String readAsset(String name) {
		try {
			InputStream is = RuntimeEnvironment.getApplication().getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len = is.read(buf); len > 0; len = is.read(buf)) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static boolean nativeIsSysDbUpToDate(String sysDbFilepath) {
		return new File(sysDbFilepath).exists();
	}

	@Implementation
	protected static void nativeCleanup() {
		sListener = null;
		sState = Manager.State.disconnected;
		sDeviceType = Manager.DeviceType.unknown;
		sMac = "";
		sRealTimeData = null;
		sTripResumed = false;
		sAlarms.clear();
		sUserOptions = null;
		sUploadUnderWifiOnly = false;
		sAuthServerHost = "";
		sObdServerHost = "";
		sTripResumeOptions = new TripResumeOptions(true, 10);
		sMode = Manager.Mode.standard;
		sExtraTripInfo = new ExtraTripInfo("", "");
		sCompactServiceEnabled = false;
		sCompactServiceMutexAppName = "";
		sAdapterEnabledFlag = false;
		sLogReporterEnabled = false;
		sObdVinManual = "";
		sUserCar = null;
		sOilSetting = new OilSetting(0, "", 0, "", 0, false, 0);
	}

	@Implementation
	protected static void nativeAddListener(Manager.Listener listener) {
		sListener = listener;
	}

	@Implementation
	protected static void nativeRemoveListener(Manager.Listener listener) {
		if (sListener == listener) {
			sListener = null;
		}
	}

	// ***************** Devices *****************

	@Implementation
	protected static void nativeScanDeviceList() {
		ShadowDeviceService.call("scanObdDeviceList");
	}

	@Implementation
	protected static void nativeCancelScanDeviceList() {
		ShadowDeviceService.call("cancelScanObdDeviceList");
	}

	@Implementation
	protected static boolean nativeOpenDevice(String mac) {
		ShadowDeviceService.call("connectObdDevice", mac);
		return true;
	}

	@Implementation
	protected static void nativeCloseDevice() {
		ShadowDeviceService.call("disconnectObdDevice");
		ShadowDeviceService.call("stopObdThread");
		sState = Manager.State.disconnected;
		raise(Manager.Event.disconnectManually, null);
	}

	@Implementation
	protected static void nativeClearDTCs() {
		Device device = ShadowDeviceService.device();
		if (device != null) {
			device.needClearDTCs = true;
		}
	}

	@Implementation
	protected static boolean nativeSendCustomCommandRequest(String request) {
		Device device = ShadowDeviceService.connectedDevice();
		if (device == null) {
			return false;
		}
		synchronized (device.customCommandSync) {
			device.customCommand = request.endsWith("\r") ? request : request + "\r";
			device.needCustomCommand = true;
		}
		return true;
	}

	@Implementation
	protected static void nativeStopTrip(boolean discard) {
		sState = Manager.State.tripStoppedManually;
		raise(discard ? Manager.Event.tripEndManuallyAndDiscarded : Manager.Event.tripEndManually,
				null);
	}

	@Implementation
	protected static void nativeRestoreTrip() {
		sState = Manager.State.onTrip;
		sTripResumed = true;
		raise(Manager.Event.tripRestored, null);
	}

	@Implementation
	protected static void nativeCancelReconnecting() {
		raise(Manager.Event.reconnectingCancelled, null);
	}

	@Implementation
	protected static void nativeStartDataReaderThread() {
		ShadowDeviceService.call("startObdThread");
	}

	@Implementation
	protected static void nativeStopDataReaderThreadForUpgrade() {
		ShadowDeviceService.call("stopObdThread");
		raise(Manager.Event.readerThreadClosed, null);
	}

	@Implementation
	protected static void nativePrepareUpgradeBox() {
		ShadowDeviceService.sPrepareUpgrade = true;
	}

	@Implementation
	protected static boolean nativeIsDataReaderThreadRunning() {
		return ShadowDeviceService.isThreadRunning();
	}

	@Implementation
	protected static boolean nativeIsBluetoothConnected() {
		return ShadowDeviceService.sConnected;
	}

	@Implementation
	protected static void nativeOpenFalseDevice(String mac) {
		sDeviceType = Manager.DeviceType.falseDevice;
		sMac = mac;
	}

	@Implementation
	protected static void nativeOpenDemoDevice() {
		sDeviceType = Manager.DeviceType.demoDevice;
		sMac = "";
	}

	@Implementation
	protected static int nativeGetState() {
		return sState;
	}

	@Implementation
	protected static int nativeGetDeviceType() {
		return sDeviceType;
	}

	@Implementation
	protected static String nativeGetCurrentDeviceMac() {
		return sMac;
	}

	@Implementation
	protected static RealTimeData nativeGetRealTimeData() {
		RealTimeData data = sRealTimeData;
		return data != null ? data : new RealTimeData(false, 0l, 0l, 0, 0, 0, 0, 0, 0f, 0f, 0f,
				0f, "", 0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0f, 0, 0);
	}

	@Implementation
	protected static CommandItemDesc[] nativeGetCommandTable() {
		return CommandTable.getAllCommandsDescription();
	}

	@Implementation
	protected static CommandResultDesc[] nativeGetAdditionalDetailCommandResult() {
		Device device = ShadowDeviceService.device();
		if (device == null || device.commandResults == null) {
			return new CommandResultDesc[0];
		}
		List<CommandResultDesc> results = new ArrayList<CommandResultDesc>();
		for (CommandResultDesc result : device.commandResults) {
			if (result != null) {
				results.add(result);
			}
		}
		return results.toArray(new CommandResultDesc[0]);
	}

	@Implementation
	protected static boolean nativeIsCurrentTripResumed() {
		return sTripResumed;
	}

	@Implementation
	protected static String nativeGetDeviceVersion() {
		return ShadowDeviceService.sVersion;
	}

	/** The device's flashing is not rebuilt: the firmware file is read through, in steps. */
	@Implementation
	protected static boolean nativeUpgradeBox(String filePath, Upgrade upgradeState) {
		File file = new File(filePath);
		try (InputStream in = new FileInputStream(file)) {
			upgradeState.onEvent(Upgrade.Event.started, 0);
			long read = 0;
			byte[] buf = new byte[1024];
			for (int len = in.read(buf); len > 0; len = in.read(buf)) {
				read += len;
				upgradeState.onEvent(Upgrade.Event.progress, (int) (read * 100 / file.length()));
			}
		} catch (IOException e) {
			upgradeState.onEvent(Upgrade.Event.failed_readFile, 0);
			return false;
		}
		upgradeState.onEvent(Upgrade.Event.succ, 0);
		return true;
	}

	@Implementation
	protected static DeviceInfo[] nativeGetDevicesConnectedInHistory() {
		return new DeviceInfo[0];
	}

	// ***************** Settings *****************

	@Implementation
	protected static void nativeEnableAlarm(int alarmType, boolean isEnabled) {
		sAlarms.put(alarmType, isEnabled);
	}

	@Implementation
	protected static boolean nativeAlarmTypeIsEnabled(int alarmType) {
		Boolean enabled = sAlarms.get(alarmType);
		return enabled != null && enabled;
	}

	@Implementation
	protected static void nativeSetUserOptions(int alarmTemperature, int alarmSpeed,
			int alarmTiredDrivingTime, int alarmVoltageLower, int alarmVoltageUpper,
			float alarmInstantGasConsume) {
		sUserOptions = new UserOptions(alarmTemperature, alarmSpeed, alarmTiredDrivingTime,
				alarmVoltageLower, alarmVoltageUpper, alarmInstantGasConsume);
	}

	@Implementation
	protected static UserOptions nativeGetUserOptions() {
		UserOptions o = sUserOptions;
		return o != null ? new UserOptions(o.alarmTemperature, o.alarmSpeed,
				o.alarmTiredDrivingTime, o.alarmVoltageRange.lower, o.alarmVoltageRange.upper,
				o.alarmInstantGasConsume) : new UserOptions(0, 0, 0, 0, 0, 0f);
	}

	@Implementation
	protected static void nativeSetUploadUnderWifiOnly(boolean underWifiOnly) {
		sUploadUnderWifiOnly = underWifiOnly;
	}

	@Implementation
	protected static boolean nativeIsUploadUnderWifiOnly() {
		return sUploadUnderWifiOnly;
	}

	@Implementation
	protected static boolean nativeSetAuthServerHost(String host) {
		sAuthServerHost = host;
		return true;
	}

	@Implementation
	protected static String nativeGetAuthServerHost() {
		return sAuthServerHost;
	}

	@Implementation
	protected static boolean nativeSetObdServerHost(String host) {
		sObdServerHost = host;
		return true;
	}

	@Implementation
	protected static String nativeGetObdServerHost() {
		return sObdServerHost;
	}

	@Implementation
	protected static TripResumeOptions nativeGetTripResumeOptions() {
		return new TripResumeOptions(sTripResumeOptions.enabled,
				sTripResumeOptions.maxIntervalInMinutes);
	}

	@Implementation
	protected static boolean nativeSetTripResumeOptions(boolean enabled, int maxIntervalInMinutes) {
		sTripResumeOptions = new TripResumeOptions(enabled, maxIntervalInMinutes);
		return true;
	}

	@Implementation
	protected static int nativeGetMode() {
		return sMode;
	}

	@Implementation
	protected static void nativeSetMode(int mode) {
		sMode = mode;
		Device device = ShadowDeviceService.connectedDevice();
		if (device != null) {
			device.needMoreInfo = mode == Manager.Mode.detail;
		}
	}

	@Implementation
	protected static boolean nativeSetExtraTripInfo(String collectType, String channel) {
		sExtraTripInfo = new ExtraTripInfo(collectType, channel);
		return true;
	}

	@Implementation
	protected static ExtraTripInfo nativeGetExtraTripInfo() {
		return new ExtraTripInfo(sExtraTripInfo.collectType, sExtraTripInfo.channel);
	}

	@Implementation
	protected static boolean nativeEnableCompactService(boolean enabled) {
		sCompactServiceEnabled = enabled;
		return true;
	}

	@Implementation
	protected static boolean nativeIsCompactServiceEnabled() {
		return sCompactServiceEnabled;
	}

	@Implementation
	protected static boolean nativeSetCompactServiceMutexAppName(String appName) {
		sCompactServiceMutexAppName = appName;
		return true;
	}

	@Implementation
	protected static String nativeGetCompactServiceMutexAppName() {
		return sCompactServiceMutexAppName;
	}

	@Implementation
	protected static boolean nativeSetAdapterEnabledFlag(boolean enabled) {
		sAdapterEnabledFlag = enabled;
		return true;
	}

	@Implementation
	protected static boolean nativeGetAdapterEnabledFlag() {
		return sAdapterEnabledFlag;
	}

	@Implementation
	protected static boolean nativeEnableLogReporter(boolean enabled) {
		sLogReporterEnabled = enabled;
		return true;
	}

	@Implementation
	protected static boolean nativeIsLogReporterEnabled() {
		return sLogReporterEnabled;
	}

	@Implementation
	protected static String nativeGetObdVinManual() {
		return sObdVinManual;
	}

	@Implementation
	protected static int nativeUpdateObdVinManual(String vin) {
		sObdVinManual = vin;
		return 0;
	}

	// ***************** Cars *****************

	@Implementation
	protected static void nativeSetUserCar(String levelChoice, String carNumber,
			short insuranceYear, short insuranceMonth, short insuranceDay, short purchaseYear,
			short purchaseMonth, short purchaseDay, int mileage, int remainingMaintenance,
			short maintenanceYear, short maintenanceMonth, short maintenanceDay, int cid,
			int adjustSpeed, String vin, String pwd) {
		UserCar car = new UserCar(levelChoice, carNumber, date(insuranceYear, insuranceMonth,
				insuranceDay), date(purchaseYear, purchaseMonth, purchaseDay), mileage,
				remainingMaintenance, date(maintenanceYear, maintenanceMonth, maintenanceDay), "", cid);
		car.speedCorrect = adjustSpeed;
		car.vinManually = vin;
		car.snPwd = pwd;
		sUserCar = car;
	}

	private static DateTime date(short year, short month, short day) {
		return new DateTime((short) 0, (short) 0, (short) 0, year, month, day);
	}

	@Implementation
	protected static MaintenanceParameters nativeGetCarMaintenanceParameters() {
		UserCar car = sUserCar;
		if (car == null) {
			return new MaintenanceParameters(-1, -1, date((short) 0, (short) 0, (short) 0),
					date((short) 0, (short) 0, (short) 0));
		}
		return new MaintenanceParameters(car.totalMileage, car.lastMaintenanceMileage,
				car.purchaseDate, car.lastMaintenanceDate);
	}

	@Implementation
	protected static UserCar nativeGetRecentAnonymousCarInfo() {
		return sUserCar;
	}

	@Implementation
	protected static String[] nativeGetCarBrandSections() {
		return new String[0];
	}

	@Implementation
	protected static CarBrandListItem[] nativeGetCarBrandsBySection(String section) {
		return new CarBrandListItem[0];
	}

	@Implementation
	protected static CarBrandListItem[] nativeGetCarBrandsBySectionIndex(int sectionIndex) {
		return new CarBrandListItem[0];
	}

	@Implementation
	protected static String[] nativeGetCarModelsByBrand(String carBrand) {
		return new String[0];
	}

	@Implementation
	protected static CarGenerationListItem[] nativeGetCarGenerationsByModel(String carBrand,
			String carModel) {
		return new CarGenerationListItem[0];
	}

	@Implementation
	protected static BrandSearchResult[] nativeSearchCarBrandsByKeyword(String keyword) {
		return new BrandSearchResult[0];
	}

	@Implementation
	protected static String nativeGetCarPlateInitials() {
		return "";
	}

	@Implementation
	protected static CarDetail nativeGetCarDetailByGenerationId(String generationId) {
		return new CarDetail("", "", "", "");
	}

	@Implementation
	protected static MaintenanceInfo nativeQueryMaintenanceInfoByLocalSchemeCache() {
		return new MaintenanceInfo(0, "", new MaintenanceTask[0]);
	}

	@Implementation
	protected static LocalCarModelInfoResult nativeQueryLocalCarModelInfo(String generationId,
			int configId) {
		return new LocalCarModelInfoResult(0, "", null);
	}

	// ***************** Oil prices *****************

	@Implementation
	protected static OilArea[] nativeLoadOilAreaList() {
		return new OilArea[0];
	}

	@Implementation
	protected static OilType[] nativeLoadOilTypeListByArea(int areaId) {
		return new OilType[0];
	}

	@Implementation
	protected static OilSetting nativeLoadCurrentOilSetting() {
		OilSetting s = sOilSetting;
		return new OilSetting(s.areaId, s.areaName, s.typeId, s.typeName, s.priceInCent,
				s.useCustomPrice, s.customPriceInCent);
	}

	@Implementation
	protected static boolean nativeSetOilPriceByArea(int areaId) {
		sOilSetting.areaId = areaId;
		sOilSetting.useCustomPrice = false;
		return true;
	}

	@Implementation
	protected static boolean nativeSetOilPriceByType(int typeId) {
		sOilSetting.typeId = typeId;
		sOilSetting.useCustomPrice = false;
		return true;
	}

	@Implementation
	protected static boolean nativeSetCustomOilPrice(int oilPrice) {
		sOilSetting.customPriceInCent = oilPrice;
		sOilSetting.useCustomPrice = true;
		return true;
	}

	// ***************** Others *****************

	@Implementation
	protected static String nativeGetVersion() {
		return "";
	}

	@Implementation
	protected static String nativeGetProductId() {
		return "";
	}

	@Implementation
	protected static FaultCodeInfoItem[] nativeQueryFaultCodeInfo(String faultCode) {
		return new FaultCodeInfoItem[0];
	}

	/** The keys and values of the last log report committed */
	static String[][] sLogReport;

	@Implementation
	protected static boolean nativeCommitLogReport(String[] keys, String[] values) {
		sLogReport = new String[][] { keys, values };
		return true;
	}

	@Implementation
	protected static DateTime[] nativeGetLogRange() {
		return new DateTime[0];
	}

	@Implementation
	protected static OtaSpecial nativeGetOtaSpecial() {
		return new OtaSpecial("", "");
	}

	@Implementation
	protected static void nativePhysicalStartCheck() {
		ShadowPhysical.nativePhysicalStartCheck();
	}

	@Implementation
	protected static String[][][] nativeGetGPSData(long insertTime, int size) {
		return new String[0][][];
	}
}
