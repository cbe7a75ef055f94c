/*
 * Robolectric tests drive MainActivity and its first-run wizard, InitLauncherActivity, through
 * start-up, then check the results in stored preferences, view visibility and background colours,
 * started intents, dialogs and a static ad-request counter. Each test builds the home with
 * Launcher.startHome or Robolectric.buildActivity and may change settings through LauncherPrefs.
 * It then replays lifecycle steps and calls Launcher.idle before reading views. Order matters: a
 * setting is saved first, and the return-to-home steps come after it so the home can read the new
 * value. The private helpers at the end click the start button, the wizard's NEXT button or a
 * page's views, and read labels, colours and raw stored values.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.InitLauncherActivity;
import com.torridex.wxlauncher.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 3: first run and the start-up jobs, each started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    // Job 1: home shows its views with the stored settings, and a return to home re-applies them.
    @Test
    public void startUpShowsHomeWithStoredSettingsAndReappliesThemOnReturn() {
        Launcher.install("com.example.alpha", "Alpha");
        Launcher.install("com.example.beta", "Beta");
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();

        RecyclerView desktop = main.findViewById(R.id.MyPCRecyclerView);
        assertTrue(desktop.getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());
        // These expected ints match the stored defaults checked in the first-run test: "#ff000000"
        // is opaque black, 0xff000000, and "#DD000000" is 0xdd000000.
        assertEquals(0xff000000, background(main.findViewById(R.id.bottombar)));
        assertEquals(0xdd000000, background(main.findViewById(R.id.startLayout)));
        assertEquals(View.GONE, main.findViewById(R.id.forcedBatteryLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchAppsBtn).getVisibility());

        // Settings changed while away from home are applied on return.
        LauncherPrefs.saveString(main, "taskbar_bg_color", "#ff336699");
        LauncherPrefs.saveString(main, "start_menu_bg_color", "#80112233");
        LauncherPrefs.saveBoolean(main, "taskbar_show_battery_icon", true);
        LauncherPrefs.saveBoolean(main, "enable_app_search", false);
        // The settings are saved while the activity is resumed and checked only after this full
        // leave-and-return path, so the test does not depend on which lifecycle step reads them
        // again.
        home.pause().stop().restart().start().resume();
        Launcher.idle();
        // Each saved "#aarrggbb" string must come back as the same packed int: "#ff336699" gives
        // 0xff336699, and "#80112233" gives 0x80112233 with half alpha.
        assertEquals(0xff336699, background(main.findViewById(R.id.bottombar)));
        assertEquals(0x80112233, background(main.findViewById(R.id.startLayout)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.forcedBatteryLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.searchAppsBtn).getVisibility());
    }

    // Job 2: the defaults are written on a fresh install and not again on the next start.
    @Test
    public void firstRunDefaultsAreWrittenOnceOnFreshInstall() {
        Launcher.install("com.google.android.gm", "Gmail");
        Launcher.install("com.android.chrome", "Chrome");
        // setup() runs create, start, resume and visible in one chain, so the first-run defaults
        // can be read right after it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();

        List<String> tiles = new ArrayList<>();
        // Pinned tiles are compared by their title field, which holds package names; three tiles
        // are expected even though only two packages are installed here.
        for (AppEntry tile : LauncherPrefs.getPinnedApps(main)) {
            tiles.add(tile.title);
        }
        assertEquals(List.of("com.google.android.gm", "com.android.chrome", "com.sweetsplash.smartfinder"), tiles);
        List<String> shortcuts = new ArrayList<>();
        for (ItemGroup shortcut : LauncherPrefs.getDesktopShortcuts(main)) {
            shortcuts.add(shortcut.header.title);
        }
        // The desktop shortcuts repeat the same three packages and add a fourth, in the order
        // shown.
        assertEquals(List.of("com.google.android.gm", "com.android.chrome", "com.sweetsplash.smartfinder",
                "com.sivaworks.sivaaggzz.onlybackbutton"), shortcuts);
        assertEquals("#ff000000", LauncherPrefs.getTaskbarBgColor(main));
        assertEquals("#DD000000", LauncherPrefs.getStartMenuBgColor(main));
        assertEquals("#90000000", LauncherPrefs.getActionCenterBgColor(main));
        assertEquals(35, LauncherPrefs.getDesktopAppDrawerPortraitTotal(main));
        assertEquals(4, LauncherPrefs.getAppDrawerPortraitRows(main));
        // Each fallback is the opposite of the expected value, false for slot 1 and true for slot
        // 4, so these pass only if the defaults were actually written.
        assertTrue(LauncherPrefs.getBoolean(main, "pinned_apps_1_enabled", false));
        assertFalse(LauncherPrefs.getBoolean(main, "pinned_apps_4_enabled", true));

        // The user's own choices survive the next start.
        LauncherPrefs.saveString(main, "taskbar_bg_color", "#ff336699");
        // An empty pinned list is the strongest check: if the defaults ran again on the next
        // start, the list would be refilled to three tiles and the size check below would fail.
        LauncherPrefs.savePinnedApps(main, new ArrayList<AppEntry>());
        first.pause().stop().destroy();
        MainActivity again = Launcher.startHome().get();
        assertEquals("#ff336699", LauncherPrefs.getTaskbarBgColor(again));
        assertEquals(0, LauncherPrefs.getPinnedApps(again).size());
    }

    // Job 3: each wizard page refuses NEXT without a choice, stores it, and START leads home.
    @Test
    public void wizardStoresEachChoiceAndStartLeadsHome() {
        // Robolectric records the activities a test starts but does not launch them, so the wizard
        // intent is taken from the home's shadow and used to build the wizard itself.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Intent wizardIntent = shadowOf(main).getNextStartedActivity();
        InitLauncherActivity wizard = Robolectric.buildActivity(InitLauncherActivity.class, wizardIntent).setup().get();
        ViewPager pager = wizard.findViewById(R.id.initVP);

        // Page 0 needs no choice, so this first NEXT moves the pager straight to page 1.
        next(wizard);
        // On pages 1 to 3, NEXT without a choice must keep the current page and add exactly one
        // toast. Page 1 is then answered with layout1, and pages 2 and 3 with layout2; a second
        // NEXT then moves to page + 1. For example, page 2 stays at 2 on the first NEXT and
        // reaches 3 after layout2 is tapped.
        for (int page = 1; page <= 3; page++) {
            int toasts = ShadowToast.shownToastCount();
            next(wizard);
            assertEquals("page " + page + " needs a choice", page, pager.getCurrentItem());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            tap(wizard, page, page == 1 ? R.id.layout1 : R.id.layout2);
            next(wizard);
            assertEquals(page + 1, pager.getCurrentItem());
        }
        // These four values are the combined result of the choices layout1, layout2 and layout2;
        // each fallback is the opposite of the expected value, so each key must have been written.
        assertTrue(LauncherPrefs.getBoolean(wizard, "hide_statusbar", false));
        assertTrue(LauncherPrefs.getBoolean(wizard, "hide_navigationBar", false));
        assertFalse(LauncherPrefs.getBoolean(wizard, "start_menu_app_drawer_default_style", true));
        assertFalse(LauncherPrefs.getBoolean(wizard, "start_menu_fullscreen_width", true));

        // Live photos tile: NEXT waits for the storage permission, which the page's button requests.
        next(wizard);
        assertEquals(4, pager.getCurrentItem());
        tap(wizard, 4, R.id.askStoragePermission);
        // Robolectric records permission requests instead of showing a system dialog, so the grant
        // is set on the application's shadow. The result callback is then called by hand with the
        // request's own code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(Launcher.app()).grantPermissions(request.requestedPermissions);
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ((TextView) page(wizard, 4).findViewById(R.id.askStoragePermission)).getText().toString());
        next(wizard);
        assertEquals(5, pager.getCurrentItem());

        // Page 5's switches store their values as soon as they are tapped; the checks run before
        // START. Going by the fallbacks, the clock seconds and battery icon turn on, and app
        // search turns off.
        tap(wizard, 5, R.id.EnableSecondsSwitch);
        tap(wizard, 5, R.id.forceShowBatteryIconSwitch);
        tap(wizard, 5, R.id.enableAppSearchingSwitch);
        assertTrue(LauncherPrefs.getBoolean(wizard, "taskbar_show_clock_seconds", false));
        assertTrue(LauncherPrefs.getBoolean(wizard, "taskbar_show_battery_icon", false));
        assertFalse(LauncherPrefs.getBoolean(wizard, "enable_app_search", true));

        next(wizard); // START
        // This advances the main looper's clock by 1600 ms so that the wizard's delayed work runs
        // before finishing and the isDemoShown flag are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(wizard.isFinishing());
        assertTrue(LauncherPrefs.getBoolean(wizard, "isDemoShown", false));
        // finishSetup also starts MainActivity, which singleTask hands to this running home.
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // The wizard's shadow is cleared here; the wizard result is then handed back to the home
        // with RESULT_CANCELED and the same intent the home started.
        shadowOf(wizard).clearNextStartedActivities();
        shadowOf(main).receiveResult(wizardIntent, Activity.RESULT_CANCELED, null);
        // On resume the home applies page 5's switches: the battery layout shows and the search
        // button hides.
        home.resume();
        Launcher.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.forcedBatteryLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.searchAppsBtn).getVisibility());

        // The next start goes straight home.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the wizard finished, a new home starts no activity and its desktop adapter already
        // holds items.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(((RecyclerView) again.findViewById(R.id.MyPCRecyclerView)).getAdapter().getItemCount() > 0);
    }

    // Job 4: the admin notice until accepted once per version; OK leads to What's new.
    @Test
    public void adminNoticeShowsUntilAcceptedThenWhatsNew() throws Exception {
        // The notice must stay until it is accepted. Cancel closes it, finishes the home and
        // leaves the per-version flag false. The next start shows it again; OK sets the flag and
        // opens a second, different dialog. A third start adds no dialog at all.
        ActivityController<MainActivity> first = Launcher.startHome();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.Cancel).performClick();
        Launcher.idle();
        assertFalse(notice.isShowing());
        assertTrue(first.get().isFinishing());
        // The flag lives in the default shared preferences under "devi_" followed by the app's
        // versionCode, for example "devi_7" for versionCode 7, so a new version shows the notice
        // again.
        String key = "devi_" + Launcher.app().getPackageManager().getPackageInfo(Launcher.app().getPackageName(), 0).versionCode;
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Launcher.app()).getBoolean(key, false));
        first.pause().stop().destroy();

        Launcher.startHome();
        notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.ok).performClick();
        Launcher.idle();
        assertFalse(notice.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Launcher.app()).getBoolean(key, false));
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertNotSame(notice, whatsNew);
        assertTrue(whatsNew.isShowing());
        whatsNew.findViewById(R.id.ok).performClick();
        assertFalse(whatsNew.isShowing());

        // The third start is checked by counting all dialogs shown so far; an unchanged count
        // means neither the notice nor What's new appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Launcher.startHome();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // Job 5: the billing callbacks store the entitlements on every return to home.
    @Test
    public void entitlementRefreshStoresBillingResult() {
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        // stored reads the raw preference map, which returns null for a missing key, so
        // Boolean.FALSE proves the home wrote both entitlements on start rather than a getter
        // supplying a fallback.
        assertEquals(Boolean.FALSE, stored(main, "hasPremium"));
        assertEquals(Boolean.FALSE, stored(main, "hasRecentWidget"));

        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "recent_apps_widget");
        // A plain pause and resume is enough for the home to query billing again and store the two
        // purchases recorded above.
        home.pause().resume();
        Launcher.idle();
        assertTrue(LauncherPrefs.hasPremium(main));
        assertTrue(LauncherPrefs.isRecentWidgetEnabled(main));

        // A billing error (code 3 here) clears both entitlements; hasRecentWidget is read with
        // fallback true, so it must have been written false.
        main.onBillingError(3, null);
        assertFalse(LauncherPrefs.hasPremium(main));
        assertFalse(LauncherPrefs.getBoolean(main, "hasRecentWidget", true));
    }

    // Job 6: free users count start-menu openings and get an ad request at the threshold.
    @Test
    public void freeUserCountersAdvanceAndRequestAnAdAtThreshold() {
        MainActivity main = Launcher.startHome().get();
        // One start of the home leaves home_launch_count at 1; the -1 fallback would show that the
        // count was never written.
        assertEquals(1, LauncherPrefs.getInt(main, "home_launch_count", -1));
        int requests = InterstitialAd.requestCount;
        // Each toggleStartMenuTwice call is one opening, so eight calls raise
        // opened_start_menu_count from 1 through 8 with no ad request.
        for (int open = 1; open <= 8; open++) {
            toggleStartMenuTwice(main);
        }
        assertEquals(8, LauncherPrefs.getInt(main, "opened_start_menu_count", -1));
        assertEquals(requests, InterstitialAd.requestCount);
        toggleStartMenuTwice(main); // the ninth opening reads count 8
        assertEquals(9, LauncherPrefs.getInt(main, "opened_start_menu_count", -1));
        // The ninth opening makes exactly one request, and its ad unit id is the
        // inter_open_start_menu string resource.
        assertEquals(requests + 1, InterstitialAd.requestCount);
        assertEquals(main.getString(R.string.inter_open_start_menu), InterstitialAd.lastAdUnitId);
    }

    @Test
    public void premiumUserSkipsCountersAndAds() {
        // The purchase is recorded before the first start, so the home already treats the user as
        // premium; after nine openings the count is still absent or zero, and no ad is requested.
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        MainActivity main = Launcher.startHome().get();
        assertTrue(LauncherPrefs.hasPremium(main));
        int requests = InterstitialAd.requestCount;
        for (int open = 1; open <= 9; open++) {
            toggleStartMenuTwice(main);
        }
        assertEquals(0, LauncherPrefs.getInt(main, "opened_start_menu_count", 0));
        assertEquals(requests, InterstitialAd.requestCount);
    }

    // Job 7: launchable apps, without the launcher and hidden apps, sorted by label.
    @Test
    public void installedAppsAreListedSortedWithoutHiddenOnesAndKeptForPickers() {
        // The labels are mixed case on purpose: plain String order would put "alpha" after "Zeta",
        // so the expected "alpha", "Beta", "Zeta" shows that the sort ignores case.
        Launcher.install("com.example.zeta", "Zeta");
        Launcher.install("com.example.alpha", "alpha");
        Launcher.install("com.example.secret", "Secret");
        Launcher.install("com.example.beta", "Beta");
        LauncherPrefs.addHiddenApp(Launcher.app(), "com.example.secret");
        MainActivity main = Launcher.startHome().get();

        // Only getAllItems drops the hidden Secret; getRecentItems and getInstalledApps keep it,
        // so pickers can still offer it.
        assertEquals(List.of("alpha", "Beta", "Zeta"), labels(LauncherSession.getInstance().getAllItems()));
        assertEquals(List.of("alpha", "Beta", "Secret", "Zeta"), labels(LauncherSession.getInstance().getRecentItems()));
        assertEquals(List.of("alpha", "Beta", "Secret", "Zeta"),
                labels(LauncherHelper.getInstalledApps(main.getPackageManager(), main)));

        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        RecyclerView list = main.findViewById(R.id.appsRecyclerView);
        // The start menu list has three rows, matching getAllItems without Secret.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // findViewHolderForAdapterPosition returns null for a position that is not laid out,
            // so this relies on all three rows being bound after the idle.
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.appName)).getText().toString());
        }
        assertEquals(List.of("alpha", "Beta", "Zeta"), shown);
    }

    /**
     * Opens and then closes the start menu, idling after each click, so one call counts as exactly
     * one opening and the menu ends up closed.
     */
    private static void toggleStartMenuTwice(MainActivity main) {
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
    }

    private static List<String> labels(List<AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            labels.add(app.name);
        }
        return labels;
    }

    /**
     * Reads the "PREF" file in private mode (0) and returns the raw entry, or null when the key
     * was never written.
     */
    private static Object stored(MainActivity main, String key) {
        return main.getSharedPreferences("PREF", 0).getAll().get(key);
    }

    /**
     * Throws ClassCastException if the view's background is not a ColorDrawable, so it only suits
     * views whose background was set as a plain colour.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
     * item id defaults to the position. Only pages the pager has created are found; for any other
     * page, getView is called on null.
     */
    private static View page(InitLauncherActivity wizard, int position) {
        return wizard.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.initVP + ":" + position).getView();
    }

    private static void tap(InitLauncherActivity wizard, int position, int id) {
        page(wizard, position).findViewById(id).performClick();
        Launcher.idle();
    }

    /**
     * btn2 is the wizard's shared NEXT button; each click is followed by an idle so the page
     * change and any toast are in place before the next check.
     */
    private static void next(InitLauncherActivity wizard) {
        wizard.findViewById(R.id.btn2).performClick();
        Launcher.idle();
    }
}
