/*
 * Stand-in for the Java side of the maker's native engine library (com.ellaza.mapdal), which can't
 * be had: the engine's environment (paths, main thread, network and service state).
 */
package com.ellaza.mapdal;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NativeEnv {
	public interface RunInMainThread {
		int onRun(Object data);
	}

	private static Context sContext;
	private static NativeEnvParams sParams;

	public static void init(Context context, NativeEnvParams params) {
		sContext = context.getApplicationContext();
		sParams = params;
	}

	public static void cleanup() {
		sParams = null;
	}

	public static String getRootDirectory() {
		return sParams == null ? null : sParams.appPath;
	}

	public static void enforceMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called in the main thread!");
		}
	}

	/**
	 * Runs onRun(data) on the main looper, waits for it and returns its result. A caller
	 * interrupted while it waits gets -1, and its task does not run.
	 */
	public static int runInMainThread(final RunInMainThread runnable, final Object data) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return runnable.onRun(data);
		}
		FutureTask<Integer> task = new FutureTask<Integer>(() -> runnable.onRun(data));
		new Handler(Looper.getMainLooper()).post(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			task.cancel(false);
			Thread.currentThread().interrupt();
			return -1;
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	public static int getNetworkStatus() {
		return getNetworkStatus(sContext);
	}

	/**
	 * @return 1 no network, 2 Wi-Fi, 3 another network
	 */
	public static int getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
	}

	public static boolean isServiceRunning(String className) {
		return isServiceRunning(sContext, className);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The engine sets no log flag here.
	 */
	public static String checkLogFlag(byte[] date) {
		return null;
	}
}
