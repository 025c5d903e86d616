/*
 * Holds four public, mutable strings, scope, definition, category and background, set in that
 * order by the constructor. toString lists them in the same order, for example FaultCodeInfoItem
 * [scope=a, definition=b, category=c, background=d], and includes null values as the text null.
 */
package com.ellaza.obd;

public final class FaultCodeInfoItem {
    public FaultCodeInfoItem(String scope, String definition, String category, String background) {
        this.scope=scope;
        this.definition=definition;
        this.category=category;
        this.background=background;
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FaultCodeInfoItem [scope=");
        builder.append(scope);
        builder.append(", definition=");
        builder.append(definition);
        builder.append(", category=");
        builder.append(category);
        builder.append(", background=");
        builder.append(background);
        builder.append("]");
        return builder.toString();
    }
    
    public String scope;
    public String definition;
    public String category;
    public String background;
}
