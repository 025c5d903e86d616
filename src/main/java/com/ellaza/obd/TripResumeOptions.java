/*
 * Plain settings holder for trip continuation, with public mutable fields and no validation.
 * toString prints, for example, TripResumeOptions [enabled=true, maxIntervalInMinutes=15].
 */
package com.ellaza.obd;

public final class TripResumeOptions {
    public boolean enabled;             // 是否启用行程延续
    public int maxIntervalInMinutes;    // 最大的熄火时间间隔(单位：分钟)，超过该间隔的行程被认为两个独立的行程；否则被认为同一个行程
    
    public TripResumeOptions(boolean enabled, int maxIntervalInMinutes) {
        this.enabled = enabled;
        this.maxIntervalInMinutes = maxIntervalInMinutes;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TripResumeOptions [enabled=");
        builder.append(enabled);
        builder.append(", maxIntervalInMinutes=");
        builder.append(maxIntervalInMinutes);
        builder.append("]");
        return builder.toString();
    }
}
