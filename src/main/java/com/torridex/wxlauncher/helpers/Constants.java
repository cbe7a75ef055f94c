/*
 * Shared integer codes, static but not final, read by other classes.
 */
package com.torridex.wxlauncher.helpers;

public class Constants {

    public static int INIT_LAUNCHER_REQUEST = 325;
    public static int ACCESSIBILITY_REQUEST = 2212;
    public static int REQUEST_WALLPAPER_PERMISSION = 8745;

}
