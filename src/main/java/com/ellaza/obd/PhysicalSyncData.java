package com.ellaza.obd;

/**
 * Read-only after construction; only getters are exposed.
 */
public final class PhysicalSyncData {
	public enum Status {
		OBDPHYSICALREPORT_SYNC_OK,
		OBDPHYSICALREPORT_SYNC_NET_ERROR,
		OBDPHYSICALREPORT_SYNC_STORAGE_ERROR,
	}

	private int download;  ///< count of reports DOWNLOADED
	private int upload;    ///< count of reports UPLOADED
	private int downloadSuccess; ///< count of reports which DOWNLOADED successfully
	private int uploadSuccess;  ///< count of reports which UPLOADED successfully
	private long lastTimestamp;  ///< latest sync timestamp
	private int status;  ///< sync status

	/**
	 * Parameter order differs from field order: status comes first, followed by four adjacent
	 * ints. A swapped count compiles silently, so callers must match this exact order.
	 */
	public PhysicalSyncData(int status, int download, int upload, int dowloadSuccess,
			int uploadSuccess, long lastTimestamp) {
		this.status          = status;
		this.download        = download;
		this.upload          = upload;
		this.downloadSuccess = dowloadSuccess;
		this.uploadSuccess   = uploadSuccess;
		this.lastTimestamp   = lastTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public int getDownload() {
		return download;
	}

	public int getUpload() {
		return upload;
	}

	public int getDownloadSuccess() {
		return downloadSuccess;
	}

	public int getUploadSuccess() {
		return uploadSuccess;
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}
}
