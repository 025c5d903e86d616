/*
 * Describes a known device by MAC, name and last connection time; only this package constructs it.
 */
package com.ellaza.obd;

public class DeviceInfo {
	
	public String deviceMac;
	public String deviceName;
	public long lastConnectTime;
	
	DeviceInfo(String deviceMac, String deviceName, long lastConnectTime) {
		this.deviceMac = deviceMac;
		this.deviceName = deviceName;
		this.lastConnectTime = lastConnectTime;
	}

	/**
	 * A null name prints as "null", as in "DeviceInfo [deviceMac=..., deviceName=null,
	 * lastConnectTime=0]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceInfo [deviceMac=");
		builder.append(deviceMac);
		builder.append(", deviceName=");
		builder.append(deviceName);
		builder.append(", lastConnectTime=");
		builder.append(lastConnectTime);
		builder.append("]");
		return builder.toString();
	}
}
