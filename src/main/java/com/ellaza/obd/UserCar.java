/*
 * Holds one car record of a user and converts it between three forms: the server's JSON reply
 * (createArrayFromJson), rows of the local CarInfo SQLite table (storeUserCars writes them, load
 * reads one back by cid), and these in-memory fields. Distances are kept in meters, so JSON
 * distance values are multiplied by 1000, while dates move between DateTime and UTC millisecond
 * timestamps through Util. storeUserCars needs the user's UserInfo row to exist already, because
 * each car row is linked to that user's local uid. cid ties an object to a CarInfo row, and carId
 * is the server's key, which is used to match rows on write.
 */
package com.ellaza.obd;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户车辆。
 *
 */
public final class UserCar {
	/**
	 * Prefix for every Logger message written by this class.
	 */
	private final static String TAG = "[UserCar]";

	/**
	 * 无效的车辆数据库ID(CarInfo.cid)。
	 */
	static final int INVALID_CID = -1;

	/**
	 * 车型ID。
	 */
	public String carGenerationId;

	/**
	 * 车牌号。
	 */
	public String licensePlate;

	/**
	 * 保险到期时间。
	 */
	public DateTime insuranceDate;

	/**
	 * 上牌时间。
	 */
	public DateTime purchaseDate;

	/**
	 * 总里程，单位是米。
	 */
	public int totalMileage;

	/**
	 * 上次保养里程数，单位是米。
	 */
	public int lastMaintenanceMileage;

	/**
	 * 上次保养日期。
	 */
	public DateTime lastMaintenanceDate;
	
	/**
	 * OBD串号
	 */
	public String sn;
	/**
	 * No constructor sets this field, so it stays null until createArrayFromJson or load assigns
	 * it.
	 */
	public String snPwd;
	/**
	 * OBD mac地址
	 */
	public String mac;
	/**
	 * OBD蓝牙类型
	 */
	public String btType;
	/**
	 * OBD蓝牙名称
	 */
	public String btName;
	
	/**
	 * 车速修正值
	 */
	public int speedCorrect;
	/**
	 * VIN码（ 用户手工编辑的）
	 */
	public String vinManually;

	// 数据库ID，如果等于INVALID_CID则不存储到数据库中去
	int cid;
	// 服务器上存储的服务器ID；
	String carId;
	
	/**
	 * 构造函数。
	 */
	UserCar() {
		// Fills the string fields with empty text and the dates with all-zero DateTime
		// placeholders, so a fresh car can be filled field by field from JSON; isValid returns
		// false until carGenerationId is set.
		carGenerationId = "";
		licensePlate = "";
		insuranceDate = new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
		purchaseDate = new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
		totalMileage = 0;
		lastMaintenanceMileage = 0;
		lastMaintenanceDate = new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
		sn = "";
		mac="";
		btType="";
		btName="";

		// An empty server ID and an INVALID_CID database ID mean the car is linked to neither a
		// server record nor a local row yet.
		carId = "";
		cid = INVALID_CID;
		//车速修正，默认5
		speedCorrect  =5;
	    vinManually ="";//VIN码，用户手工编辑的
	}
	/**
	 * Public constructor for callers that know the server carId but have no local row, so cid
	 * stays INVALID_CID; speedCorrect keeps the int default 0 instead of the 5 set by the
	 * no-argument constructor, and vinManually and snPwd stay null.
	 */
	public UserCar(String carGenerationId,
			String licensePlate,
			DateTime insuranceDate,
			DateTime purchaseDate,
			int totalMileage,
			int lastMaintenanceMileage,
			DateTime lastMaintenanceDate,
			String carId) {
		this.carGenerationId = carGenerationId;
		this.licensePlate = licensePlate;
		this.insuranceDate = insuranceDate;
		this.purchaseDate = purchaseDate;
		this.totalMileage = totalMileage;
		this.lastMaintenanceMileage = lastMaintenanceMileage;
		this.lastMaintenanceDate = lastMaintenanceDate;
		sn = "";
		mac="";
		btType="";
		btName="";


		this.carId = carId;
		cid = INVALID_CID;
	}

	/**
	 * Same as the public constructor, but binds the object to an existing CarInfo row through cid.
	 */
	UserCar(String carGenerationId,
			String licensePlate,
			DateTime insuranceDate,
			DateTime purchaseDate,
			int totalMileage,
			int lastMaintenanceMileage,
			DateTime lastMaintenanceDate,
			String carId,
			int cid) {
		this.carGenerationId = carGenerationId;
		this.licensePlate = licensePlate;
		this.insuranceDate = insuranceDate;
		this.purchaseDate = purchaseDate;
		this.totalMileage = totalMileage;
		this.lastMaintenanceMileage = lastMaintenanceMileage;
		this.lastMaintenanceDate = lastMaintenanceDate;
		sn = "";
		mac="";
		btType="";
		btName="";

		this.carId = carId;
		this.cid = cid;
	}

