/*
 * Error payload for the unbindSnFailed event. Its numbering differs from SnBindError: notLoggedIn
 * is 1 here but 2 there, so codes must never be compared across the two classes.
 */
package com.ellaza.obd;

public class SnUnbindError {
    public int errCode;
    public String errMsg;

    public class Code {
        public static final int none = 0;
        public static final int notLoggedIn = 1;
        public static final int emptyCarId = 2;
        public static final int carNotBound = 3;
        public static final int requestCancelled = 4;
        public static final int networkError = 5;
        public static final int responseDataError = 6;
        public static final int snNotBound = 7;
        public static final int failToUpdateLocalCar = 8;
        public static final int tokenExpired = 9;
    }

    public SnUnbindError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
