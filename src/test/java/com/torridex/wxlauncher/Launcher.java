package com.torridex.wxlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Test support: the launcher as a returning user finds it, and apps on the test phone. */
final class Launcher {

    private Launcher() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts home after the first-run wizard was finished, and waits for the installed apps to
     * load. The process-wide app lists of an earlier test are dropped first, as a new process would.
     */
    static ActivityController<MainActivity> startHome() {
        LauncherSession.getInstance().setAllItems(null);
        LauncherSession.getInstance().setRecentItems(null);
        LauncherPrefs.saveBoolean(app(), "isDemoShown", true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForApps();
        return home;
    }

    /** Lets the main looper run what is due in the next half second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the background app loader has handed its list over. */
    static void waitForApps() {
        long deadline = System.currentTimeMillis() + 10_000;
        while (LauncherSession.getInstance().getAllItems() == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.yield();
        }
        idle();
    }

    /** Installs a launchable app with one MAIN/LAUNCHER activity. */
    static void install(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = applicationInfo;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }
}
