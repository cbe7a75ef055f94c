/*
 * Plain data holder for an entry with id, title, icon path, sort order and visibility; the
 * no-argument constructor leaves strings null, the order 0 and visible false.
 */
package com.torridex.wxlauncher.model;

public class AppEntry {
    public String id;
    public String title;
    public String iconPath;
    public int sortOrder;
    public boolean visible;

    public AppEntry() {}

    public AppEntry(String id, String title, String iconPath, int sortOrder, boolean visible) {
        this.id = id;
        this.title = title;
        this.iconPath = iconPath;
        this.sortOrder = sortOrder;
        this.visible = visible;
    }


    public String getTitle() { return title; }
}
