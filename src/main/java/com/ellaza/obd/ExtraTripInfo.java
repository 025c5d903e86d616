/*
 * Holds two public, mutable strings, collectType and channel, set by the constructor; toString
 * prints them, e.g. ExtraTripInfo [collectType=a, channel=b].
 */
package com.ellaza.obd;

public final class ExtraTripInfo {
    public ExtraTripInfo(String collectType, String channel) {
        this.collectType = collectType;
        this.channel = channel;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ExtraTripInfo [collectType=");
        builder.append(collectType);
        builder.append(", channel=");
        builder.append(channel);
        builder.append("]");
        return builder.toString();
    }

    public String collectType;
    public String channel;
}
