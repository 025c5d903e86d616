package com.ellaza.obd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class PhysicalData {
	/**
	 * The status field is stored as a plain int, not as this enum.
	 */
	public enum Status {
		OBDCHECK_OK,
		OBDCHECK_UNKNOWN,
		OBDCHECK_ERROE,
		OBDCHECK_CHECKING,
		OBDCHECK_WILLCHECK,
		OBDCHECK_INITVALUE,
	}

	private int id;           ///< ID of the physical item
	private Bitmap icon;      ///< icon image
	private String name;      ///< name of the physical item
	private int count;        ///< number of problems found in this item
	private int processed;    ///< number of problems processed
	private int status;       ///< status of the physical item

	public PhysicalData(int id, byte[] iconData, String name, int count,
			int processed, int status) {
		this.id        = id;
		this.name      = name;
		this.count     = count;
		this.processed = processed;
		this.status    = status;
		// icon stays null when no bytes are given. BitmapFactory.decodeByteArray also returns null
		// for undecodable bytes, so getIcon may return null in both cases.
		if (iconData != null)
			this.icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
	}

	public int getId() {
		return id;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getProcessed() {
		return processed;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * status is the only field that can change after construction.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

}
