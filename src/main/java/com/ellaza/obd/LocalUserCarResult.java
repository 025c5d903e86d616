/*
 * Loads the current user's cars into userCars and sets errCode through load(). A demo device gets
 * the single demo car. Otherwise, a session uid of 0 or less yields an empty array, notLogined and
 * false. A positive uid reads cid values from CarInfo in ascending order and keeps each car whose
 * UserCar.load succeeds; a car that fails is skipped, and the call still returns true.
 */
package com.ellaza.obd;

import android.database.Cursor;

import com.ellaza.mapdal.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalUserCarResult {
	public UserCar[] userCars = null;
	public int errCode = 0;
	private static final String TAG = "[LocalUserCarResult]";

	LocalUserCarResult(UserCar[] userCars, int errCode) {
		this.userCars = userCars;
		this.errCode = errCode;
	}

	LocalUserCarResult() {
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocalUserCarResult [userCars=");
		builder.append(Arrays.toString(userCars));
		builder.append(", errCode=");
		builder.append(errCode);
		builder.append("]");
		return builder.toString();
	}

	boolean load() {
		if (Manager.getInstance().getDeviceType() == Manager.DeviceType.demoDevice) {

			Logger.d(TAG, "[load] use demo car for demo device.");
			userCars = new UserCar[] { UserCar.getDemoCar() };
			errCode = Manager.CarInfoResponseErr.none;
			return true;
		} else {
			SessionInfo info = SessionInfo.getCurrent();
			if (info.uid <= 0) {
				Logger.d(TAG, "[load] uid <= 0.");
				userCars = new UserCar[0];
				errCode = Manager.CarInfoResponseErr.notLogined;
				return false;
			}
			Cursor cursor = Manager
					.getInstance()
					.getUserDb()
					.query("CarInfo", new String[] { "cid" },
							"uid=?", new String[] { String.valueOf(info.uid) },
							null, null, "cid");
			ArrayList<UserCar> userCarList = new ArrayList<UserCar>();
			while (cursor.moveToNext()) {
				int cid = cursor.getInt(0);
				UserCar userCar = new UserCar();
				if (userCar.load(cid)) {
					userCarList.add(userCar);
				}
			}
			cursor.close();
			// toArray fills the presized array, so zero rows give an empty array rather than null.
			userCars = new UserCar[userCarList.size()];
			userCars = userCarList.toArray(userCars);
			errCode = Manager.CarInfoResponseErr.none;
			return true;
		}
	}
}
