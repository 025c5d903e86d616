/*
 * Keeps the car's total mileage in step between the local CarInfo table and the OBD server after
 * each trip. onEvent reacts only to the three trip-end events. onTripEnd then checks the device
 * type, the network and the session, and issues a GET for the user's car list. The response
 * callback finds the current car and reads its local mileage. It raises the local value when the
 * server's is larger, posts the local value to the server when it is smaller, and changes nothing
 * when they are equal. Every failed check logs and stops without retrying.
 */
package com.ellaza.obd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class MileageSynchonizer implements Manager.Listener {
    private static final String TAG = "[MileageSynchonizer]";

    @Override
    public void onEvent(int what, Object info) {
        // Any other event is ignored; all three trip-end variants, including a trip ended manually
        // and discarded, trigger the same sync.
        switch (what) {
        case Manager.Event.tripEnd: // fall-through
        case Manager.Event.tripEndManually: // fall-through
        case Manager.Event.tripEndManuallyAndDiscarded:
            onTripEnd();
            break;
        }
    }

    // 关于 totalMileage 的传递和存储
    // 每次检测到请求中的 totalMileage 大于数据库的 totalMileage 就替换它。
    // 每次请求中的 totalMileage 小于数据库的 totalMileage 则上传自己数据库的 totalMileage 到服务器。

    private void onTripEnd() {
        final Manager m = Manager.getInstance();

        // 演示设备
        if (m.getDeviceType() == Manager.DeviceType.demoDevice) {
            Logger.d(TAG, "[onTripEnd] current device type is demo device. return.");
            return;
        }
        
        // 1: 网络不可用
        if (NativeEnv.getNetworkStatus() == 1) {
            Logger.d(TAG, "[onTripEnd] network is unavailable. return.");
            return;
        }

        final SessionInfo info = SessionInfo.getCurrent();
        // uid must be positive and userId, token and carId must be non-empty before any request is
        // built; otherwise the session details are logged and no request is sent.
        if (info.uid > 0 && !info.userId.isEmpty() && !info.token.isEmpty() && !info.carId.isEmpty()) {
            final StringBuilder s = new StringBuilder();
            s.append(m.getObdServerHost());
            // The token goes both into the query string here and into a token header below.
            s.append("/user/car/query?token=");
            s.append(info.token);
            s.append("&user_id=");
            s.append(info.userId);

            SdkHttpHandler handler = m.createHttpHandler();
            if (handler == null) {
                Logger.d(TAG, "[onTripEnd] createHttpHandler() fails.");
                return;
            }

            handler.setRequest(s.toString(), HttpHandler.HttpRequestType.GET);
            handler.setHeader("token", info.token);
            // The callback captures info and m so it can use them when the response arrives.
            handler.setListener(new SdkHttpHandler.SdkHttpListener() {
                public void onResponse(int responseCode, JSONObject jsonObj, int jsonCode) {
                    // Three checks run in order: HTTP status 200, then a parsed JSON body, then
                    // the server's own result code. The first failure logs and abandons the sync.
                    if (responseCode != 200) {
                        Logger.d(TAG, "[onResponse] responseCode = " + responseCode);
                        return;
                    } else if (jsonObj == null) {
                        Logger.d(TAG, "[onResponse] jsonObj is null.");
                        return;
                    } else if (jsonCode != SdkHttpHandler.ResponseCode.ok) {
                        Logger.d(TAG, "[onResponse] jsonCode = " + jsonCode);
                        return;
                    }

                    UserCar[] cars = UserCar.createArrayFromJson(jsonObj);
                    UserCar current = null;
                    // Only the first car whose carId matches the session's carId is used.
                    for (UserCar car : cars) {
                        if (car.carId.equals(info.carId)) {
                            current = car;
                            break;
                        }
                    }
                    if (current == null) {
                        Logger.w(TAG, "[onResponse] WARNING: current car not found in response from server.");
                        return;
                    }

                    SQLiteDatabase db = m.getUserDb();
                    // Reads only the mileage column of the CarInfo row for this carId, with carId
                    // passed as a bound argument to carId=?.
                    Cursor c = db.query("CarInfo", new String[] {
                            "mileage"
                    }, "carId=?", new String[] {
                            info.carId
                    }, null, null, null);
                    if (c.moveToFirst()) {
                        // Example: server 120000 with local 118000 overwrites the local row with
                        // 120000; server 100000 with local 118000 posts the local value instead.
                        final int existed = c.getInt(0);
                        if (current.totalMileage > existed) {
                            ContentValues cv = new ContentValues();
                            cv.put("mileage", current.totalMileage);
                            db.update("CarInfo", cv, "carId=?", new String[] {
                                info.carId
                            });
                        } else if (current.totalMileage < existed) {
                            StringBuilder url = new StringBuilder();
                            url.append(m.getObdServerHost());
                            url.append("/user/car/update");

                            JSONObject param = new JSONObject();
                            try {
                                param.put("user_id", info.userId);
                                param.put("car_id", info.carId);
                                param.put("product", m.getProductId());
                                // The stored mileage is divided by 1000 as a double, so 118000 is
                                // sent as 118.0 and 12345 as 12.345.
                                param.put("drivering_length", (double) existed / 1000);
                                // The JSON text is encoded as UTF-8 and passed through
                                // Util.zipAndEncipher to become the POST body.
                                final byte[] data = Util.zipAndEncipher(param.toString().getBytes("UTF-8"));

                                SdkHttpHandler handler = m.createHttpHandler();
                                if (handler == null) {
                                    Logger.d(TAG, "[onResponse] createHttpHandler() fails.");
                                } else {
                                    handler.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
                                    handler.setHeader("token", info.token);
                                    handler.setPostData(data);
                                    // The upload's reply is only logged; the local row is left
                                    // unchanged whatever the server answers.
                                    handler.setListener(new SdkHttpHandler.SdkHttpListener() {
                                        @Override
                                        public void onResponse(int responseCode, JSONObject jsonObj, int jsonCode) {
                                            Logger.d(TAG, "[onResponse][onResponse] responseCode = " + responseCode);
                                            Logger.d(TAG, "[onResponse][onResponse] jsonObj = " + jsonObj);
                                            Logger.d(TAG, "[onResponse][onResponse] jsonCode = " + jsonCode);
                                        }
                                    });
                                    handler.execute();
                                }
                            } catch (JSONException e) {
                                Logger.d(TAG, "[onResponse] JSONException caught.");
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                Logger.d(TAG, "[onResponse] JSONException caught.");
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.w(TAG, "[onResponse] WARNING: CarId not found in local db.");
                    }
                    // The cursor is closed on both the found and the not-found paths.
                    c.close();
                }
            });
            handler.execute();
        } else {
            Logger.d(TAG, "[onTripEnd] SessionInfo not ready.");
            Logger.d(TAG, "SessionInfo = " + info);
        }
    }
}
