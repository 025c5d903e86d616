/*
 * Holds an integer lower and upper bound, with a toString for logging; nothing checks that lower
 * is not above upper.
 */
package com.ellaza.obd;

/** 电压范围 */
public final class Range {
    /** 下限 */
    public int lower;
    /** 上限 */
    public int upper;

    public Range(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Range [lower=").append(lower)
               .append(", upper=").append(upper)
               .append("]");
        return builder.toString();
    }
}
