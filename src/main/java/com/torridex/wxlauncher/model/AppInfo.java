package com.torridex.wxlauncher.model;

import android.graphics.drawable.Drawable;

/**
 * Runtime record of one launchable app, with public fields. Not persisted: AppEntry is the stored
 * form. The no-argument constructor leaves every field empty, as the desktop placeholders need.
 */
public class AppInfo {
    // The app label from loadLabel().
    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;

    public AppInfo() {}
}
