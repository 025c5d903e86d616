/*
 * Stand-in for the maker's native engine (the native methods of DeviceService), which is not in
 * this repository: a Robolectric shadow. It turns the connection and reading-thread events into
 * Manager events and states, and calls DeviceService's own methods the way JNI would.
 */
package com.ellaza.obd;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(DeviceService.class)
public class ShadowDeviceService {
	/** Whether the adapter is connected */
	static boolean sConnected;
	/** After prepareUpgradeBox, the next connection is handed to the upgrade */
	static boolean sPrepareUpgrade;
	/** The adapter's answer to ATI, read at each connection */
	static String sVersion = "";
	/** The last stored trouble codes the reading thread handed on, until cleared or reconnected */
	static String sFaultCodes = "";

	private static final Map<String, String> sNames = new HashMap<String, String>();

	/** Calls one of DeviceService's own methods, as the engine does through JNI. */
	static Object call(String name, Object... args) {
		for (Method method : DeviceService.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(DeviceService.getInstance(), args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Reads one of DeviceService's own fields. */
	static Object field(String name) {
		try {
			Field field = DeviceService.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(DeviceService.getInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The Device the reading thread works with, or null before the first connection */
	static Device device() {
		return (Device) field("mDevice");
	}

	/** The Device the reading thread works with, or null while the adapter is not connected */
	static Device connectedDevice() {
		return sConnected ? device() : null;
	}

	/** Asks the reading Device for a checkup; false when the adapter is not connected. */
	static boolean startCheckup() {
		Device device = connectedDevice();
		if (device == null) {
			return false;
		}
		device.needCheckup = true;
		return true;
	}

	static void cancelCheckup() {
		Device device = device();
		if (device != null) {
			device.needCheckup = false;
		}
	}

	static boolean isThreadRunning() {
		Thread thread = (Thread) field("mObdThread");
		return thread != null && thread.isAlive();
	}

	@Implementation
	protected static void nativeInit(DeviceService instanceArg) {
	}

	@Implementation
	protected static void nativeCleanup() {
		sConnected = false;
		sPrepareUpgrade = false;
		sVersion = "";
		sFaultCodes = "";
		sNames.clear();
	}

	@Implementation
	protected static void nativeOnEvent(int event, String data) {
		switch (event) {
		case DeviceService.Event.connectStarted:
			sFaultCodes = "";
			ShadowManager.sState = Manager.State.connecting;
			ShadowManager.raise(Manager.Event.obdConnecting, data);
			break;
		case DeviceService.Event.connectSucc:
			sConnected = true;
			ShadowManager.sState = Manager.State.dataPreparing;
			ShadowManager.sDeviceType = Manager.DeviceType.realDevice;
			ShadowManager.sMac = data;
			recordDevice(data);
			String version = (String) call("getATIResponse");
			sVersion = version == null ? "" : version.trim();
			if (sPrepareUpgrade) {
				sPrepareUpgrade = false;
				ShadowManager.raise(Manager.Event.connectedForUpgrade, data);
			} else {
				ShadowManager.raise(Manager.Event.obdConnectSucc, data);
				call("startObdThread");
			}
			break;
		case DeviceService.Event.connecteFailed:
			ShadowManager.sState = Manager.State.disconnected;
			ShadowManager.raise(Manager.Event.obdConnectFailed, data);
			break;
		case DeviceService.Event.disconnect:
			// A reading thread that is still running ends itself: its device is gone.
			sConnected = false;
			ShadowManager.sState = Manager.State.disconnected;
			break;
		case DeviceService.Event.scanDeviceFinished:
			ShadowManager.raise(Manager.Event.scanDeviceFinished, null);
			break;
		case DeviceService.Event.scanDeviceFailed:
			ShadowManager.raise(Manager.Event.scanDeviceFailed, null);
			break;
		default:
			break;
		}
	}

	private static void recordDevice(String mac) {
		String name = sNames.containsKey(mac) ? sNames.get(mac) : mac;
		SQLiteDatabase db = Manager.getInstance().getUserDb();
		ContentValues values = new ContentValues();
		values.put("obdMac", mac);
		values.put("name", name);
		values.put("lastConnectTime", System.currentTimeMillis());
		if (db.update("DeviceInfo", values, "obdMac=?", new String[] { mac }) == 0) {
			db.insert("DeviceInfo", null, values);
		}
	}

	@Implementation
	protected static void nativeOnDeviceInfoReceived(String name, String address) {
		sNames.put(address, name);
		ShadowManager.raise(Manager.Event.deviceInfoReceived,
				new DeviceInfo(address, name, System.currentTimeMillis()));
	}

	@Implementation
	protected static void nativeOnServiceEvent(int event, Object data) {
		if (data instanceof DeviceData && ((DeviceData) data).dtcs.length() > 0) {
			sFaultCodes = ((DeviceData) data).dtcs;
		}
		switch (event) {
		case DeviceService.ServiceEvent.dataPrepared:
			device().needMoreInfo = ShadowManager.sMode == Manager.Mode.detail;
			ShadowManager.sState = Manager.State.dataPrepared;
			ShadowManager.raise(Manager.Event.dataCollectSucc, null);
			break;
		case DeviceService.ServiceEvent.dataPreparedFailed:
			ShadowManager.raise(Manager.Event.dataCollectFailed, data);
			break;
		case DeviceService.ServiceEvent.tripStarted:
			ShadowManager.sState = Manager.State.onTrip;
			ShadowManager.raise(Manager.Event.tripStart, null);
			break;
		case DeviceService.ServiceEvent.dataUpdated:
			DeviceData d = (DeviceData) data;
			ShadowManager.sRealTimeData = new RealTimeData(false, d.startTime, 0l, 0, 0, d.speed, 0,
					d.rpm, 0f, 0f, 0f, 0f, sFaultCodes, 0f, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					d.engineCoolantTemperature, d.voltage, d.maf, d.throttlePosition,
					d.intakeAirTemperature);
			ShadowManager.raise(Manager.Event.dataUpdate, ShadowManager.sRealTimeData);
			break;
		case DeviceService.ServiceEvent.tripStopped:
			device().needStopTrip = false;
			ShadowManager.sState = Manager.State.dataPrepared;
			ShadowManager.sTripResumed = false;
			ShadowManager.raise(Manager.Event.tripEnd, null);
			break;
		case DeviceService.ServiceEvent.disconnectManually:
		case DeviceService.ServiceEvent.disconnectTimeout:
			// The reading thread sends these as it ends.
			sConnected = false;
			ShadowManager.sState = Manager.State.disconnected;
			ShadowManager.raise(event == DeviceService.ServiceEvent.disconnectManually
					? Manager.Event.disconnectManually : Manager.Event.disconnectTimeout, null);
			break;
		case DeviceService.ServiceEvent.clearDTC:
			int code = (Integer) data;
			if (code == 0) {
				sFaultCodes = "";
				RealTimeData last = ShadowManager.sRealTimeData;
				if (last != null) {
					last.faultCodes = "";
				}
			}
			ShadowManager.raise(code == 0 ? Manager.Event.clearDTCSucc : Manager.Event.clearDTCFailed,
					code);
			break;
		case DeviceService.ServiceEvent.customCmd:
			ShadowManager.raise(data != null ? Manager.Event.customCommandSucc
					: Manager.Event.customCommandFailed, data);
			break;
		case DeviceService.ServiceEvent.carCheckedUp:
			ShadowChecker.checkedUp();
			ShadowPhysical.checkedUp();
			break;
		default:
			break;
		}
	}
}
