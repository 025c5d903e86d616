/*
 * Holds one brand search result filled in over JNI: the index letter, brand name, icon URL and
 * model name, kept as public mutable fields.
 */
package com.ellaza.obd;

/** JNI结构 : 【 品牌查询结果 】 */
public final class BrandSearchResult {
    /** 品牌索引字母 */
    public char initialChar;
    /** 品牌名, 如"大众" */
    public String brand;
    /** 品牌图标Url */
    public String icon;
    /** 车型名 */
    public String model;

    public BrandSearchResult(char initialChar, String brand, String icon, String model) {
        this.initialChar = initialChar;
        this.brand = brand;
        this.icon = icon;
        this.model = model;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Renders all four fields in declaration order, e.g. BrandSearchResult [initialChar=D,
        // brand=..., icon=..., model=...]; null fields print as null.
        builder.append("BrandSearchResult [initialChar=").append(initialChar).append(", brand=")
               .append(brand).append(", icon=").append(icon).append(", model=").append(model)
               .append("]");
        return builder.toString();
    }
}
