/*
 * Brings the user database schema up to USER_DB_VERSION by running each missing version step in
 * order and then recording the new version. Steps 9 to 12 add columns to CarInfo, UploaderTask,
 * SingleTrip and DeviceInfo; the CarInfo columns are the ones UserCar reads and writes. The lock
 * on the class keeps two callers from running the same ALTER statements at the same time.
 */
package com.ellaza.obd;

import android.database.sqlite.SQLiteDatabase;

import com.ellaza.mapdal.Logger;

/**
 * 用户信息数据库升级器，供内部调用。
 *
 */
final class UserDatabaseUpgrader {
	private final static String TAG = "UserDatabaseUpgrader";

	/**
	 * 用户数据库版本。
	 */
	private static final int USER_DB_VERSION = 12;

	static synchronized void upgrade(SQLiteDatabase db) {
		// Runs only the steps above the stored version: a database at version 10 runs steps 11 and
		// 12, one at 12 runs none, and one above 12 runs none and is then set back to 12.
		for (int version = db.getVersion() + 1; version <= USER_DB_VERSION; version++) {
			upgradeTo(db, version);
		}
		db.setVersion(USER_DB_VERSION);
	}

	/**
	 * Each step must run once per database, because adding a column that already exists makes
	 * SQLite fail; versions without a case only log.
	 */
	static void upgradeTo(SQLiteDatabase db, int newVersion) {
		Logger.d(TAG, "[upgradeTo] version = " + newVersion);
		switch (newVersion) {
			case 9:
				db.execSQL("alter table CarInfo add column sn text");
				db.execSQL("alter table CarInfo add column mac text");
				db.execSQL("alter table CarInfo add column btType text");
				db.execSQL("alter table CarInfo add column btName text");
				break;
			case 10:
				db.execSQL("alter table UploaderTask add column priority int default 0");
				db.execSQL("alter table SingleTrip add column sync int");
				break;
			case 11:
				db.execSQL("alter table DeviceInfo add column version text");
				db.execSQL("alter table DeviceInfo add column vin text");
				db.execSQL("alter table DeviceInfo add column newVersion text");
				break;
			case 12:
				db.execSQL("alter table CarInfo add column speedCorrect INTEGER");
				db.execSQL("alter table CarInfo add column protocol INTEGER");
				db.execSQL("alter table CarInfo add column snPwd text");
			default:
				break;
		}
		Logger.d(TAG, "[upgradeTo] return");
	}
}
