package com.ellaza.obd;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.ellaza.mapdal.Logger;

/**
 * 数据库
 * 
 *
 */
public final class Db {

	/** 标识 */
	private static final String TAG = "Db";
	
	/** 默认用户数据库名称 */
	private static final String DEFAULT_USER_DB_NAME = "obd_sqlite.db";
	
	/** 默认系统数据库名称 */
	private static final String DEFAULT_SYS_DB_NAME = "obd_sys.db";
	
	
	/** 对应数据库的表 OptionExt */
	private static final String TABLE_OptionExt = "OptionExt";
	
	/** 对应数据库的表 SingleTrip */
	private static final String TABLE_SingleTrip = "SingleTrip";
	
	/** 对应数据库的表 DeviceInfo */
	private static final String TABLE_DeviceInfo = "DeviceInfo";
	
	/** 唯一实例 */
	private static Db mInstance ;
	/**
	 * A string literal used as the lock object. Any other code that synchronizes on the same
	 * literal shares this lock.
	 */
	private static final String MINSTANCE = "MINSTANCE";

	/** 用户数据库句柄 */
	private SQLiteDatabase mUserDb;
	
	/** 系统数据库句柄 */
	private SQLiteDatabase mSysDb;

	/**
	 * 获取数据库实例
	 * 
	 * @param context 上下文
	 * @return 数据库实例
	 */
	public static synchronized Db getInstance(Context context) {
		if (null == mInstance) {
			synchronized (MINSTANCE) {
				if (null == mInstance) {
					if (null == context) {
						// With no context, the instance falls back to the application instance
						// from Manager. Otherwise the application context is used, so the
						// singleton never holds a shorter-lived context.
						context = Manager.getAppInstance();
					} else {
						context = context.getApplicationContext();
					}
					mInstance = new Db(context);
				}
			}
		}

		return mInstance;
	}

	/**
	 * 初始化数据库，实例化句柄
	 * 
	 * @param context 上下文
	 */
	private Db(Context context) {
		// Opens both databases. Construction fails if either file cannot be opened.
		init(context, null);
	}