	/**
	 * Debug text; speedCorrect and vinManually are not printed.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserCar [carGenerationId=");
		builder.append(carGenerationId);
		builder.append(", licensePlate=");
		builder.append(licensePlate);
		builder.append(", insuranceDate=");
		builder.append(insuranceDate);
		builder.append(", purchaseDate=");
		builder.append(purchaseDate);
		builder.append(", totalMileage=");
		builder.append(totalMileage);
		builder.append(", lastMaintenanceMileage=");
		builder.append(lastMaintenanceMileage);
		builder.append(", lastMaintenanceDate=");
		builder.append(lastMaintenanceDate);
		builder.append(", sn=");
		builder.append(sn);
		builder.append(", mac=");
		builder.append(mac);
		builder.append(", btType=");
		builder.append(btType);
		builder.append(", btName=");
		builder.append(btName);

		builder.append(", cid=");
		builder.append(cid);
		builder.append(", carId=");
		builder.append(carId);
		builder.append(", snPwd=");
		builder.append(snPwd);

		builder.append("]");
		return builder.toString();
	}

	/**
	 * 判断车辆信息是否可用。
	 *
	 * @return 如果车辆信息可用则返回true，否则返回false。
	 */
	public boolean isValid() {
		// Only the model ID decides validity: for example "abc" gives true, while "" or null gives
		// false.
		return carGenerationId != null && !TextUtils.isEmpty(carGenerationId);
	}

