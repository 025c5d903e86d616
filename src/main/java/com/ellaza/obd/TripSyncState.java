/*
 * Holds the counters and status code of trip synchronization as a serializable value object that
 * the package updates through protected setters and others read through public getters. The
 * unsynced and total figures add the upload count to the stored counts, and currentPregress turns
 * the per-run counters into a percentage. The percentage reaches 100 only when no unsynced work
 * remains.
 */
package com.ellaza.obd;

import java.io.Serializable;

public class TripSyncState implements Serializable {

	private static final long serialVersionUID = 7989742356328343335L;

	/**
	 * Values for setState and getState: a negative code, 1 to 3 for connectivity and network
	 * results, and 10 to 14 for sync phases.
	 */
	public static final int syncTripStateSessionInfoEmpty = -1;
	public static final int syncTripStateNoConnectivity = 1;
	public static final int syncTripStateNetWorkFail = 2;
	public static final int syncTripStateNetWorkOk = 3;
	public static final int syncTripStateEmpty = 10;
	public static final int syncTripStateLatest = 11;
	public static final int syncTripStateSyncing = 12;
	public static final int syncTripStateReady = 13;
	public static final int syncTripStateFinish = 14;
	
	private int totalSyncCount;
	private int totalAllCount;
	private int uploadTripNum;
	private int totalTripNum;
	private int syncedNum;
	private long lastSyncTime;
	/**
	 * These per-run counters feed currentPregress; addSyncedNumInSyncing raises the first one
	 * together with syncedNum.
	 */
	private int syncedNumInSyncing;
	private int totalNumInSyncing;
	
	private int state;
	/**
	 * Defaults to true, so a new state counts as automatic sync until setAutoSync(false) is
	 * called.
	 */
	private boolean isAutoSync = true;
	
	
	public int getTotalSyncCount() {
		return totalSyncCount;
	}
	public int getTotalAllCount() {
		return totalAllCount;
	}
	public int getUploadTripNum() {
		return uploadTripNum;
	}
	public int getTotalTripNum() {
		return totalTripNum;
	}
	public int getSyncedNum() {
		return syncedNum;
	}
	/**
	 * Counts trips waiting to be uploaded on top of totalSyncCount; for example, 4 plus 2 gives 6.
	 */
	public int getUnSyncedNum() {
		return totalSyncCount + uploadTripNum;
	}
	public int getTotal() {
		return totalAllCount + uploadTripNum;
	}
	public long getLastSyncTime() {
		return lastSyncTime;
	}
	public int getState() {
		return state;
	}
	
	protected boolean isAutoSync() {
		return isAutoSync;
	}
	
	protected void setTotalSyncCount(int totalSyncCount) {
		this.totalSyncCount = totalSyncCount;
	}
	protected void setTotalAllCount(int totalAllCount) {
		this.totalAllCount = totalAllCount;
	}
	protected void setUploadTripNum(int uploadTripNum) {
		this.uploadTripNum = uploadTripNum;
	}
	protected void setTotalTripNum(int totalTripNum) {
		this.totalTripNum = totalTripNum;
	}
	protected void setSyncedNum(int syncedNum) {
		this.syncedNum = syncedNum;
	}
	protected void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	protected void setState(int state) {
		this.state = state;
	}
	protected void setAutoSync(boolean isAutoSync) {
		this.isAutoSync = isAutoSync;
	}

	public int getSyncedNumInSyncing() {
		return syncedNumInSyncing;
	}

	public int getTotalNumInSyncing() {
		return totalNumInSyncing;
	}
	
	/**
	 * Divides the synced count by the run total plus the upload count, using integer division; for
	 * example, 3 synced of 8 with 2 uploads gives 300 / 10 = 30.
	 */
	public int currentPregress() {
		int ret = 0;
		// Guards only totalNumInSyncing, so with no run total the result stays 0.
		if	(0 != totalNumInSyncing)
			ret = (syncedNumInSyncing*100 / (totalNumInSyncing + uploadTripNum));
		// A result of 100 or more is shown as 100 only when getUnSyncedNum is 0 and as 99
		// otherwise; for example, 5 of 4 plus 1 gives 100, which becomes 99 if 2 trips remain.
		if	(ret >= 100)
			ret = (0 == getUnSyncedNum()) ? 100 : 99;
		return ret;
	}

	protected void setSyncedNumInSyncing(int syncedNumInSyncing) {
		this.syncedNumInSyncing = syncedNumInSyncing;
	}
	
	/**
	 * Adds to both the per-run count and the overall synced count, so these two stay in step
	 * across runs.
	 */
	protected void addSyncedNumInSyncing(int num) {
		this.syncedNumInSyncing += num;
		this.syncedNum += num;
	}

	protected void setTotalNumInSyncing(int totalNumInSyncing) {
		this.totalNumInSyncing = totalNumInSyncing;
	}

	/**
	 * Calls currentPregress too, so the printed percentage follows the same clamping as the
	 * getter.
	 */
	@Override
	public String toString() {
		return "TripSyncState [totalSyncCount=" + totalSyncCount
				+ ", totalAllCount=" + totalAllCount + ", uploadTripNum="
				+ uploadTripNum + ", totalTripNum=" + totalTripNum
				+ ", syncedNum=" + syncedNum + ", lastSyncTime=" + lastSyncTime
				+ ", syncedNumInSyncing=" + syncedNumInSyncing
				+ ", totalNumInSyncing=" + totalNumInSyncing + ", state="
				+ state + ", isAutoSync=" + isAutoSync + ", getTotalSyncCount()="
				+ getTotalSyncCount() + ", getTotalAllCount()="
				+ getTotalAllCount() + ", getUploadTripNum()="
				+ getUploadTripNum() + ", getTotalTripNum()="
				+ getTotalTripNum() + ", getSyncedNum()=" + getSyncedNum()
				+ ", getUnSyncedNum()=" + getUnSyncedNum() + ", getTotal()="
				+ getTotal() + ", getLastSyncTime()=" + getLastSyncTime()
				+ ", getState()=" + getState() + ", isAutoSync()="
				+ isAutoSync() + ", getSyncedNumInSyncing()="
				+ getSyncedNumInSyncing() + ", getTotalNumInSyncing()="
				+ getTotalNumInSyncing() + ", currentPregress()="
				+ currentPregress() + "]";
	}

}
