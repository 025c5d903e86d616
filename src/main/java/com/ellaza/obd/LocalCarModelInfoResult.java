/*
 * Holds a result code, a message and the car model info it carries, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 本地出厂信息查询结果 】 */
public final class LocalCarModelInfoResult {
    /** 结果码, 0为成功 */
    public int code;
    /** 结果说明 */
    public String message;
    /** 出厂信息 */
    public CarModelInfo carModelInfo;

    public LocalCarModelInfoResult(int code, String message, CarModelInfo carModelInfo) {
        this.code = code;
        this.message = message;
        this.carModelInfo = carModelInfo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // carModelInfo is printed through its own toString, or as null when absent.
        builder.append("LocalCarModelInfoResult [code=").append(code)
               .append(", message=").append(message)
               .append(", carModelInfo=").append(carModelInfo)
               .append("]");
        return builder.toString();
    }
}
