/*
 * Static helpers a launcher uses to look up apps through the PackageManager, build alphabetically
 * sorted AppInfo lists, and fire intents for the uninstall, settings, home, store and share
 * screens. getInstalledApps and getAppInfo turn PackageInfo into AppInfo records. addAndSortApp
 * and removeAppByPackage edit a caller's list in place and return that same list. Tile lists, tile
 * colors and animation switches come from fixed lists and from LauncherPrefs boolean keys that
 * default to true. getInstalledApps also stores its result in LauncherSession's recent items, so
 * code reading that session sees nothing new until it has run.
 */
package com.torridex.wxlauncher.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.model.LabeledValue;
import com.torridex.wxlauncher.ui.BuyProVersionActivity;
import com.torridex.wxlauncher.ui.BuyRecentWidgetVersionActivity;
import com.torridex.wxlauncher.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LauncherHelper {

    /**
     * The two hard-coded package names, matched case-insensitively, get bundled drawables. Any
     * other package gets its icon from the PackageManager. A package that is not installed gets
     * fast_finder_icon instead of an exception.
     */
    public static Drawable getAppIcon(Context context, PackageManager packageManager, String appPackage) {
        if(appPackage.equalsIgnoreCase("com.sweetsplash.smartfinder")) {
            return context.getResources().getDrawable(R.drawable.fast_finder_icon);
        } else if(appPackage.equalsIgnoreCase("com.sivaworks.sivaaggzz.onlybackbutton")) {
            return context.getResources().getDrawable(R.drawable.back_button_icon);
        } else {
            try {
                return packageManager.getPackageInfo(appPackage, PackageManager.GET_META_DATA).applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                return context.getResources().getDrawable(R.drawable.fast_finder_icon);
            }
        }
    }

    /**
     * Starts with the literal "App Name" and keeps it when the package is not found. The exception
     * is only printed, so callers cannot tell a missing package from one really labeled that way.
     */
    public static String getAppLabel(PackageManager packageManager, String appPackage) {
        String appLabel = "App Name";
        try {
            appLabel = packageManager.getPackageInfo(appPackage, PackageManager.GET_META_DATA).applicationInfo.loadLabel(packageManager)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * The full twelve-tile catalogue in a fixed order, built as a new list on each call.
     * getEnabledQuickSettingTiles repeats the same labels and order, so a tile added here must
     * also be added there for the two lists to match.
     */
    public static ArrayList<LabeledValue> getDefaultQuickSettingTiles() {
        ArrayList<LabeledValue> tiles = new ArrayList<LabeledValue>();
        tiles.add(new LabeledValue("Airplane", R.drawable.airplane));
        tiles.add(new LabeledValue("Wifi", R.drawable.wifi));
        tiles.add(new LabeledValue("Settings", R.drawable.settings));
        tiles.add(new LabeledValue("Flash", R.drawable.flash));
        tiles.add(new LabeledValue("Timeout", R.drawable.timeout));
        tiles.add(new LabeledValue("Data", R.drawable.data));
        tiles.add(new LabeledValue("Rotate", R.drawable.rotate));
        tiles.add(new LabeledValue("Location", R.drawable.location));
        tiles.add(new LabeledValue("Hotspot", R.drawable.hotspot));
        tiles.add(new LabeledValue("VPN", R.drawable.vpn));
        tiles.add(new LabeledValue("Brightness", R.drawable.brightness));
        tiles.add(new LabeledValue("Bluetooth", R.drawable.bluetooth));
        return tiles;
    }

    /**
     * Mutates and returns the passed list. When getAppInfo cannot resolve the package it returns
     * null, so nothing is added, but the list is still re-sorted. There is no duplicate check, so
     * adding a package already present leaves two entries.
     */
    public static ArrayList<AppInfo> addAndSortApp(Context context, ArrayList<AppInfo> appsList, String packageName) {
        AppInfo appInfo = getAppInfo(context, packageName);
        if(appInfo != null) {
            appsList.add(appInfo);
        }
        Collections.sort(appsList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByLabel((AppInfo) o1, (AppInfo) o2);
            }

            private int compareByLabel(final AppInfo app1,
                                       final AppInfo app2) {
                // Lowercasing both names makes the order case-insensitive; for example, "camera"
                // sorts before "Clock" because 'a' comes before 'l'. Every AppInfo in the list
                // must have a non-null name.
                return app1.name.toLowerCase().compareTo(
                        app2.name.toLowerCase());
            }
        });
        return appsList;
    }

    /**
     * Collects every activity that answers MAIN with the LAUNCHER category. Entries are not merged
     * by package, so a package with two launcher activities appears twice. The launcher's own
     * package is left out. A package that cannot be found between the query and getPackageInfo is
     * skipped.
     */
    public static ArrayList<AppInfo> getInstalledApps(PackageManager packageManager, Activity activity) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(i, 0);
        List<ResolveInfo> availableActivities = new ArrayList<ResolveInfo>(resolveInfo);
        for (int e = 0; e < availableActivities.size(); e++) {
            try {
                PackageInfo pi = packageManager.getPackageInfo(availableActivities.get(e).activityInfo.packageName, PackageManager.GET_META_DATA);
                if (!pi.packageName.equals(activity.getPackageName())) {
                    AppInfo app = new AppInfo();
                    app.name = pi.applicationInfo.loadLabel(packageManager).toString();
                    app.packageName = pi.packageName;
                    app.versionName = pi.versionName;
                    app.versionCode = pi.versionCode;
                    app.icon = pi.applicationInfo.loadIcon(packageManager);
                    apps.add(app);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByLabel((AppInfo) o1, (AppInfo) o2);
            }

            private int compareByLabel(final AppInfo app1,
                                       final AppInfo app2) {
                return app1.name.toLowerCase().compareTo(
                        app2.name.toLowerCase());
            }
        });
        // Hands this same list instance to the LauncherSession singleton, so later changes to the
        // returned list are visible there too.
        LauncherSession.getInstance().setRecentItems(apps);
        return apps;
    }

    /**
     * index counts the elements visited and is then decremented to point at the match. Example:
     * for [A, B, C] and package B, index becomes 1 at A and 2 at B, then breaks; after the
     * decrement it is 1, and remove(1) drops B. Only the first match is removed. When there is no
     * match, found stays false and nothing is removed, even though index ends at size minus one,
     * or -1 for an empty list.
     */
    public static ArrayList<AppInfo> removeAppByPackage(ArrayList<AppInfo> list, String packageName) {
        int index = 0;
        boolean found = false;
        for(AppInfo appInfo : list) {
            index++;
            if(appInfo.packageName.equals(packageName)) {
                found = true;
                break;
            }
        }
        index--;
        // Only remove when the package is actually in the list
        if(found) {
            // index is an int, so this removes by position, not by object.
            list.remove(index);
        }
        return list;
    }

    public static void uninstallPackage(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts(
                "package", packageName, null));
        // The caller's onActivityResult must check request code 8823 to react when the uninstall
        // dialog closes.
        activity.startActivityForResult(intent, 8823);
    }

    public static void goToHomeScreen(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, MainActivity.class);
        // MainActivity is re-enabled before the HOME intent so this launcher is a candidate when
        // the system resolves HOME. DONT_KILL_APP keeps the running process alive through the
        // change.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is set because context may not be an Activity, and starting an activity from a
        // non-Activity context needs it.
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);
    }

    /**
     * Opens the system app-details page for the package. ActivityNotFoundException is not caught
     * here.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Reads the preferred, user-chosen default activities for the MAIN/HOME filter and reports
     * whether any of them belongs to this app. If the user never picked a default home, the list
     * stays empty and the result is false.
     */
    public static boolean isDefaultLauncher(Activity activity) {
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(f);
        final String myPackageName = activity.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = activity.getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);
        for (ComponentName activity1 : activities) {
            if (myPackageName.equals(activity1.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Turns only ActivityNotFoundException into false; any other exception from startActivity
     * still propagates.
     */
    public static boolean tryStartActivity(Intent intent, Context context) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException anf) {
            return false;
        }
    }

    /**
     * Returns the APK file's modification time in milliseconds since the epoch; File.lastModified
     * gives 0 when the file cannot be read. A package that is not installed throws
     * NameNotFoundException.
     */
    public static long getApkLastModified(Context context, String packageName) throws PackageManager.NameNotFoundException {
        String sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        File file = new File(sourceDir);
        return file.lastModified();
    }

    /**
     * These are sixteen color resource IDs, not ARGB values, so callers must resolve them through
     * resources before painting.
     */
    public static ArrayList<Integer> getTileColors() {
        final ArrayList<Integer> tiles = new ArrayList<>();
        tiles.add(R.color.red_600);
        tiles.add(R.color.pink_600);
        tiles.add(R.color.purple_600);
        tiles.add(R.color.indigo_600);
        tiles.add(R.color.blue_600);
        tiles.add(R.color.light_blue_600);
        tiles.add(R.color.cyan_600);
        tiles.add(R.color.teal_600);
        tiles.add(R.color.green_600);
        tiles.add(R.color.lime_600);
        tiles.add(R.color.yellow_600);
        tiles.add(R.color.amber_600);
        tiles.add(R.color.orange_600);
        tiles.add(R.color.brown_600);
        tiles.add(R.color.material_action_center);
        tiles.add(R.color.black);
        return tiles;
    }

    public static void openBuyProVersion(Activity activity) {
        activity.startActivity(new Intent(activity, BuyProVersionActivity.class));
    }

    /**
     * Tries the market: scheme first and falls back to the web listing only when no app handles
     * it. The fallback start is not guarded, so it throws if nothing can open the web URL either.
     */
    public static void openPlayStoreListing(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + packageName)));
        }
    }

    /**
     * Any exception, not only NameNotFoundException, is printed and ends in null, so callers must
     * null-check the result, as addAndSortApp does.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            AppInfo app = new AppInfo();
            app.name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            app.packageName = packageInfo.packageName;
            app.versionName = packageInfo.versionName;
            app.versionCode = packageInfo.versionCode;
            app.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            return app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each tile is kept unless its "<Label>_tile" preference is false. Unset keys default to true,
     * so with no saved preferences this returns all twelve tiles in the same order as
     * getDefaultQuickSettingTiles.
     */
    public static ArrayList<LabeledValue> getEnabledQuickSettingTiles(Context context) {
        ArrayList<LabeledValue> tiles = new ArrayList<LabeledValue>();
        if (LauncherPrefs.getBoolean(context, "Airplane_tile", true))
            tiles.add(new LabeledValue("Airplane", R.drawable.airplane));
        if (LauncherPrefs.getBoolean(context, "Wifi_tile", true))
            tiles.add(new LabeledValue("Wifi", R.drawable.wifi));
        if (LauncherPrefs.getBoolean(context, "Settings_tile", true))
            tiles.add(new LabeledValue("Settings", R.drawable.settings));
        if (LauncherPrefs.getBoolean(context, "Flash_tile", true))
            tiles.add(new LabeledValue("Flash", R.drawable.flash));
        if (LauncherPrefs.getBoolean(context, "Timeout_tile", true))
            tiles.add(new LabeledValue("Timeout", R.drawable.timeout));
        if (LauncherPrefs.getBoolean(context, "Data_tile", true))
            tiles.add(new LabeledValue("Data", R.drawable.data));
        if (LauncherPrefs.getBoolean(context, "Rotate_tile", true))
            tiles.add(new LabeledValue("Rotate", R.drawable.rotate));
        if (LauncherPrefs.getBoolean(context, "Location_tile", true))
            tiles.add(new LabeledValue("Location", R.drawable.location));
        if (LauncherPrefs.getBoolean(context, "Hotspot_tile", true))
            tiles.add(new LabeledValue("Hotspot", R.drawable.hotspot));
        if (LauncherPrefs.getBoolean(context, "VPN_tile", true))
            tiles.add(new LabeledValue("VPN", R.drawable.vpn));
        if (LauncherPrefs.getBoolean(context, "Brightness_tile", true))
            tiles.add(new LabeledValue("Brightness", R.drawable.brightness));
        if (LauncherPrefs.getBoolean(context, "Bluetooth_tile", true))
            tiles.add(new LabeledValue("Bluetooth", R.drawable.bluetooth));
        return tiles;
    }

    public static void openBuyRecentWidgetVersion(Activity activity) {
        activity.startActivity(new Intent(activity, BuyRecentWidgetVersionActivity.class));
    }

    public static void openFacebookPage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/ExamplePage")));
    }

    /**
     * A two-step fallback: the market search URI first, then the web developer page, and a toast
     * only if neither can be opened.
     */
    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
        if (!tryStartActivity(intent, context)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            if (!tryStartActivity(intent, context)) {
                Toast.makeText(context, "Could not open Android Google PlayStore, please install the Google play app.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The store link is appended on its own line after the localized share text. A chooser lets
     * the user pick the target app.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_share_extra_subject));
        String shareBody = context.getString(R.string.app_share_extra_text) +
                "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_share_via)));
    }

    /**
     * Both the global switch and this area's switch must be on. All of them default to true, so
     * animations run when nothing is saved.
     */
    public static boolean areLiveTileAnimationsEnabled(Context context) {
        return areAnimationsEnabled(context) &&
                LauncherPrefs.getBoolean(context, "enable_animations_live_tiles", true);
    }

    public static boolean areStartMenuAnimationsEnabled(Context context) {
        return areAnimationsEnabled(context) &&
                LauncherPrefs.getBoolean(context, "enable_animations_start_menu", true);
    }

    public static boolean areAnimationsEnabled(Context context) {
        return LauncherPrefs.getBoolean(context, "enable_animations", true);
    }

    /**
     * getSystemService can return null, so the 50 ms vibration runs only when a Vibrator is
     * present.
     */
    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null)
            v.vibrate(50);
    }
}
