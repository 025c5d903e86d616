/*
 * Holds the user, device and car identifiers for the current session and builds them from the
 * local user database. getCurrent runs three queries in a fixed order: the most recently connected
 * device, then the most recently logged-in user with a token and no device id, then that user's
 * car. Every string field starts as "" and every id as 0. A field keeps that default when its row
 * or column is missing, so getCurrent never fills a field with null. assertSessionInfo then checks
 * whether the result is complete enough to use.
 */
package com.ellaza.obd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class SessionInfo {
	public int uid; // 用户的id
	public String userId; // 用户id
	public String token; // 登录的token
	public int did; // OBD的id
	public String obdMac; // OBD设备Mac
	public int cid; // 车型的id
	public String carId; // 车型code
	public String carGenerationId; // 车型参数id
	public String licensePlate; // 车牌号
	public String sn; // OBD序列号
	public String boundMac; // OBD绑定蓝牙mac
	public String btName; //绑定的蓝牙名字
	
	/**
	 * 构造函数
	 */
	public SessionInfo() {
		uid = 0;
		userId = "";
		token = "";
		did = 0;
		obdMac = "";
		cid = 0;
		carId = "";
		carGenerationId = "";
		licensePlate = "";
		sn = "";
		boundMac = "";
		btName = "";
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SessionInfo [uid=");
		builder.append(uid);
		builder.append(", userId=");
		builder.append(userId);
		builder.append(", token=");
		builder.append(token);
		builder.append(", did=");
		builder.append(did);
		builder.append(", obdMac=");
		builder.append(obdMac);
		builder.append(", cid=");
		builder.append(cid);
		builder.append(", carId=");
		builder.append(carId);
		builder.append(", carGenerationId=");
		builder.append(carGenerationId);
		builder.append(", licensePlate=");
		builder.append(licensePlate);
		builder.append(", sn=");
		builder.append(sn);
		builder.append(", boundMac=");
		builder.append(boundMac);
		builder.append(", btName=");
		builder.append(btName);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * 获取数据库中当前使用的OBD信息及当前绑定设备对应车型信息
	 * 
	 * @return 返回SessionInfo对象
	 */
	public static SessionInfo getCurrent() {

		SQLiteDatabase db = Manager.getInstance().getUserDb();
		SessionInfo session = new SessionInfo();

		// Without a database the all-default object is returned, which assertSessionInfo rejects
		// because uid is 0.
		if (db == null) {
			return session;
		}

		Cursor c = db
				.rawQuery(
						"select did,obdMac from DeviceInfo where lastConnectTime = (select max(lastConnectTime) from DeviceInfo)",
						null);
		// If several devices share the latest connect time, only the first row returned is used.
		if (c.moveToFirst()) {
			session.did = c.getInt(0);
			if (c.getString(1) != null) {
				session.obdMac = c.getString(1);
			}
		}
		c.close();
		c = null;

		c = db.rawQuery(
				"select uid,userId,token from UserInfo where token is not null and did is null and " +
				"lastLoginedTime=(select max(lastLoginedTime) from UserInfo where did is null)",
				null);
		if (c.moveToFirst()) {
			session.uid = c.getInt(0);
			if (c.getString(1) != null) {
				session.userId = c.getString(1);
			}
			if (c.getString(2) != null) {
				session.token = c.getString(2);
			}
		}
		c.close();
		c = null;
		
		// This query uses the uid read above; with no user row, uid stays 0 and the query runs
		// with "0". Ordering by cid means the car with the smallest cid is chosen when a user has
		// several.
		c = db.rawQuery("select cid,carId,carGenerationId,licensePlate,sn,mac,btName " +
				"from CarInfo where uid=? order by cid",
				new String[] { String.valueOf(session.uid) });
		if (c.moveToFirst()) {
			session.cid = c.getInt(0);
			if (c.getString(1) != null) {
				session.carId = c.getString(1);
			}
			if (c.getString(2) != null) {
				session.carGenerationId = c.getString(2);
			}
			if (c.getString(3) != null) {
				session.licensePlate = c.getString(3);
			}
			if (c.getString(4) != null) {
				session.sn = c.getString(4);
			}
			if (c.getString(5) != null) {
				session.boundMac = c.getString(5);
			}
			if (c.getString(6) != null) {
				session.btName = c.getString(6);
			}
		}
		c.close();
		c = null;
		
		return session;
	}
	
	/**
	 * 判断SessionInfo数据完整否
	 * @param sessionInfo
	 * @return 返回true完整
	 */
	public static boolean assertSessionInfo(SessionInfo sessionInfo) {
		// did, obdMac, licensePlate, sn and the other car fields are not checked, so a session can
		// pass without a connected device.
		if (null != sessionInfo && sessionInfo.uid > 0 &&
			sessionInfo.cid > 0 && 
			!TextUtils.isEmpty(sessionInfo.userId) &&
			!TextUtils.isEmpty(sessionInfo.carId) &&
			!TextUtils.isEmpty(sessionInfo.token)) {
			return true;
		}
		return false;
	}
}
