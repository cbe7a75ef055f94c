/*
 * Mutable settings entry carrying an id, title, subtitle, summary, icon URL, colour, path, sort
 * index and a long last-modified value. Three of these fields, id, iconUrl and color, are public,
 * so they can be written directly as well as through setters. The others are private and reached
 * only through their accessors. No constructor is declared, so a new instance has null strings and
 * zero numbers.
 */
package com.torridex.wxlauncher.model;

public class SettingItem {
    public String id;

    private String title;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    private String subtitle;

    /**
     * Holds 0 until setSortIndex is called; getSortIndex returns the stored value unchanged.
     */
    private int sortIndex;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private long lastModified;

    public String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String color;


    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }


    public void setPath(String path) {
        this.path = path;
    }

    private String path;

}
