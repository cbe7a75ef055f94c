/*
 * Mutable holder for a titled node with a description, subtitle, level, id and timestamp, plus a
 * list of SettingItem children. All fields are public and also have setters; only title, children
 * and timestamp have getters.
 */
package com.torridex.wxlauncher.model;

import java.util.ArrayList;

public class FolderItem {
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String subtitle;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int level;

    public void setLevel(int level) {
        this.level = level;
    }

    public String id;

    public void setId(String id) {
        this.id = id;
    }

    public long timestamp;

    public ArrayList<SettingItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<SettingItem> children) {
        this.children = children;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Nothing initialises this list, so it stays null until setChildren or a direct assignment
     * gives it one.
     */
    public ArrayList<SettingItem> children;


}
