/*
 * Plain holder for a car's first-level brand, model, generation and brand icon, with public
 * mutable fields set by the constructor.
 */
package com.ellaza.obd;

public final class CarDetail {
    public String firstBrand;
    public String carModel;
    public String generation;
    public String brandIcon;

    public CarDetail(String firstBrand, String carModel, String generation, String brandIcon) {
        this.firstBrand = firstBrand;
        this.carModel = carModel;
        this.generation = generation;
        this.brandIcon = brandIcon;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Lists the four fields in constructor order; null values appear as the text null.
        builder.append("CarDetail [firstBrand=").append(firstBrand)
                .append(", carModel=").append(carModel).append(", generation=")
                .append(generation).append(", brandIcon=").append(brandIcon).append("]");
        return builder.toString();
    }
}
