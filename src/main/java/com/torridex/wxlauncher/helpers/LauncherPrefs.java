/*
 * Stores the launcher's persistent state in private SharedPreferences files. Desktop shortcuts,
 * pinned apps, hidden apps and notification groups are each kept as a Gson-serialized JSON list
 * under one key. Scalar settings live in the "PREF" file and go through the typed getInt,
 * getString and getBoolean helpers. Every list change reads the whole list, edits it in memory and
 * writes it back with apply(). Notification groups are FolderItem entries matched by title
 * ignoring case, each holding its SettingItem children, and every write of them passes through
 * saveNotificationModels, which sorts by timestamp first.
 */
package com.torridex.wxlauncher.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.FolderItem;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.model.SettingItem;
import com.torridex.wxlauncher.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LauncherPrefs {

    /**
     * Appends without a duplicate check, so adding the same shortcut twice stores two entries.
     */
    public static void addDesktopShortcut(Context context, ItemGroup appToAdd){
        ArrayList<ItemGroup> desktopApps = getDesktopShortcuts(context);

        desktopApps.add(appToAdd);

        saveDesktopShortcuts(context, desktopApps);
    }


    public static void saveDesktopShortcuts(Context context, ArrayList<ItemGroup> list) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("desktop_apps", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        prefsEditor.putString("myDesktopShortcuts", json);

        prefsEditor.apply();
    }

    /**
     * A missing key yields the "" default, which returns a new empty list instead of parsing. The
     * same pattern is used by getPinnedApps, getNotificationModels, findNotificationModel and
     * getHiddenApps.
     */
    public static ArrayList<ItemGroup> getDesktopShortcuts(Context context){
        ArrayList<ItemGroup> array = new ArrayList();

        SharedPreferences prefs = context.getSharedPreferences("desktop_apps", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myDesktopShortcuts", "");

        if (json.isEmpty()) {
            array = new ArrayList<>();
        }
        else {
            array = gson.fromJson(json,
                    new TypeToken<ArrayList<ItemGroup>>(){}.getType());
        }
        return array;
    }


    public static ArrayList<AppEntry> getPinnedApps(Context context){
        ArrayList<AppEntry> array = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(
                "life_in_a_glance_pinned_apps", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myApps", "");

        if (json.isEmpty()) {
            array = new ArrayList<>();
        }
        else {
            array = gson.fromJson(json,
                    new TypeToken<ArrayList<AppEntry>>() {
                    }.getType());
        }
        return array;
    }

    /**
     * Matches by header title using case-sensitive equals. The loop does not stop at a match, so
     * with several matches the index of the last one wins and only that entry is removed. The list
     * is rewritten even when nothing matched.
     */
    public static void removeDesktopShortcut(Context context,ItemGroup appToRemove){
        int positionToRemove = -1;
        ArrayList<ItemGroup> desktopApps = getDesktopShortcuts(context);

        for (ItemGroup item : desktopApps) {
            if(item.header.title.equals(appToRemove.header.title)){
                positionToRemove = desktopApps.indexOf(item);
            }

        }

        if (positionToRemove != -1) {
            desktopApps.remove(positionToRemove);
        }

        saveDesktopShortcuts(context,desktopApps);
    }

    public static void addPinnedApp(Context context, AppEntry appToAdd){
        ArrayList<AppEntry> pinnedApps = getPinnedApps(context);

        pinnedApps.add(appToAdd);

        savePinnedApps(context, pinnedApps);
    }

    /**
     * Writes an empty list rather than removing the key, so later reads parse it back to an empty
     * list.
     */
    public static void clearNotificationModels(Activity context) {
        LauncherPrefs.saveNotificationModels(context, new ArrayList<FolderItem>());
    }

    /**
     * Returns the first group whose title equals packageName ignoring case, or null when none does
     * or nothing is stored.
     */
    public static FolderItem findNotificationModel(Activity context, String packageName) {
        ArrayList<FolderItem> array = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("notification_models", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myNotificationModels", "");

        if (json.isEmpty()) {
            array = new ArrayList<>();
        }
        else {
            array = gson.fromJson(json,
                    new TypeToken<ArrayList<FolderItem>>() {
                    }.getType());
        }

        for (int j = 0; j < array.size(); j++) {
            if (array.get(j).getTitle().equalsIgnoreCase(packageName)) {
                return array.get(j);
            }
        }
        return null;
    }

    public static ArrayList<FolderItem> getNotificationModels(Activity context){
        ArrayList<FolderItem> array = new ArrayList();

        SharedPreferences prefs = context.getSharedPreferences("notification_models", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myNotificationModels", "");

        if (json.isEmpty()) {
            array = new ArrayList<>();
        }
        else {
            array = gson.fromJson(json,
                    new TypeToken<ArrayList<FolderItem>>() {}.getType());
        }
        return array;
    }

    /**
     * Keys are the stored titles, and the map compares them case-sensitively, unlike the
     * equalsIgnoreCase lookups elsewhere. If two groups share a title, the later one in stored
     * order replaces the earlier.
     */
    public static HashMap<String, FolderItem> getNotificationModelMap(MainActivity context) {
        HashMap<String, FolderItem> map = new HashMap<>();

        for (FolderItem folderItem : getNotificationModels(context)) {
            map.put(folderItem.getTitle(), folderItem);
        }

        return map;
    }

    /**
     * saveInt, saveString and saveBoolean all write to the shared "PREF" file read by getInt,
     * getString and getBoolean. Reusing a key with another type makes the typed getter throw
     * ClassCastException.
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor prefsEditor =
                context.getSharedPreferences("PREF", 0).edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("PREF", 0).edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsEditor =
                context.getSharedPreferences("PREF", 0).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }


    /**
     * Sorts appList in place, so the caller's own list is reordered as well.
     */
    public static void saveNotificationModels(Context context, ArrayList<FolderItem> appList) {
        Collections.sort(appList, new Comparator() {
            @Override
            public int compare(Object n2, Object n1) {
                // When either timestamp is -1 this default of 1 is returned, placing the first
                // argument after the second whatever their order.
                int compareResult = 1;
                FolderItem notification1 = (FolderItem) n1;
                FolderItem notification2 = (FolderItem) n2;

                long notification1Timestamp = notification1.getTimestamp();
                long notification2Timestamp = notification2.getTimestamp();

                if (notification1Timestamp != -1 && notification2Timestamp != -1) {
                    // n2 is the first argument, so this compares first to second and sorts
                    // ascending by timestamp. For example, items stamped 300 and 100 give a result
                    // of 1 and end up ordered 100, 300.
                    compareResult = Long.valueOf(notification2Timestamp).compareTo(Long.valueOf(notification1Timestamp));
                }

                return compareResult;
            }
        });

        SharedPreferences.Editor prefsEditor =
                context.getSharedPreferences("notification_models", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(appList);

        prefsEditor.putString("myNotificationModels", json);
        prefsEditor.apply();
    }

    public static void savePinnedApps(Context context, ArrayList<AppEntry> list) {
        SharedPreferences.Editor prefsEditor =
                context.getSharedPreferences("life_in_a_glance_pinned_apps", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        prefsEditor.putString("myApps", json);
        prefsEditor.apply();
    }

    /**
     * Groups notifications by notification id. If a group with that title exists, the notification
     * is appended to its children and the group's level, timestamp and subtitle are updated from
     * it; otherwise a new group is built. Either way the group is written back through
     * saveNotificationModel.
     */
    public static void addNotification(Activity context, SettingItem notification) {
        boolean modelExists = false;
        for (FolderItem model : LauncherPrefs.getNotificationModels(context)) {
            if (model.getTitle().equalsIgnoreCase(notification.getId())) {
                modelExists = true;
                break;
            }
        }
        FolderItem model = null;
        if (modelExists) {

            // Repeats the case-insensitive title search of the loop above, this time returning the
            // stored group itself.
            model = findNotificationModel(context, notification.getId());

            ArrayList<SettingItem> notifList = model.getChildren();
            notifList.add(notification);


            model.setChildren(notifList);
            // Level tracks the child count; for example, a group holding two notifications gets
            // level 3 after a third is added.
            model.setLevel(notifList.size());
            model.setTimestamp(notification.getLastModified());
            model.setSubtitle(notification.getTitle());


        } else {
            model = new FolderItem();
            model.setDescription(notification.getSubtitle());
            model.setTitle(notification.getId());
            model.setTimestamp(notification.getLastModified());

            // The subtitle prefers a non-blank title, then a non-blank icon URL, and stays unset
            // if neither is usable. If reading the title throws, the icon URL fallback is tried in
            // the catch.
            try {
                if (notification.getTitle() != null && notification.getTitle().trim().length() > 0) {
                    model.setSubtitle(notification.getTitle());
                } else if (notification.getIconUrl() != null && notification.getIconUrl().trim().length() > 0) {
                    model.setSubtitle(notification.getIconUrl());
                }
            } catch (Exception e) {
                if (notification.getIconUrl() != null && notification.getIconUrl().trim().length() > 0) {
                    model.setSubtitle(notification.getIconUrl());
                }
            }

            ArrayList<SettingItem> notifList = new ArrayList<>();
            notifList.add(notification);
            model.setChildren(notifList);
            model.setLevel(notifList.size());

            // The group's id comes from LauncherHelper.getAppLabel, called with the package
            // manager and the notification id.
            model.setId(LauncherHelper.getAppLabel(context.getPackageManager(), notification
                    .getId()));
        }

        saveNotificationModel(context, model);
    }

    /**
     * Removes only the first group whose title matches ignoring case, then rewrites the re-sorted
     * list whether or not a match was found.
     */
    public static void removeNotificationModel(Activity context, FolderItem notificationModel) {
        ArrayList<FolderItem> appList = getNotificationModels(context);
        int positionToRemove = 0;

        boolean containsApp = false;
        for (FolderItem folderItem : appList) {
            if (folderItem.getTitle().equalsIgnoreCase(notificationModel.getTitle())) {
                containsApp = true;
                positionToRemove = appList.indexOf(folderItem);
                break;
            }
        }

        if (containsApp) {
            appList.remove(positionToRemove);
        }

        saveNotificationModels(context, appList);
    }

    /**
     * Upserts a group by title, ignoring case. A group with no children deletes the matching
     * stored entry instead of being saved. Otherwise the matching entry is replaced at its index,
     * or the group is appended. That index does not survive in the file, because
     * saveNotificationModels re-sorts by timestamp before writing.
     */
    public static void saveNotificationModel(Activity context, FolderItem newNotificationModel) {
        if (newNotificationModel.getChildren().size() == 0){
            ArrayList<FolderItem> appList = getNotificationModels(context);
            int positionToRemove = 0;

            boolean containsApp = false;
            for (FolderItem folderItem : appList) {
                if (folderItem.getTitle().equalsIgnoreCase(newNotificationModel.getTitle())) {
                    containsApp = true;
                    positionToRemove = appList.indexOf(folderItem);
                    break;
                }
            }

            if (containsApp) {
                appList.remove(positionToRemove);
            }

            saveNotificationModels(context, appList);
            return;
        }

        ArrayList<FolderItem> appList = getNotificationModels(context);

        boolean containsApp = false;
        int position = 0;
        for (FolderItem folderItem : appList) {
            if (folderItem.getTitle().equalsIgnoreCase(newNotificationModel.getTitle())) {
                containsApp = true;
                position = appList.indexOf(folderItem);
                break;
            }
        }

        if (containsApp) {

            appList.remove(position);
            appList.add(position, newNotificationModel);

        } else {
            appList.add(newNotificationModel);
        }

        saveNotificationModels(context, appList);

        appList = getNotificationModels(context);
    }

    /**
     * Finds the group by notification id, then removes the first child whose sort index equals the
     * notification's; a notification that matches no child leaves the children unchanged. If
     * children remain, the group is saved with its level set to the new count. Otherwise the whole
     * group is dropped from the list.
     */
    public static void removeNotification(Activity context, SettingItem notification) {
        ArrayList<FolderItem> appList = getNotificationModels(context);

        boolean containsApp = false;
        int position = -1;
        for (FolderItem folderItem : appList) {
            if (folderItem.getTitle().equalsIgnoreCase(notification.getId())) {
                containsApp = true;
                position = appList.indexOf(folderItem);
                break;
            }
        }

        if (containsApp) {
            FolderItem model = appList.get(position);
            ArrayList<SettingItem> notifList = model.getChildren();

            int notifPosition = -1;

            for (SettingItem item : notifList) {
                if (item.getSortIndex() == notification.getSortIndex()) {
                    notifPosition = notifList.indexOf(item);
                    break;
                }
            }


            if (notifPosition != -1) {
                notifList.remove(notifPosition);
            }


            if (notifList.size() > 0) {
                model = appList.get(position);


                model.setChildren(notifList);
                model.setLevel(notifList.size());

                saveNotificationModel(context, model);
            } else {
                appList.remove(position);
                saveNotificationModels(context, appList);
            }

        }

    }


    /**
     * Grid and color settings are read from "PREF" with fallback defaults. The default applies
     * until saveInt or saveString stores a value under the same key.
     */
    public static int getAppDrawerPortraitRows(Context context){
        return getInt(context, "app_drawer_rows_count_portrait", 4);
    }

    public static int getAppDrawerLandscapeRows(Context context){
        return getInt(context, "app_drawer_rows_count_landscape", 6);
    }

    public static int getDesktopAppDrawerPortraitRows(Context context){
        return getInt(context, "desktop_app_drawer_rows_count_portrait", 5);
    }

    public static int getDesktopAppDrawerLandscapeRows(Context context){
        return getInt(context, "desktop_app_drawer_rows_count_landscape", 7);
    }
    public static int getDesktopAppDrawerPortraitColumns(Context context){
        return getInt(context, "desktop_app_drawer_columns_count_portrait", 7);
    }

    public static int getDesktopAppDrawerLandscapeColumns(Context context){
        return getInt(context, "desktop_app_drawer_columns_count_landscape", 5);
    }

    /**
     * The default 35 equals the default desktop rows times columns in either orientation: 5 × 7 in
     * portrait and 7 × 5 in landscape. It is still stored and read independently of those values.
     */
    public static int getDesktopAppDrawerPortraitTotal(Context context){
        return getInt(context, "desktop_app_drawer_total_count_portrait", 35);
    }

    public static int getDesktopAppDrawerLandscapeTotal(Context context){
        return getInt(context, "desktop_app_drawer_total_count_landscape", 35);
    }

    public static String getStartMenuBgColor(Context context){
        return getString(context, "start_menu_bg_color", "#DD000000");
    }

    public static String getActionCenterBgColor(Context context){
        return getString(context, "action_xcenter_bg_color", "#90000000");
    }

    public static String getActionCenterTilesBgColor(Context context){
        return getString(context, "action_xcenter_tiles_bg_color", "#ff5c5c5c");
    }

    public static String getTaskbarBgColor(Context context){
        return getString(context, "taskbar_bg_color", "#ff000000");
    }

    public static boolean isAppSearchEnabled(Context context){
        return getBoolean(context, "enable_app_search", true);
    }

    public static boolean isLivePhotosTileEnabled(Context context){
        return getBoolean(context, "enable_live_photos_tile", true);
    }

    /**
     * There is no duplicate check. The toast shows only while the list holds fewer than three
     * entries after the add, so the third hidden app gets none.
     */
    public static void addHiddenApp(Context context, String appToAdd){
        ArrayList<String> hiddenApps = getHiddenApps(context);

        hiddenApps.add(appToAdd);

        saveHiddenApps(context, hiddenApps);

        if (hiddenApps.size() < 3){
            Toast.makeText(context, "Application hidden successfully." +
                    "To view the application you can go to app settings", Toast.LENGTH_SHORT).show();
        }
    }

    public static ArrayList<String> getHiddenApps(Context context){
        ArrayList<String> array = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("hidden_apps", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myHiddenApps", "");

        if (json.isEmpty()) {
            array = new ArrayList<>();
        }
        else {
            array = gson.fromJson(json,
                    new TypeToken<ArrayList<String>>(){}.getType());
        }
        return array;
    }

    public static void saveHiddenApps(Context context,ArrayList<String> list){
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("hidden_apps", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        prefsEditor.putString("myHiddenApps", json);
        prefsEditor.apply();
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so an app added twice stays
     * hidden after one call.
     */
    public static void unhideApp(Context context, String app){
        ArrayList<String> hiddenApps = getHiddenApps(context);

        hiddenApps.remove(app);

        saveHiddenApps(context, hiddenApps);

    }

    /**
     * Compares stored names exactly and case-sensitively.
     */
    public static boolean isAppHidden(Context context, String app){
        ArrayList<String> hiddenApps = getHiddenApps(context);

        for (String packageName : hiddenApps){
            if (packageName.equals(app)){
                return true;
            }
        }

        return false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, the same file that the typed save methods write.
     */
    public static int getInt(Context context, String key, int defvalue) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", 0);
        return prefs.getInt(key, defvalue);
    }

    public static String getString(Context context, String key, String defvalue) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", 0);
        return prefs.getString(key, defvalue);
    }

    public static boolean getBoolean(Context context, String key, boolean defvalue) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", 0);
        return prefs.getBoolean(key, defvalue);
    }

    public static boolean hasPremium(Context context) {
        return getBoolean(context, "hasPremium",false);
    }

    public static boolean isRecentWidgetEnabled(Context context) {
        // True only when both the premium flag and the widget flag are set; the widget flag alone
        // has no effect.
        return hasPremium(context) && getBoolean(context, "hasRecentWidget",false);
    }

    public static int getHiddenAppCount(Context context){
        return getHiddenApps(context).size();
    }

    /**
     * Follows the same last-match rule as removeDesktopShortcut, keyed by title using
     * case-sensitive equals.
     */
    public static void removePinnedApp(Context context, AppEntry appToRemove) {
        int positionToRemove = -1;
        ArrayList<AppEntry> pinnedApps = getPinnedApps(context);


        for (AppEntry item : pinnedApps) {
            if(item.title.equals(appToRemove.title)){
                positionToRemove = pinnedApps.indexOf(item);
            }

        }

        if (positionToRemove != -1) {
            pinnedApps.remove(positionToRemove);
        }
        savePinnedApps(context, pinnedApps);
    }
}
