package com.ellaza.obd;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.util.ArrayList;

/**
 * Entry facade for 'Physical Check' system
 *
 */
public final class Physical {
	/**
	 * Only init, cleanup and isInited enforce the main thread. Every other call checks mInited
	 * alone; when uninitialized it logs and returns null, false or an empty list.
	 */
	private static final String TAG = "[Physical]";

	public enum PhysicalCondition {
		OBDCONDITION_SPEED,
		OBDCONDITION_RPM,
	}


	private static native void nativeInit();
	private static native void nativeCleanup();
	private static native void nativePhysicalStartCheck();
	private static native void nativePhysicalCancelCheck();
	private static native PhysicalData[] nativeGetPhysicalSystems();
	private static native boolean nativeObdPhysicalDeleteReport(long timestamp);
	private static native String nativeObdPhysicalGetReport(long timestamp);
	private static native String nativeObdPhysicalGetReportItemDesc(String itemName);
	private static native ReportHead[] nativeGetReportMonthly(int year, int month);
	private static native void nativeStopSyncReport();
	private static native void nativeStartSyncReport();
	private static native void nativeGetSyncReportCount();
	private static native String[] nativeGetCurrentFaultCodeList();
	private static native String nativeObdPhysicalGetRecentResult();

	/**
	 * Creates the instance on first call.
	 */
	public static Physical getInstance() {
		if (mInstance == null)
			mInstance = new Physical();
		return mInstance;
	}

	private static Physical mInstance = null;
	/**
	 * Static, so the flag tracks the native state rather than any one Physical object.
	 */
	private static boolean mInited = false;

	/**
	 * Initialize the singleton. Must be called in main thread.
	 */
	public void init() {
		NativeEnv.enforceMainThread();

		// A repeated init only logs; nativeInit runs once per init/cleanup cycle.
		if (!mInited) {
			nativeInit();
			mInited = true;
		} else
			Logger.w(TAG, "Has been initialized somewhere!");
	}

	/**
	 * Cleanup the singleton before destroying all. Must be called in main thread.
	 */
	public void cleanup() {
		NativeEnv.enforceMainThread();
		if (mInited) {
			// After cleanup, init can be called again to reinitialize.
			mInited = false;
			nativeCleanup();
		} else
			Logger.w(TAG, "[cleanup] -> Uninitialized!");
	}

	/**
	 * Get the initializing status of the singleton. Must be called in main thread.
	 * @return true for inited, false not.
	 */
	public boolean isInited() {
		NativeEnv.enforceMainThread();
		return mInited;
	}

	/**
	 * The method of starting a whole process of 'Physical Check'.
	 */
	public void startPhysical() {
		if (mInited)
			nativePhysicalStartCheck();
		else
			Logger.w(TAG, "[startPhysical] -> Uninitialized!");
	}

	/**
	 * The method to cancel a process of 'Physical Check'.
	 */
	public void stopPhysical() {
		if (mInited)
			nativePhysicalCancelCheck();
		else
			Logger.w(TAG, "[stopPhysical] -> Uninitialized!");
	}

	/**
	 * Get a detail report of a specified timestamp
	 * @param timestamp the timestamp for locating a specified report
	 * @return the detail report
	 */
	public String getPhysicalReport(long timestamp) {
		if (mInited)
			return nativeObdPhysicalGetReport(timestamp);
		else {
			Logger.w(TAG, "[getPhysicalReport] -> Uninitialized!");
			// String results come back as null when uninitialized, while list results come back
			// empty; callers must check for each.
			return null;
		}
	}

	/**
	 * Get description text of a specified report item
	 * @param name the specified item name
	 * @return the description text
	 */
	public String getPhysicalReportDesc(String name) {
		if (mInited)
			return nativeObdPhysicalGetReportItemDesc(name);
		else {
			Logger.w(TAG, "[getPhysicalReportDesc] -> Uninitialized!");
			return null;
		}
	}

	/**
	 * Delete a specified report by a timestamp
	 * @param timestamp the timestamp to locate a report
	 * @return true for success, false not.
	 */
	public boolean delPhysicalReport(long timestamp) {
		if (mInited)
			return nativeObdPhysicalDeleteReport(timestamp);
		else {
			Logger.w(TAG, "[delPhysicalReport] -> Uninitialized!");
			return false;
		}
	}

	/**
	 * Get the array of report headers of specified year and month
	 * @param year the year number
	 * @param month the month number
	 * @return the array of report header instances
	 */
	public ArrayList<ReportHead> getPhysicalReportByMonth(int year, int month) {
		// Never returns null; the list is empty when uninitialized or when native code returns no
		// array.
		final ArrayList<ReportHead> reportHeads = new ArrayList<ReportHead>();

		if (mInited) {
			final ReportHead[] retrievedHeads = nativeGetReportMonthly(year, month);
			// A null array from native code counts as "no reports for that month".
			if (retrievedHeads != null) {
				for (int i = 0; i < retrievedHeads.length; ++i)
					reportHeads.add(retrievedHeads[i]);
			}
		} else
			Logger.w(TAG, "[getPhysicalReportByMonth] -> Uninitialized!");

		return reportHeads;
	}

	/**
	 * Get the physical check systems
	 * @return the array of physical systems
	 */
	public ArrayList<PhysicalData> getPhysicalSystem() {
		final ArrayList<PhysicalData> systems = new ArrayList<PhysicalData>();
		if (mInited) {
			final PhysicalData[] retrievedSystems = nativeGetPhysicalSystems();
			for (int i = 0; i < retrievedSystems.length; ++i)
				systems.add(retrievedSystems[i]);
		} else
			Logger.w(TAG, "[getPhysicalSystem] -> Uninitialized!");
		return systems;
	}

	public void getSyncReportCount() {
		if (mInited)
			nativeGetSyncReportCount();
		else
			Logger.w(TAG, "[getPhysicalSystem] -> Uninitialized!");
	}

	public void startSyncReport() {
		if (mInited)
			nativeStartSyncReport();
		else
			Logger.w(TAG, "[getPhysicalSystem] -> Uninitialized!");
	}

	public void stopSyncReport() {
		if (mInited)
			nativeStopSyncReport();
		else
			Logger.w(TAG, "[getPhysicalSystem] -> Uninitialized!");
	}

	/**
	 * Returns a new list on each call; changing it does not affect native state.
	 */
	public ArrayList<String> getCurrentFaultCodeArr() {
		final ArrayList<String> faultCodes = new ArrayList<String>();
		if (mInited) {
			final String[] retrievedFaultCodes = nativeGetCurrentFaultCodeList();
			for (int i = 0; i < retrievedFaultCodes.length; ++i)
				faultCodes.add(retrievedFaultCodes[i]);
		} else
			Logger.w(TAG, "[getCurrentFaultCodeArr] -> Uninitialized!");
		return faultCodes;
	}

	public String getRecentReportResult() {
		if (mInited)
			return nativeObdPhysicalGetRecentResult();
		else {
			Logger.w(TAG, "[getRecentReportResult] -> Uninitialized!");
			return null;
		}
	}
}
