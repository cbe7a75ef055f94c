/*
 * Loads the installed launchable apps on a background thread and delivers them to MainActivity.
 * onPreExecute shows the progress bar, doInBackground calls loadApps, and onPostExecute hands the
 * result to finishLoading on the UI thread, which passes it on and hides the bar. Apps are split
 * into a list that excludes hidden ones and a full list. Both are sorted by label and stored in
 * the LauncherSession singleton, and then the visible list is returned.
 */
package com.torridex.wxlauncher.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppsLoader extends AsyncTask {

    private PackageManager packageManager;
    private WeakReference<Context> contextRef;
    private WeakReference<ProgressBar> progressBarRef;

    /**
     * Context and progress bar are held weakly, so the task keeps them alive only while its loop
     * runs.
     */
    public InstalledAppsLoader(PackageManager packageManager, Context context, ProgressBar progressBar) {
        this.packageManager = packageManager;
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(progressBar);
    }

    /**
     * Hidden apps go only into totalList, and this app's own package goes into neither list. One
     * entry is made per launcher activity, so a package with two launcher activities appears
     * twice.
     */
    protected ArrayList<AppInfo> loadApps(Void... params) {
        ArrayList<AppInfo> tempList = new ArrayList<>();
        ArrayList<AppInfo> totalList = new ArrayList<>();

        Intent intent = new Intent("android.intent.action.MAIN", (Uri) null);
        intent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> list = this.packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> availableActivities = new ArrayList<>(list);
        // Held for the loop only. If the context is already gone, there is no one to load for.
        Context context = this.contextRef.get();
        if (context == null) {
            // An empty list is returned and LauncherSession is left unchanged.
            return tempList;
        }
        for (int i = 0; i < availableActivities.size(); i++) {
            try {
                // A package removed after the query throws
                // here and is skipped.
                PackageInfo packageInfo = this.packageManager.getPackageInfo(availableActivities.get(i).activityInfo.packageName, PackageManager.GET_META_DATA);
                if (!packageInfo.packageName.equals(context.getPackageName())) {

                    if (!LauncherPrefs.isAppHidden(context, packageInfo.packageName)) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.name = packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
                        appInfo.packageName = packageInfo.packageName;
                        appInfo.versionName = packageInfo.versionName;
                        appInfo.versionCode = packageInfo.versionCode;
                        appInfo.icon = packageInfo.applicationInfo.loadIcon(this.packageManager);
                        tempList.add(appInfo);
                        totalList.add(appInfo);
                    } else {
                        AppInfo appInfo = new AppInfo();
                        appInfo.name = packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
                        appInfo.packageName = packageInfo.packageName;
                        appInfo.versionName = packageInfo.versionName;
                        appInfo.versionCode = packageInfo.versionCode;
                        appInfo.icon = packageInfo.applicationInfo.loadIcon(this.packageManager);
                        totalList.add(appInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Labels are compared after lower-casing in the default locale, so "Banana" sorts after
        // "apple". Collections.sort is stable, so equal labels keep their query order.
        Collections.sort(tempList, new Comparator() {
            public int compareByLabel(AppInfo item, AppInfo item2) {
                return item.name.toLowerCase().compareTo(item2.name.toLowerCase());
            }

            @Override
            public int compare(Object o, Object o2) {
                return compareByLabel((AppInfo) o, (AppInfo) o2);
            }
        });
        Collections.sort(totalList, new Comparator() {
            public int compareByLabel(AppInfo item, AppInfo item2) {
                return item.name.toLowerCase().compareTo(item2.name.toLowerCase());
            }

            @Override
            public int compare(Object o, Object o2) {
                return compareByLabel((AppInfo) o, (AppInfo) o2);
            }
        });
        // setRecentItems receives the full list including hidden apps, and setAllItems receives
        // the list without them. The returned list is the same one given to setAllItems.
        LauncherSession.getInstance().setRecentItems(totalList);
        LauncherSession.getInstance().setAllItems(tempList);
        return tempList;
    }

    /**
     * Runs on the UI thread. The context passed in must be a MainActivity; one that is gone by
     * now, for example after a rotation, gets nothing.
     */
    protected void finishLoading(ArrayList<AppInfo> result) {
        super.onPostExecute(result);
        MainActivity activity = (MainActivity) this.contextRef.get();
        if (activity != null) {
            activity.onAppsLoaded(result);
            // The progress bar is hidden only when the activity is still alive.
            this.progressBarRef.get().setVisibility(View.GONE);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Called with no arguments; the raw params array is not used.
        return loadApps();
    }

    @Override
    protected void onPostExecute(Object list) {
        // The raw Object here is the ArrayList returned from doInBackground.
        finishLoading((ArrayList) list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the bar is visible for the whole
        // load.
        this.progressBarRef.get().setVisibility(View.VISIBLE);
    }

}