	/**
	 * Fixed sample car with 4000000 m (4000 km) of total mileage, an empty carId so it matches no
	 * server record, and an all-zero maintenance date.
	 */
	static UserCar getDemoCar() {
		return new UserCar(
				"52d3e9d10a36483d2ceebbbc",
				"京P66888",
				new DateTime((short)0, (short)0, (short)0, (short)2013, (short)12, (short)1),
				new DateTime((short)0, (short)0, (short)0, (short)2013, (short)11, (short)22),
				4000000,
				0,
				new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0),
				"");
	}

	/**
	 * Reads the server array stored under "arrays"; if that key is missing or is not an array, the
	 * result is an empty array. The result always has the same length as the JSON array, so an
	 * element that is not an object leaves a null entry at its index.
	 */
	static UserCar[] createArrayFromJson(JSONObject object) {
		JSONArray cars = object.optJSONArray("arrays");
		if (cars == null) {
			return new UserCar[0];
		}
		UserCar[] userCars = new UserCar[cars.length()];
		for (int i = 0; i < cars.length(); i++) {
			JSONObject carObject = cars.optJSONObject(i);
			if (carObject == null) {
				continue;
			}
			userCars[i] = new UserCar();
			UserCar userCar = userCars[i];
			// optString returns "" for missing keys, so absent text fields become empty strings,
			// not null.
			userCar.carGenerationId = carObject.optString("car_model_id");
			userCar.licensePlate = carObject.optString("car_code");
			// optLong returns 0 when a key is missing, so a missing time is passed to Util as
			// timestamp 0.
			userCar.insuranceDate = Util.createDateTimeFromUtcTimestampInMs(carObject.optLong("insure_time"));
			userCar.purchaseDate = Util.createDateTimeFromUtcTimestampInMs(carObject.optLong("buy_time"));
			// Kilometer-style values are scaled and truncated: 12.3456 becomes 12345 m, and the
			// narrowing cast clamps anything above about 2147483.647 to Integer.MAX_VALUE.
			userCar.totalMileage = (int)(carObject.optDouble("drivering_length", 0.0) * 1000.0);
			userCar.lastMaintenanceMileage = (int)(carObject.optDouble("maintain_length", 0.0) * 1000.0);
			userCar.lastMaintenanceDate = Util.createDateTimeFromUtcTimestampInMs(carObject.optLong("maintain_time"));
			userCar.carId = carObject.optString("car_id");

			userCar.sn = carObject.optString("sn");
			userCar.snPwd = carObject.optString("snPwd");
			userCar.mac=carObject.optString("mac");
			userCar.btType=carObject.optString("btType");
			userCar.btName=carObject.optString("btName");
			// A missing key gives 0, which replaces the default of 5 set by the constructor.
			userCar.speedCorrect =carObject.optInt("speedCorrect");
			userCar.vinManually = carObject.optString("vin_manual");//vin码
		}
		return userCars;
	}

	/**
	 * Inserts or updates each car in CarInfo, matched on carId and linked to the user's local uid.
	 * It stops and returns false at the first failed write; this method opens no transaction, so
	 * cars already written stay stored.
	 */
	@SuppressLint("NewApi")
	static boolean storeUserCars(String userId, UserCar[] cars) {
		// An empty cars array passes this check and returns true without writing anything.
		if (userId == null || userId.isEmpty() || cars == null) {
			Logger.w(TAG, "[storeUserCars] Illegal parameters!");
			return false;
		}
		SQLiteDatabase db = Manager.getInstance().getUserDb();
		Cursor cursor = db.rawQuery("select uid from UserInfo where userId=?", new String[] { userId });
		if (!cursor.moveToFirst()) {
			Logger.w(TAG, "[storeUserCars] UserId not found!");
			cursor.close();
			return false;
		}
		// Local integer key of the user row; every car row written below references it.
		final int uid = cursor.getInt(0);
		cursor.close();

		for (UserCar userCar : cars) {
			// Looks up an existing row by server carId to choose update or insert; two cars with
			// the same carId in the array end up in a single row, where the later one wins.
			cursor = db.rawQuery("select cid from CarInfo where carId=?", new String[] { userCar.carId });
			boolean exist = cursor.moveToFirst();
			cursor.close();

			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("carId", userCar.carId);
			values.put("licensePlate", userCar.licensePlate);
			values.put("carGenerationId", userCar.carGenerationId);
			values.put("purchaseDate", Util.utcDateTimeToTimestampInMs(userCar.purchaseDate));
			values.put("insuranceDate", Util.utcDateTimeToTimestampInMs(userCar.insuranceDate));
			values.put("mileage", userCar.totalMileage);
			values.put("lastMaintenanceMileage", userCar.lastMaintenanceMileage);
			values.put("lastMaintenanceDate", Util.utcDateTimeToTimestampInMs(userCar.lastMaintenanceDate));

			values.put("sn", userCar.sn);
			values.put("snPwd", userCar.snPwd);
			values.put("mac", userCar.mac);
			values.put("btType", userCar.btType);
			values.put("btName", userCar.btName);
			// Every write through this path resets isModified to 0.
			values.put("isModified" , 0);
			values.put("speedCorrect", userCar.speedCorrect);
			values.put("vin_manual", userCar.vinManually);

			if (exist) {
				// update returns the number of changed rows, so 0 matches is treated as a failure,
				// just like an error.
				if (db.update("CarInfo", values, "carId=?", new String[] { userCar.carId }) <= 0) {
					Logger.w(TAG, "[storeUserCars] db.update() fails.");
					return false;
				}
			}
			else {
				// insert returns -1 on error.
				if (db.insert("CarInfo", null, values) < 0) {
					Logger.w(TAG, "[storeUserCars] db.insert() fails.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fills this object from the CarInfo row with the given cid and returns false if no such row
	 * exists, leaving the fields untouched. The getter indexes below must follow the order of the
	 * projection; adding a column means appending both the name and its index.
	 */
	boolean load(int cid) {
		SQLiteDatabase db = Manager.getInstance().getUserDb();
		final Cursor cursor = db.query(
				"CarInfo",
				new String[] {
						"carGenerationId",			// 0
						"licensePlate",				// 1
						"insuranceDate",			// 2
						"purchaseDate",				// 3
						"mileage",					// 4
						"lastMaintenanceMileage",	// 5
						"lastMaintenanceDate",		// 6
						"carId",					// 7
						"sn",						// 8
						"mac",						// 9
						"btType",					// 10
						"btName",					// 11
						"speedCorrect",				// 12
						"vin_manual",				// 13
						"snPwd"						//14
					},
				"cid=?",
				new String[] { String.valueOf(cid) },
				null,
				null,
				null);
		if (cursor.moveToFirst()) {
			carGenerationId = cursor.getString(0);
			licensePlate = cursor.getString(1);
			// Turns the stored millisecond timestamps back into DateTime, reversing the conversion
			// done in storeUserCars.
			insuranceDate = Util.createDateTimeFromUtcTimestampInMs(cursor.getLong(2));
			purchaseDate = Util.createDateTimeFromUtcTimestampInMs(cursor.getLong(3));
			totalMileage = cursor.getInt(4);
			lastMaintenanceMileage = cursor.getInt(5);
			lastMaintenanceDate = Util.createDateTimeFromUtcTimestampInMs(cursor.getLong(6));
			carId = cursor.getString(7);
			sn = cursor.getString(8);
			mac = cursor.getString(9);
			btType = cursor.getString(10);
			btName = cursor.getString(11);
			// cid is assigned only when a row was found, so a failed load leaves the object's
			// binding as it was.
			this.cid = cid;
			speedCorrect = cursor.getInt(12);
			vinManually = cursor.getString(13);
			snPwd= cursor.getString(14);
			cursor.close();

			return true;
		}
		cursor.close();
		return false;
	}
}
