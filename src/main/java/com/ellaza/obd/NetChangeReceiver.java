/*
 * Logs the network status on each broadcast. Connectivity answers come from NativeEnv's status
 * code: any code other than 1 counts as connected, and only 2 counts as Wi-Fi.
 */
package com.ellaza.obd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 网络变化广播接收器，并提供当前网络状态
 */
public final class NetChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "[NetChangeReceiver]";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG, "Network status: " + NativeEnv.getNetworkStatus(context));
	}

	public static boolean isConnected(Context context) {
		return NativeEnv.getNetworkStatus(context) != 1;
	}

	/**
	 * Same test without a Context; the status comes from NativeEnv's no-argument overload.
	 */
	public static boolean isConnected() {
		return NativeEnv.getNetworkStatus() != 1;
	}

	public static boolean isWifi(Context context) {
		return NativeEnv.getNetworkStatus(context) == 2;
	}
}
