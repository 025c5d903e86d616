/*
 * Holds a task name and its price, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 保养项目 】 */
public final class MaintenanceTask {
    /** 保养项目名 */
    public String name;
    /** 价格 */
    public double price;

    public MaintenanceTask(String name, double price) {
        this.name = name;
        this.price = price;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // price is a double and prints with a decimal point, e.g. price=0.0.
        builder.append("MaintenanceTask [name=").append(name)
               .append(", price=").append(price)
               .append("]");
        return builder.toString();
    }
}
