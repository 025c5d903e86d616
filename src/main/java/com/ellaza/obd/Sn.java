/*
 * Binds and unbinds a device serial code against the current session's car by calling the server,
 * then mirrors the outcome into the local CarInfo table. Each operation first validates the
 * session. It then builds a GET URL from Manager's server host, sends the session token as a
 * header, and hands the reply to a listener on an SdkHttpHandler. Each handled outcome, success or
 * failure, is reported only through Manager.notifyObdListeners, as a bind or unbind event carrying
 * an SnBindError or SnUnbindError payload. Neither method returns a result, so callers must listen
 * for those events.
 */
package com.ellaza.obd;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.android.net.HttpHandler;

import org.json.JSONObject;

/**
 * Package-private and static-only. Each call reads its state from SessionInfo.getCurrent() and the
 * Manager singleton at that moment.
 */
class Sn {
    /**
     * Checks run in a fixed order and stop at the first failure: empty sn, then missing token,
     * then missing carId, then handler creation. So a call with an empty sn and no login reports
     * parameterError, not notLoggedIn.
     */
    static void bind(String sn) {
        SessionInfo session = SessionInfo.getCurrent();
        Manager m = Manager.getInstance();

        // Event 78: SN bind failed, event 77: SN bound
        if (sn == null || sn.isEmpty()) {
            m.notifyObdListeners(Manager.Event.bindSnFailed,
                    new SnBindError(SnBindError.Code.parameterError, "sn is null or empty."));
            return;
        }

        // token and carId are dereferenced directly, so they must be non-null strings. An empty
        // string counts as not logged in, or as no car chosen.
        if (session.token.isEmpty()) {
            m.notifyObdListeners(Manager.Event.bindSnFailed,
                    new SnBindError(SnBindError.Code.notLoggedIn, "User login is required."));
            return;
        }

        if (session.carId.isEmpty()) {
            m.notifyObdListeners(Manager.Event.bindSnFailed,
                    new SnBindError(SnBindError.Code.emptyCarId, "Current carId is empty."));
            return;
        }

        // Values are joined as given; for example, sn ABC123 and carId 42 give the host followed
        // by /user/sn/bind?sn=ABC123&car_id=42.
        String uri = m.getObdServerHost() +
                "/user/sn/bind?" +
                "sn=" + sn +
                "&car_id=" + session.carId;

        // Declared final so the anonymous listener below can ask this same handler whether it was
        // cancelled.
        final SdkHttpHandler http = m.createHttpHandler();
        if (http == null) {
            m.notifyObdListeners(Manager.Event.bindSnFailed,
                    new SnBindError(SnBindError.Code.networkError, "Can not create SdkHttpHandler instance."));
            return;
        }
        http.setRequest(uri, HttpHandler.HttpRequestType.GET);
        http.setHeader("token", session.token);
        // Replies are screened in order: a cancelled request wins over any status, then a non-200
        // HTTP status, then a missing JSON body. Only after those does the server's own code
        // select a case.
        http.setListener(new SdkHttpHandler.SdkHttpListener() {
            @Override
            public void onResponse(int responseCode, JSONObject data, int code) {
                if (http.isCancelled()) {
                    m.notifyObdListeners(Manager.Event.bindSnFailed,
                            new SnBindError(SnBindError.Code.requestCancelled, "HTTP request is cancelled."));
                    return;
                }
                if (responseCode != 200) {
                    m.notifyObdListeners(Manager.Event.bindSnFailed,
                            new SnBindError(SnBindError.Code.networkError, "Response code is " + responseCode));
                    return;
                }
                if (data == null) {
                    m.notifyObdListeners(Manager.Event.bindSnFailed,
                            new SnBindError(SnBindError.Code.responseDataError, "JSON parsing error."));
                    return;
                }
                switch (code) {
                    case SdkHttpHandler.ResponseCode.ok:
                        // On success, the five device fields from the reply overwrite the car row.
                        // optString yields an empty string for a missing key, so a field absent
                        // from the reply clears that column instead of keeping the old value.
                        SQLiteDatabase db = m.getUserDb();
                        ContentValues values = new ContentValues();
                        values.put("btType", data.optString("btType"));
                        values.put("btName", data.optString("btName"));
                        values.put("sn", data.optString("sn"));
                        values.put("snPwd", data.optString("snPwd"));
                        values.put("mac", data.optString("mac"));
                        // Exactly one row must change. Zero means the session's car is not in the
                        // local table; more than one means carId is not unique there. Both cases
                        // report failToUpdateLocalCar, and the server-side binding stays in place
                        // either way.
                        int rows = db.update("CarInfo", values,
                                "carId=?",
                                new String[] { session.carId });
                        if (rows != 1) {
                            m.notifyObdListeners(Manager.Event.bindSnFailed,
                                    new SnBindError(SnBindError.Code.failToUpdateLocalCar,
                                            "SQLite update fails, affected rows: " + rows));
                        } else {
                            // Success carries an empty string as its payload rather than an error
                            // object.
                            m.notifyObdListeners(Manager.Event.bindSnSucc, "");
                        }
                        break;
                    case SdkHttpHandler.ResponseCode.tokenExpired:
                        // The stored token is cleared before listeners are notified of the expiry.
                        UserInfo.clearToken(session.userId, session.token);
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.tokenExpired, "Token is expired."));
                        break;
                    // The numeric code 1010 is matched as a literal and reported as noSuchCarId.
                    case 1010:
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.noSuchCarId, "No such carId."));
                        break;
                    case SdkHttpHandler.ResponseCode.snAlreadyBound:
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.snAlreadyBound, "SN code is already bound by other user."));
                        break;
                    case SdkHttpHandler.ResponseCode.invalidSn:
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.invalidSn, "SN code is invalid."));
                        break;
                    case SdkHttpHandler.ResponseCode.carAlreadyBound:
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.carAlreadyBound, "Car is already bound."));
                        break;
                    // Any other server code is reported as responseDataError, with the code
                    // included in the message.
                    default:
                        m.notifyObdListeners(Manager.Event.bindSnFailed,
                                new SnBindError(SnBindError.Code.responseDataError, "Unrecognized JSON code: " + code));
                        break;
                }
            }
        });
        // The request is started only here, after the URL, token header and listener have all been
        // set.
        http.execute();
    }

    /**
     * Follows the same flow as bind but takes no argument: it releases the sn already stored in
     * the session and also sends the product id. Checks run in the order token, carId, then
     * session.sn. A car with no stored code therefore fails with carNotBound before any request is
     * made.
     */
    static void unbind() {
        SessionInfo session = SessionInfo.getCurrent();
        Manager m = Manager.getInstance();
        // Event 80: SN unbind failed, event 79: SN unbound
        if (session.token.isEmpty()) {
            m.notifyObdListeners(Manager.Event.unbindSnFailed,
                    new SnUnbindError(SnUnbindError.Code.notLoggedIn, "User login is required."));
            return;
        }
        if (session.carId.isEmpty()) {
            m.notifyObdListeners(Manager.Event.unbindSnFailed,
                    new SnUnbindError(SnUnbindError.Code.emptyCarId, "Current carId is empty."));
            return;
        }
        if (session.sn.isEmpty()) {
            m.notifyObdListeners(Manager.Event.unbindSnFailed,
                    new SnUnbindError(SnUnbindError.Code.carNotBound, "Current car is not bound with SN code."));
            return;
        }

        // For example, session.sn ABC123 and product id P give the host followed by
        // /user/sn/unbind?sn=ABC123&product=P. carId is not sent; it is used only for the local
        // update.
        String uri = m.getObdServerHost() +
                "/user/sn/unbind?" +
                "sn=" + session.sn +
                "&product=" + m.getProductId();

        final SdkHttpHandler http = m.createHttpHandler();
        if (http == null) {
            m.notifyObdListeners(Manager.Event.unbindSnFailed,
                    new SnUnbindError(SnUnbindError.Code.networkError, "Can not create SdkHttpHandler instance."));
            return;
        }
        http.setRequest(uri, HttpHandler.HttpRequestType.GET);
        http.setHeader("token", session.token);
        http.setListener(new SdkHttpHandler.SdkHttpListener() {
            @Override
            public void onResponse(int responseCode, JSONObject data, int code) {
                if (http.isCancelled()) {
                    m.notifyObdListeners(Manager.Event.unbindSnFailed,
                            new SnUnbindError(SnUnbindError.Code.requestCancelled, "HTTP request is cancelled."));
                    return;
                }
                if (responseCode != 200) {
                    m.notifyObdListeners(Manager.Event.unbindSnFailed,
                            new SnUnbindError(SnUnbindError.Code.networkError, "Network error, responseCode = " + responseCode));
                    return;
                }
                if (data == null) {
                    m.notifyObdListeners(Manager.Event.unbindSnFailed,
                            new SnUnbindError(SnUnbindError.Code.responseDataError, "JSON parsing error."));
                    return;
                }
                switch (code) {
                    case SdkHttpHandler.ResponseCode.ok:
                        SQLiteDatabase db = m.getUserDb();
                        ContentValues values = new ContentValues();
                        // 清除SN码
                        values.put("btType", "");
                        values.put("btName", "");
                        values.put("sn", "");
                        values.put("snPwd", "");
                        values.put("mac", "");
                        // Same one-row rule as bind. By this point the server has already released
                        // the code even if the local update fails.
                        int rows = db.update("CarInfo", values,
                                "carId=?",
                                new String[] { session.carId });
                        if (rows != 1) {
                            m.notifyObdListeners(Manager.Event.unbindSnFailed,
                                    new SnUnbindError(SnUnbindError.Code.failToUpdateLocalCar,
                                            "SQLite update fails, affected rows: " + rows));
                        } else {
                            m.notifyObdListeners(Manager.Event.unbindSnSucc, "");
                        }

                        break;
                    case SdkHttpHandler.ResponseCode.tokenExpired:
                        UserInfo.clearToken(session.userId, session.token);
                        m.notifyObdListeners(Manager.Event.unbindSnFailed,
                                new SnUnbindError(SnUnbindError.Code.tokenExpired, "Token is expired."));
                        break;
                    // This is the only server code unbind names beyond ok and tokenExpired. Codes
                    // such as carAlreadyBound fall to the default branch here.
                    case SdkHttpHandler.ResponseCode.snNotBound:
                        m.notifyObdListeners(Manager.Event.unbindSnFailed,
                                new SnUnbindError(SnUnbindError.Code.snNotBound, "SN code is not bound."));
                        break;
                    default:
                        m.notifyObdListeners(Manager.Event.unbindSnFailed,
                                new SnUnbindError(SnUnbindError.Code.responseDataError, "Unrecognized JSON code: " + code));
                        break;
                }
            }
        });
        http.execute();
    }
}
