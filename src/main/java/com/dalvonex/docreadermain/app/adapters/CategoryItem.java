/*
 * Plain data for one category tile: the adapter shows the icon, title and count, and passes type
 * on when the tile is tapped.
 */
package com.dalvonex.docreadermain.app.adapters;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home category grid. type is the extension (".pdf") or "all", as
 * ActivityFileList reads it from the "type" extra.
 */
public class CategoryItem {
    public String title;
    public String type;
    public Drawable icon;
    /**
     * Shown in parentheses, e.g. 7 becomes "(7)".
     */
    public int count;

    public CategoryItem(String title, String type, Drawable icon, int count) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.count = count;
    }
}
