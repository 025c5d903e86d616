/*
 * Holds a Bluetooth device's name, MAC and serial number; getCurrent builds one from the current
 * SessionInfo and, when needed, the DeviceInfo table of the user database. An empty session SN
 * falls back to the most recently connected device not newer than V1, while a known SN keeps the
 * session's name and SN and looks up a MAC only if none is bound.
 */
package com.ellaza.obd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CandidateDeviceInfo {
    public String name;
    public String mac;
    public String sn;

    public CandidateDeviceInfo(String name, String mac, String sn) {
        this.name = name;
        this.mac = mac;
        this.sn = sn;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CandidateDeviceInfo [name=").append(name).append(", mac=").append(mac)
               .append(", sn=").append(sn).append("]");
        return builder.toString();
    }

    static CandidateDeviceInfo getCurrent() {
        SQLiteDatabase db = Manager.getInstance().getUserDb();
        SessionInfo sessionInfo = SessionInfo.getCurrent();
        CandidateDeviceInfo deviceInfo = null;
        Cursor cursor;
        if (sessionInfo.sn.isEmpty()) { // SN未知
            cursor = db.query("DeviceInfo", new String[] { "obdMac", "name" },
                    null, null, null, null, "lastConnectTime desc");
            // Rows arrive newest first by lastConnectTime and the loop keeps the first one whose
            // name is not newer than V1, so an empty table or all rows skipped leaves the result
            // null.
            while (cursor.moveToNext()) {
                // Null columns become empty strings, so on this path name and mac are never null
                // and sn is empty.
                String mac = cursor.getString(0) == null ? "" : cursor.getString(0);
                String name = cursor.getString(1) == null ? "" : cursor.getString(1);
                // 跳过比V1新的设备, 取最近连接的V1设备
                if (Util.isBtDeviceNewerThanV1(name)) {
                    continue;
                }
                deviceInfo = new CandidateDeviceInfo(name, mac, "");
                break;
            }
            cursor.close();
        } else { // SN已知
            if (sessionInfo.boundMac.isEmpty()) {
                cursor = db.query("DeviceInfo", new String[] { "obdMac" }, "name=?",
                        new String[] { sessionInfo.btName }, null, null, null);
                // Only the first row whose name equals btName is used; with no match the MAC stays
                // empty instead of the method returning null.
                if (cursor.moveToFirst()) {
                    String mac = cursor.getString(0) == null ? "" : cursor.getString(0);
                    deviceInfo = new CandidateDeviceInfo(sessionInfo.btName, mac, sessionInfo.sn);
                } else {
                    deviceInfo = new CandidateDeviceInfo(sessionInfo.btName, "", sessionInfo.sn);
                }
                cursor.close();
            } else {
                // A bound MAC is used as is, with no database query.
                deviceInfo = new CandidateDeviceInfo(sessionInfo.btName, sessionInfo.boundMac, sessionInfo.sn);
            }
        }
        return deviceInfo;
    }
}
