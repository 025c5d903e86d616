/*
 * Holds a brand name and an icon URL, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 品牌列表项 】 */
public final class CarBrandListItem {
    /** 品牌名, 如"大众" */
    public String brand;
    /** 品牌图标Url */
    public String icon;

    public CarBrandListItem(String brand, String icon) {
        this.brand = brand;
        this.icon = icon;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints both fields in order, e.g. CarBrandListItem [brand=X, icon=null] when icon is
        // null.
        builder.append("CarBrandListItem [brand=").append(brand)
               .append(", icon=").append(icon)
               .append("]");
        return builder.toString();
    }
}
