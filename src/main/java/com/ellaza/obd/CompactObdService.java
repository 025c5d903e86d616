/*
 * On each start command the service initialises the Manager if it is still uninitialized and
 * records that it did so. When the intent asks for a connection, it opens the last used device.
 * onDestroy cleans up the Manager only when this instance initialised it, so an app that
 * initialised it itself keeps its session.
 */
package com.ellaza.obd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.mapdal.Logger;

/**
 * SDK的后台数据采集服务：未初始化时自行初始化SDK，按需连接最近使用的设备，销毁时清理自己初始化的SDK
 */
public final class CompactObdService extends Service {
	private static final String TAG = "[CompactObdService]";

	/** 是否由本服务初始化了SDK */
	private boolean mInitedHere = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Manager manager = Manager.getInstance();
		if (manager.getState() == Manager.State.uninitialized) {
			manager.init(this, null, Config.DEFAULT_APP_PATH);
			mInitedHere = true;
		}

		if (intent != null && intent.getBooleanExtra("needConnect", false)) {
			String mac = SessionInfo.getCurrent().obdMac;
			Logger.d(TAG, "Connect to the last device: " + mac);
			// Nothing is opened when the session holds an empty MAC.
			if (!mac.isEmpty()) {
				manager.openDevice(mac);
			}
		}

		// 自动重启时由系统在服务被杀后重新创建
		boolean autoRestart = intent != null && intent.getBooleanExtra("autoRestart", false);
		// START_STICKY only when autoRestart is set. A null intent gives START_NOT_STICKY.
		return autoRestart ? START_STICKY : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mInitedHere) {
			// The flag is cleared before cleanup, so a repeated onDestroy does not clean up twice.
			mInitedHere = false;
			Manager.getInstance().cleanup();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