	/**
	 * 初始化数据库，实例化句柄
	 * 
	 * @param context 上下文
	 * @param path 数据库路径
	 */
	private synchronized void init(Context context, String path) {
		String dbPath = null;
		
		if (path == null) {
			// Both database files sit in the app data directory, the parent of getFilesDir().
			dbPath = context.getFilesDir().getParentFile().getAbsolutePath();
		} else {
			dbPath = context.getFilesDir().getParentFile().getAbsolutePath();
			dbPath.replace(context.getPackageName(), path);
		}
		
		String sysDbPath = "";
		
		sysDbPath = dbPath + "/" + DEFAULT_SYS_DB_NAME;
		
		mUserDb = SQLiteDatabase.openDatabase(
				dbPath + "/" + DEFAULT_USER_DB_NAME, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		//检查数据库升级――
		UserDatabaseUpgrader.upgrade(mUserDb);
		
		// The system database is opened without the upgrade step that the user database goes
		// through.
		mSysDb = SQLiteDatabase.openDatabase(sysDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * 关闭数据库并释放句柄
	 */
	private synchronized void close() {
		// Each handle is set to null after closing, so a second call does nothing. After this,
		// getUserDb and getSysDb return null.
		if (null != mUserDb) {
			mUserDb.close();
			mUserDb = null;
		}

		if (null != mSysDb) {
			mSysDb.close();
			mSysDb = null;
		}
	}

	/**
	 * 获取用户数据库句柄
	 * 
	 * @return 用户数据库句柄
	 */
	synchronized SQLiteDatabase getUserDb() {
		return mUserDb;
	}

	/**
	 * 获取系统数据库句柄
	 * 
	 * @return 系统数据库句柄
	 */
	synchronized SQLiteDatabase getSysDb() {
		return mSysDb;
	}

	/**
	 * 销毁实例
	 */
	public static synchronized void destoryInstance() {
		if (null != mInstance) {
			synchronized (MINSTANCE) {
				if (mInstance != null) {
					mInstance.close();
					mInstance = null;
				}	
			}
		}
	}
	
	/**
	 * 获取最后一次同步时间
	 * 
	 * @return 最后一次同步时间
	 */
	public long queryLastSyncTime(int uid, int cid){
		// Returns 0 when no row exists for the key.
		long lastSyncTime = 0;
		
		String key = suffixKey("lastSyncTime", uid, cid);
		
		final String where = "key = '"+key+"'";
		Cursor c = mUserDb.query(TABLE_OptionExt, new String[]{"value"}, 
				where, null, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				lastSyncTime = c.getLong(0);
				Logger.i(TAG, "[queryLastSyncTime] -> lastSyncTime = " + lastSyncTime);
			}
			c.close();
			c = null;
		}
		return lastSyncTime;
	}
	
	/**
	 * Builds the key from the ids. uid 12 and cid 7 give "lastSyncTime#12#7". An id of 0 or below
	 * is left out, so uid 0 and cid 0 give just "lastSyncTime".
	 */
	private String suffixKey(String prefix, int uid, int cid){
		StringBuilder builder = new StringBuilder();
		builder.append(prefix);
		if(0<uid){
			builder.append('#');
			builder.append(uid);
		}
		if(0<cid){
			builder.append('#');
			builder.append(cid);
		}
		return builder.toString();
	}
	
	/**
	 * 更新或插入同步时间
	 * 
	 * @param lastSyncTime 时间相关参数
	 * @param uid 用户ID
	 * @param cid 车型ID
	 */
	protected long updateOrInsertSyncTime(long lastSyncTime, int uid, int cid){
		String key = suffixKey("lastSyncTime", uid, cid);
		
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", lastSyncTime);

		final String where = "key = '"+key+"'";
		// 利用 update 先尝试,如果不成功再尝尝 insert
		int num = mUserDb.update(TABLE_OptionExt, cv, where, null);
		// The update matched no row, so no row has this key yet and a new one is inserted.
		if(0 == num){
			// 没有数据更新,执行 insert 操作
			long rowId = mUserDb.insert(TABLE_OptionExt, null, cv);
			Logger.i(TAG, "[insertOrUpdateLastSyncTime] -> insert-rowId:" + rowId + 
					",lastSyncTime = " + lastSyncTime);
		}else{
			Logger.i(TAG, "[insertOrUpdateLastSyncTime] -> update-rowNum:" + num + 
					",lastSyncTime = " + lastSyncTime);
		}
		// Returns the time that was passed in, not a row id or a count.
		return lastSyncTime;
	}
	
	/**
	 * Update or insert trip.
	 *
	 * @param cv the trip values
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void updateOrInsertTrip(ContentValues cv){
		// startTime, tripTime, uid and cid must all be present. A missing one makes the unboxing
		// throw NullPointerException.
		long startTime = cv.getAsLong("startTime");
		long tripTime = cv.getAsLong("tripTime");
		int uid = cv.getAsInteger("uid");
		int cid = cv.getAsInteger("cid");
		
		// 判断行程数据是否已存在
		if(existsTrip(startTime, uid, cid)){
			// 仅在有效旧数据,
			// 更新剩余相关字段
			
			cv.remove("startTime");
			// The identity columns are removed, so an update changes only the trip figures. cv
			// itself is modified in place.
			cv.remove("obdMac");
			cv.remove("carGenerationId");
			cv.remove("uid");
			cv.remove("cid");
			
			
			// Only this user's and car's row, and only if its stored tripTime is not greater than
			// the new one, is changed. For example, stored 600 and new 540 updates 0 rows.
			final String where = "startTime = " + startTime
					+ " AND tripTime <= " + tripTime // 行程只能向前推进
					+ " AND uid = ? AND cid = ?"
					; 
			
			int num = mUserDb.update(TABLE_SingleTrip, cv, where,
					new String[] { String.valueOf(uid), String.valueOf(cid) });
			Logger.i(TAG, "[updateOrInsertTrip] -> update-rowNum:" + num + 
					",startTime = " + startTime);
		}else{
			// 没有数据更新,执行 insert 操作
			long rowId = mUserDb.insert(TABLE_SingleTrip, null, cv);
			Logger.i(TAG, "[updateOrInsertTrip] -> insert-rowId:" + rowId + 
					",startTime = " + startTime);
		}
		
	}
	
	/**
	 * Exists trip.
	 *
	 * @param startTime the start time
	 * @param uid the uid
	 * @param cid the cid
	 * @return true, if successful
	 */
	private boolean existsTrip(long startTime, int uid, int cid){
		// A trip is identified by startTime, uid and cid together.
		boolean exists = false;
		final String where = "startTime = " + startTime
				+ " AND uid = " + uid
				+ " AND cid = " + cid ; 

		Cursor c = mUserDb.query(TABLE_SingleTrip, new String[]{"startTime"}, 
				where, null, null, null, null);
		if (null != c) {
			if(0 < c.getCount()){
				exists = true;
			}
			
			c.close();
			c = null;
		}
		return exists;				 
	}
	
	/**
	 * 更新上传任务优先级
	 * 
	 */
	protected void updateUploadTaskPriority(){
		// Sets priority 1 on every upload task whose url contains upDriveInfo.
		String sql = "update UploaderTask set priority = 1 WHERE url LIKE '%upDriveInfo%'";
		mUserDb.execSQL(sql);
	}
	
	/**
	 * 统计待上传的行程数量
	 * 
	 * @return 数量
	 */
	public int queryUploadTripNum(int uid, int cid){
		int num = 0;
		// Counts distinct tid values among upDriveInfo tasks, so several tasks of the same trip
		// count once.
		String sql = "SELECT COUNT(DISTINCT tid) AS num"
				+ " FROM UploaderTask"
				+ " WHERE url LIKE '%upDriveInfo%'"
				+ " AND uid = ? AND cid = ?"
				;
		
		Cursor c = mUserDb.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cid) });
		if (null != c) {
			if(c.moveToFirst()){
				num = c.getInt(0);
			}
			c.close();
			c = null;
		}
		return num;
	}
	
	/**
	 * 获取行程总数
	 * @return 行程数
	 */
	public int queryTotalTripNum(int uid, int cid){
		int num = 0;
		
		// Counts distinct startTime values, so duplicate rows of one trip count once.
		String sql = "SELECT COUNT(DISTINCT startTime) AS num FROM SingleTrip"
				+ " WHERE uid = " + uid
				+ " AND cid = " + cid;

		Cursor c = mUserDb.rawQuery(sql, null);
		if (null != c) {
			if(c.moveToFirst()){
				num = c.getInt(0);
			}
			c.close();
			c = null;
		}
		
		return num;
	}
	
	/**
	 * 获取已经上传的行程数量
	 * 
	 * @return 统计行程数量
	 */
	protected int querySyncedTripNum(int uid, int cid){
		int num = 0;
		
		// sync = 1 marks a trip as already uploaded.
		String sql = "SELECT COUNT(DISTINCT startTime) AS num FROM SingleTrip"
				+ " WHERE sync = 1"
				+ " AND uid = " + uid
				+ " AND cid = " + cid;

		Cursor c = mUserDb.rawQuery(sql, null);
		if (null != c) {
			if(c.moveToFirst()){
				num = c.getInt(0);
			}
			c.close();
			c = null;
		}

		return num;
	}
	
	/**
	 * 更新 OBD 的 VIN 码
	 * 
	 * @param obdMac the obd mac
	 * @param vin the vin
	 */
	protected void updateObdVin(String obdMac, String vin){
		// Changes only an existing DeviceInfo row. An unknown obdMac changes nothing, and no row
		// is inserted.
		String sql = "update DeviceInfo set vin = ? WHERE obdMac = ?";
		mUserDb.execSQL(sql, new Object[]{vin, obdMac});
	}
	
	/**
	 * Update obd version.
	 *
	 * @param obdMac the obd mac
	 * @param version the version
	 */
	protected void updateObdVersion(String obdMac, String version){
		String sql = "update DeviceInfo set version = ? WHERE obdMac = ?";
		mUserDb.execSQL(sql, new Object[]{version, obdMac});
	}
	
	/**
	 * Query obd vin.
	 *
	 * @param obdMac the obd mac
	 * @return the string
	 */
	protected String queryObdVin(String obdMac){
		String vin = null;
		final String where = "obdMac = ?";
		Cursor c = mUserDb.query(TABLE_DeviceInfo, new String[]{"vin"}, 
				where, new String[]{String.valueOf(obdMac)}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				// Only the first row is read when several rows share the same obdMac.
				vin = c.getString(0);
				Logger.i(TAG, "[queryObdVin] -> vin = " + vin);
			}
			c.close();
			c = null;
		}
		return vin;
	}
	
	/**
	 * 查询 OBD 版本
	 * 
	 * @param obdMac the obd mac
	 * @return the string
	 */
	protected String queryObdVersion(String obdMac){
		String version = null;
		final String where = "obdMac = ?";
		Cursor c = mUserDb.query(TABLE_DeviceInfo, new String[]{"version"}, 
				where, new String[]{String.valueOf(obdMac)}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				version = c.getString(0);
				Logger.i(TAG, "[queryObdVersion] -> version = " + version);
			}
			c.close();
			c = null;
		}
		return version;
	}
	
	/**
	 * 更新OBD最新版本信息
	 * @param obdMac
	 * @param newVersion
	 */
	protected void updateObdVersionInfo(String obdMac, String newVersion){
		String sql = "update DeviceInfo set newVersion = ? WHERE obdMac = ?";
		mUserDb.execSQL(sql, new Object[]{newVersion, obdMac});
	}
	
	/**
	 * 查询OBD最新版本信息
	 * @param obdMac
	 * @return 最新版本信息
	 */
	protected String queryObdVersionInfo(String obdMac){
		String newVersion = null;
		final String where = "obdMac = ?";
		Cursor c = mUserDb.query(TABLE_DeviceInfo, new String[]{"newVersion"}, 
				where, new String[]{String.valueOf(obdMac)}, null, null, null);
		if (null != c) {
			if (c.moveToFirst()) {
				newVersion = c.getString(0);
				Logger.i(TAG, "[queryObdVersionInfo] -> newVersion = " + newVersion);
			}
			c.close();
			c = null;
		}
		return newVersion;
	}
		
}
