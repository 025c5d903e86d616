/*
 * Holds a period index and its fuel value, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 趋势数据项 】 */
public final class TrendResultDataItem {
    /** 日、月或年的序号 */
    public int index;
    /** 该时间段的油耗, 单位：升 */
    public float value;

    public TrendResultDataItem(int index, float value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // value is a float and prints in Java float form, e.g. value=1.5.
        builder.append("TrendResultDataItem [index=").append(index)
               .append(", value=").append(value)
               .append("]");
        return builder.toString();
    }
}
