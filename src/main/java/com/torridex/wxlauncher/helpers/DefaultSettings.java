/*
 * Seeds the launcher's stored preferences with default values on first run and builds the default
 * pinned-app and desktop-shortcut lists. initialize reads a first-run flag from LauncherPrefs, and
 * only when it is true runs applyDefaults, which clears the flag and then calls each section's
 * apply method in turn. The shortcut and pinned-app builders check which packages are installed,
 * turn each one into an AppEntry through createAppEntry, and hand the resulting list to
 * LauncherPrefs. All state lives in LauncherPrefs, and the class keeps no fields of its own.
 */
package com.torridex.wxlauncher.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.ItemGroup;

import java.util.ArrayList;

public class DefaultSettings {
    /**
     * Uses the package manager lookup as an existence test: a successful getApplicationInfo means
     * installed, and NameNotFoundException becomes false instead of propagating.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Builds an AppEntry for a package, or returns null when it cannot. An installed package gets
     * its label, package name, version name and version code from PackageInfo. An absent package
     * yields an entry only for the two package names listed in the else branch, and null
     * otherwise, so callers must handle a null result.
     */
    public static AppEntry createAppEntry(Context context, String packageName, String appName) {
        AppEntry app = new AppEntry();
        final PackageManager packageManager = context.getPackageManager();
        if (isPackageInstalled(packageName, context)) {

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

                // Only the package in the first case gets true as the last AppEntry argument, and
                // every other installed package gets false.
                switch (packageName) {
                    case "com.google.android.apps.photos":
                        app = new AppEntry(packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode, true);
                        break;
                    default:
                        app = new AppEntry(packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode, false);
                        break;
                }

            } catch (PackageManager.NameNotFoundException exception) {
                // If the package disappears between the install check and this lookup, the trace
                // is printed and null is returned instead of a partial entry.
                exception.printStackTrace();
                return null;
            }

        } else {
            // Entries that are kept even when the app is not installed
            if (packageName.equals("com.sweetsplash.smartfinder") || packageName.equals("com.sivaworks.sivaaggzz.onlybackbutton")) {

                // For these uninstalled entries only title and id are set, from packageName and
                // appName respectively. Other fields keep whatever the no-argument AppEntry
                // constructor gives them.
                app.title = packageName;
                app.id = appName;
            } else {
                return null;
            }

        }
        return app;
    }

    //initialise all launcher settings with default values
    public static void initialize(Context context) {
        // Defaults are applied at most once per stored flag: after applyDefaults writes false,
        // later calls do nothing until that preference is reset.
        if (isFirstRun(context)) {
            applyDefaults(context);
        }
    }

    public static boolean isFirstRun(Context context) {
        // true is passed as the fallback value, so a preference store that has never seen this key
        // is handled as a first run.
        return LauncherPrefs.getBoolean(context, "apps_first_run", true);
    }

    public static void setDefaultPinnedApps(Context context) {
        // Each of the four taskbar pin slots is reset to the string "default". Whether a slot is
        // enabled is stored separately by the pinned_apps_N_enabled flags in applyTaskbarDefaults.
        LauncherPrefs.saveString(context, "pinned_apps_1", "default");
        LauncherPrefs.saveString(context, "pinned_apps_2", "default");
        LauncherPrefs.saveString(context, "pinned_apps_3", "default");
        LauncherPrefs.saveString(context, "pinned_apps_4", "default");
    }

    private static void applyDefaults(Context context) {
        // The flag is cleared before any section is written, so isFirstRun returns false from here
        // on. The section writers then run in the order listed, and the start menu and desktop
        // ones also query the package manager.
        LauncherPrefs.saveBoolean(context, "apps_first_run", false);
        LauncherPrefs.saveInt(context, "home_launch_count", 0);
        applyActionCenterDefaults(context);
        applyAppsDefaults(context);
        applyStartMenuDefaults(context);
        applyDesktopDefaults(context);
        applyAnimationDefaults(context);
        applyTaskbarDefaults(context);
    }

    private static void applyStartMenuDefaults(Context context) {
        // Pinned apps are rebuilt from the installed packages before the scalar start-menu options
        // are written.
        applyPinnedAppDefaults(context);
        LauncherPrefs.saveBoolean(context, "enable_app_search", true);
        LauncherPrefs.saveBoolean(context, "enable_live_photos_tile", true);
        LauncherPrefs.saveBoolean(context, "start_menu_app_drawer_default_style", true);
        LauncherPrefs.saveBoolean(context, "start_menu_fullscreen_width", true);
        LauncherPrefs.saveBoolean(context, "start_menu_fullscreen_height", false);
        // Row counts are stored separately per orientation: 4 rows in portrait and 6 in landscape.
        LauncherPrefs.saveInt(context, "app_drawer_rows_count_portrait", 4);
        LauncherPrefs.saveInt(context, "app_drawer_rows_count_landscape", 6);
        // Colours are stored as #AARRGGBB strings. Here the alpha byte DD gives a mostly opaque
        // black.
        LauncherPrefs.saveString(context, "start_menu_bg_color", "#DD000000");
    }


    private static void applyDesktopDefaults(Context context) {
        applyDesktopShortcutDefaults(context);
        LauncherPrefs.saveString(context, "desktop_arrange_icons", "default");
        LauncherPrefs.saveString(context, "desktop_sort_icons", "default");
        LauncherPrefs.saveString(context, "desktop_sort_icons_order", "nameaz");
        LauncherPrefs.saveBoolean(context, "hide_statusbar", false);
        LauncherPrefs.saveBoolean(context, "hide_navigationBar", true);
        LauncherPrefs.saveBoolean(context, "enable_dragging", false);
        LauncherPrefs.saveBoolean(context, "shake_auto_arrange", false);
        LauncherPrefs.saveBoolean(context, "auto_change_wallpapers", false);
        LauncherPrefs.saveString(context, "wallpaper_path", "default");
        // The desktop grid is 5 rows by 7 columns in portrait and 7 by 5 in landscape. Both totals
        // are stored as 35, which equals 5×7 and 7×5, so a change to one dimension needs the
        // matching total updated too.
        LauncherPrefs.saveInt(context, "desktop_app_drawer_rows_count_portrait", 5);
        LauncherPrefs.saveInt(context, "desktop_app_drawer_rows_count_landscape", 7);
        LauncherPrefs.saveInt(context, "desktop_app_drawer_columns_count_portrait", 7);
        LauncherPrefs.saveInt(context, "desktop_app_drawer_columns_count_landscape", 5);
        LauncherPrefs.saveInt(context, "desktop_app_drawer_total_count_landscape", 35);
        LauncherPrefs.saveInt(context, "desktop_app_drawer_total_count_portrait", 35);
    }

    private static void applyAnimationDefaults(Context context) {
        LauncherPrefs.saveBoolean(context, "enable_animations", true);
        LauncherPrefs.saveBoolean(context, "enable_animations_start_menu", true);
        LauncherPrefs.saveBoolean(context, "enable_animations_live_tiles", true);
    }

    private static void applyTaskbarDefaults(Context context) {
        LauncherPrefs.saveString(context, "taskbar_bg_color", "#ff000000");
        LauncherPrefs.saveBoolean(context, "taskbar_show_battery_icon", false);
        // Slots 1 to 3 start enabled and slot 4 starts disabled, so only three of the four slots
        // seeded by setDefaultPinnedApps are on at first.
        LauncherPrefs.saveBoolean(context, "pinned_apps_1_enabled", true);
        LauncherPrefs.saveBoolean(context, "pinned_apps_2_enabled", true);
        LauncherPrefs.saveBoolean(context, "pinned_apps_3_enabled", true);
        LauncherPrefs.saveBoolean(context, "pinned_apps_4_enabled", false);
        LauncherPrefs.saveBoolean(context, "taskbar_show_clock_seconds", false);
    }

    private static void applyAppsDefaults(Context context) {
        // Shares the pin-slot reset with the public setDefaultPinnedApps, so both paths store the
        // same four values.
        setDefaultPinnedApps(context);
        LauncherPrefs.saveBoolean(context, "recent_apps_widget", true);
    }

    private static void applyActionCenterDefaults(Context context) {
        applyActionCenterTileDefaults(context);
        // The action-center tiles use an opaque grey, while the panel background is a translucent
        // black with alpha 0x90.
        LauncherPrefs.saveString(context, "action_xcenter_tiles_bg_color", "#ff5c5c5c");
        LauncherPrefs.saveString(context, "action_xcenter_bg_color", "#90000000");
    }

    private static void applyActionCenterTileDefaults(Context context) {
        // Each action-center tile has one boolean, keyed by the tile name with a _tile suffix, and
        // every tile starts enabled.
        LauncherPrefs.saveBoolean(context, "Airplane_tile", true);
        LauncherPrefs.saveBoolean(context, "Wifi_tile", true);
        LauncherPrefs.saveBoolean(context, "Settings_tile", true);
        LauncherPrefs.saveBoolean(context, "Flash_tile", true);
        LauncherPrefs.saveBoolean(context, "Timeout_tile", true);
        LauncherPrefs.saveBoolean(context, "Data_tile", true);
        LauncherPrefs.saveBoolean(context, "Rotate_tile", true);
        LauncherPrefs.saveBoolean(context, "Location_tile", true);
        LauncherPrefs.saveBoolean(context, "Hotspot_tile", true);
        LauncherPrefs.saveBoolean(context, "VPN_tile", true);
        LauncherPrefs.saveBoolean(context, "Brightness_tile", true);
        LauncherPrefs.saveBoolean(context, "Bluetooth_tile", true);
    }

    private static void applyDesktopShortcutDefaults(Context context) {
        // The stored shortcut list is first replaced with an empty list and then overwritten at
        // the end, so the final stored value holds only what this method collects.
        LauncherPrefs.saveDesktopShortcuts(context, new ArrayList<ItemGroup>());
        ArrayList<ItemGroup> desktop_items = new ArrayList<>();
        ArrayList<AppEntry> applist = new ArrayList<>();

        // Each optional package is added only when installed. The fixed order of these checks is
        // kept in the saved list.
        if (isPackageInstalled("com.google.android.gm", context)) {
            applist.add(createAppEntry(context, "com.google.android.gm", "Gmail"));
        }
        if (isPackageInstalled("com.google.android.apps.maps", context)) {

            applist.add(createAppEntry(context, "com.google.android.apps.maps", "Maps"));
        }
        if (isPackageInstalled("com.android.chrome", context)) {
            applist.add(createAppEntry(context, "com.android.chrome", "Chrome"));
        }
        if (isPackageInstalled("com.android.vending", context)) {
            applist.add(createAppEntry(context, "com.android.vending", "Play Store"));
        }
        if (isPackageInstalled("com.facebook.katana", context)) {
            applist.add(createAppEntry(context, "com.facebook.katana", "Facebook"));
        }

        // These two are added without an install check because createAppEntry returns an entry for
        // them even when they are absent.
        applist.add(createAppEntry(context, "com.sweetsplash.smartfinder", "Fast Finder"));
        applist.add(createAppEntry(context, "com.sivaworks.sivaaggzz.onlybackbutton", "Only Back Button"));

        // Null results from createAppEntry are dropped here. Each kept app is wrapped in an
        // ItemGroup, with false and null as its other arguments.
        for (AppEntry app : applist) {
            if (app != null) {
                desktop_items.add(new ItemGroup(false, app, null));
            }
        }
        LauncherPrefs.saveDesktopShortcuts(context, desktop_items);
    }

    private static void applyPinnedAppDefaults(Context context) {
        // As with the desktop shortcuts, the stored list is cleared first and then replaced by the
        // built list.
        LauncherPrefs.savePinnedApps(context, new ArrayList<AppEntry>());
        ArrayList<AppEntry> applist = new ArrayList<>();

        if (isPackageInstalled("com.google.android.gm", context)) {
            applist.add(createAppEntry(context, "com.google.android.gm", "Gmail"));
        }
        if (isPackageInstalled("com.google.android.apps.maps", context)) {

            applist.add(createAppEntry(context, "com.google.android.apps.maps", "Maps"));
        }
        if (isPackageInstalled("com.android.chrome", context)) {
            applist.add(createAppEntry(context, "com.android.chrome", "Chrome"));
        }
        if (isPackageInstalled("com.android.vending", context)) {
            applist.add(createAppEntry(context, "com.android.vending", "Play store"));
        }
        // This package is the one that createAppEntry gives true as its last AppEntry argument.
        if (isPackageInstalled("com.google.android.apps.photos", context)) {
            applist.add(createAppEntry(context, "com.google.android.apps.photos", "Photos"));
        }
        if (isPackageInstalled("com.skype.raider", context)) {
            applist.add(createAppEntry(context, "com.skype.raider", "Skype"));
        }
        if (isPackageInstalled("com.facebook.katana", context)) {
            applist.add(createAppEntry(context, "com.facebook.katana", "Facebook"));
        }
        if (isPackageInstalled("com.facebook.orca", context)) {
            applist.add(createAppEntry(context, "com.facebook.orca", "Messenger"));
        }
        // Added without an install check, since createAppEntry keeps this package even when it is
        // absent. The list is then saved exactly as built.
        applist.add(createAppEntry(context, "com.sweetsplash.smartfinder", "Fast Finder"));

        LauncherPrefs.savePinnedApps(context, applist);
    }

}
