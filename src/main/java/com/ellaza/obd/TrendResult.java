/*
 * Result of a trend query, as returned by Trend.getResult: an Error code, an array of per-period
 * items, an overall average, and three boolean flags.
 */
package com.ellaza.obd;

import java.util.Arrays;

public final class TrendResult {
    public class Error {
        public static final int none = 0;
        public static final int invalidDate = 1;
        public static final int outOfRange = 2;
        public static final int invalidField = 3;
    }
    
    /**
     * Check this before using items; Trend.getResult pairs outOfRange with an empty items array.
     */
    public int error;                   // @ref Error
    public TrendResultDataItem[] items;
    public float overallValue;  // 总油耗: 按照日为查询粒度，平均每天的油耗；按照月为查询粒度，平均每月的油耗.
									// 按照年为查询粒度，平均每年的油耗。单位：升
    public boolean hasNext;
    public boolean hasPrev;
    public boolean hasTrip;
    
    public TrendResult(int error, 
                       TrendResultDataItem[] items,
                       float overallValue,
                       boolean hasNext,
                       boolean hasPrev,
                       boolean hasTrip) {
        this.error = error;
        this.items = items;
        this.overallValue = overallValue;
        this.hasNext = hasNext;
        this.hasPrev = hasPrev;
        this.hasTrip = hasTrip;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TrendResult [error=");
        builder.append(error);
        builder.append(", items=");
        // Arrays.toString prints each item through its own toString and prints null for a null
        // array, so this never throws on a missing items array.
        builder.append(Arrays.toString(items));
        builder.append(", overallValue=");
        builder.append(overallValue);
        builder.append(", hasNext=");
        builder.append(hasNext);
        builder.append(", hasPrev=");
        builder.append(hasPrev);
        builder.append(", hasTrip=");
        builder.append(hasTrip);
        builder.append("]");
        return builder.toString();
    }
}
