/*
 * Error payload for the bindSnFailed event: a numeric code from Code plus a readable message, both
 * public and mutable.
 */
package com.ellaza.obd;

public class SnBindError {
    public int errCode;
    public String errMsg;

    /**
     * Sn.bind uses every value from parameterError through tokenExpired but never none. These are
     * compile-time constants, so they are referenced as SnBindError.Code.x without any instance.
     */
    public class Code {
        public static final int none = 0;
        public static final int parameterError = 1;
        public static final int notLoggedIn = 2;
        public static final int emptyCarId = 3;
        public static final int requestCancelled = 4;
        public static final int networkError = 5;
        public static final int responseDataError = 6;
        public static final int noSuchCarId = 7;
        public static final int snAlreadyBound = 8;
        public static final int invalidSn = 9;
        public static final int carAlreadyBound = 10;
        public static final int failToUpdateLocalCar = 11;
        public static final int tokenExpired = 12;
    }

    public SnBindError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Prints, for example, SnBindError [errCode=9, errMsg=SN code is invalid.]
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SnBindError [errCode=");
        builder.append(errCode);
        builder.append(", errMsg=");
        builder.append(errMsg);
        builder.append("]");
        return builder.toString();
    }
}
