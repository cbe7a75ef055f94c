/*
 * A process-wide singleton that keeps the full and recent app lists and a Marker listener in
 * memory, so different screens share them. Nothing is persisted, and each field stays null until
 * its setter runs.
 */
package com.torridex.wxlauncher.helpers;

import com.torridex.wxlauncher.callbacks.Marker;
import com.torridex.wxlauncher.model.AppInfo;

import java.util.ArrayList;

public class LauncherSession {


    private static LauncherSession instance = null;

    ArrayList<AppInfo> allItems;
    ArrayList<AppInfo> recentItems;

    Marker listener;

    private LauncherSession() {
        // Prevent creating a second instance through the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Synchronized so two threads calling it at once cannot both see null and create two
     * instances; the getters and setters themselves are not synchronized.
     */
    public static synchronized LauncherSession getInstance() {
        if (instance == null)
            instance = new LauncherSession();

        return instance;
    }

    /**
     * Returns the stored list reference itself, so any change a caller makes is seen by every
     * other user.
     */
    public ArrayList<AppInfo> getAllItems() {
        return allItems;
    }

    public void setListener(Marker listener) {
        this.listener = listener;
    }

    public void setAllItems(ArrayList<AppInfo> allItems) {
        this.allItems = allItems;
    }

    public ArrayList<AppInfo> getRecentItems() {
        return recentItems;
    }

    public void setRecentItems(ArrayList<AppInfo> recentItems) {
        this.recentItems = recentItems;
    }
}
