/*
 * Holds a result code, a message and the list of maintenance tasks, with a toString for logging.
 */
package com.ellaza.obd;

import java.util.Arrays;

/** JNI结构 : 【 保养信息查询结果 】 */
public final class MaintenanceInfo {
    /** 结果码, 0为成功 */
    public int code;
    /** 结果说明 */
    public String message;
    /** 保养项目 */
    public MaintenanceTask[] tasks;

    public MaintenanceInfo(int code, String message, MaintenanceTask[] tasks) {
        this.code = code;
        this.message = message;
        this.tasks = tasks;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Arrays.toString prints each task through its own toString, and prints null for a null
        // array.
        builder.append("MaintenanceInfo [code=").append(code)
               .append(", message=").append(message)
               .append(", tasks=").append(Arrays.toString(tasks))
               .append("]");
        return builder.toString();
    }
}
