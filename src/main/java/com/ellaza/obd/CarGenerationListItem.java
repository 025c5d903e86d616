/*
 * Pairs a generation ID with its display name, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 车款列表项 】 */
public final class CarGenerationListItem {
    /** 车款Id */
    public String generationId;
    /** 车款名 */
    public String generation;

    public CarGenerationListItem(String generationId, String generation) {
        this.generationId = generationId;
        this.generation = generation;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the ID before the name, e.g. CarGenerationListItem [generationId=g1,
        // generation=null] when the name is null.
        builder.append("CarGenerationListItem [generationId=").append(generationId)
               .append(", generation=").append(generation)
               .append("]");
        return builder.toString();
    }
}
