/*
 * Drives the settings hub and settings tabs 0-2 through the UI, starting from a home screen built
 * by Launcher.startHome, with a premium purchase recorded first when a test needs one. Each test
 * taps rows, reads the dialog Robolectric showed last, checks the value LauncherPrefs stored, then
 * pauses and resumes home with goHome and checks that home applies it. openTab keeps the page
 * controller in the page field, which pageView and the page pause and resume calls read, so
 * openTab must come first in any test that uses them. Colour rows go through pickColour, which
 * also builds the expected #AARRGGBB string.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.shawnlin.numberpicker.NumberPicker;
import com.torridex.wxlauncher.fragments.PinnedAppsFragment;
import com.torridex.wxlauncher.fragments.StartMenuPrefFragment;
import com.torridex.wxlauncher.fragments.XCenterPrefFragment;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.service.NotificationService;
import com.torridex.wxlauncher.ui.BuyProVersionActivity;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.SetPreferenceActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings jobs, part 1: the hub and tabs 0-2, opened from the home screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The labels installThreeApps adds, in alphabetical order; pickers and the start menu are
     * expected to list them in this order even though they are installed Zeta first.
     */
    private static final List<String> ALL = Arrays.asList("Alpha", "Mid", "Zeta");

    /** The settings page last opened by openTab. */
    private ActivityController<SetPreferenceActivity> page;

    /**
     * The purchase is recorded before home starts, so anything that reads premium state at startup
     * already sees it.
     */
    private static ActivityController<MainActivity> startHome(boolean premium) {
        if (premium) {
            BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        }
        ActivityController<MainActivity> home = Launcher.startHome();
        Launcher.idle();
        // Confirms LauncherPrefs reports exactly the requested state, so a premium case cannot
        // silently run as free or the reverse.
        assertEquals(premium, LauncherPrefs.hasPremium(Launcher.app()));
        return home;
    }

    /**
     * Installed out of alphabetical order, so a list that reads Alpha, Mid, Zeta shows sorting by
     * label rather than by install order.
     */
    private static void installThreeApps() {
        Launcher.install("com.example.zeta", "Zeta");
        Launcher.install("com.example.alpha", "Alpha");
        Launcher.install("com.example.mid", "Mid");
    }

    /** The next activity started by {@code from}, which must be of class {@code cls}. */
    private static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once; null means the tap started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Long-presses Start, which opens the settings hub. */
    private static SettingsActivity openHub(MainActivity main) {
        // Drains every intent already queued on home, such as those from startup or an earlier
        // openHub, so next() sees the one the long press starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.startBtn).performLongClick();
        // Robolectric does not launch started activities itself, so the hub is built from the
        // captured intent, which keeps any extras home put on it.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup().get();
        Launcher.idle();
        return hub;
    }

    /** Taps a hub row and opens the settings page it starts. */
    private SetPreferenceActivity openTab(SettingsActivity hub, int rowId) {
        hub.findViewById(rowId).performClick();
        // The controller is kept so callers can pause and resume the page and pageView can search
        // its fragments; each call replaces the previous page.
        page = Robolectric.buildActivity(SetPreferenceActivity.class, next(hub, SetPreferenceActivity.class)).setup();
        Launcher.idle();
        return page.get();
    }

    /** The view of the open page's fragment {@code cls}. */
    private View pageView(Class<? extends Fragment> cls) {
        // Only fragments currently attached to the page's manager are searched; a tab the pager
        // has not created ends in the AssertionError below.
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void tap(View v) {
        // Every tap is followed by half a second of looper time, so posted work and dialog updates
        // land before the caller asserts.
        v.performClick();
        Launcher.idle();
    }

    private static void tapRow(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be among the rows currently on screen.
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps a box unless it is already ticked. */
    private static void tick(CheckBox box) {
        // Skipping an already ticked box matters because a dialog may open with it ticked, and a
        // blind tap would untick it.
        if (!box.isChecked()) tap(box);
        assertTrue(box.isChecked());
    }

    /** The pager and the tab strip both show tab {@code tab}. */
    private static void assertTab(int tab, SetPreferenceActivity settings) {
        // Both are checked so the pager and the tab strip falling out of step is caught.
        assertEquals(tab, ((ViewPager) settings.findViewById(R.id.container)).getCurrentItem());
        assertEquals(tab, ((TabLayout) settings.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    private static void goHome(ActivityController<MainActivity> home) {
        // Pausing and resuming home stands in for the user returning to it; the checks after
        // goHome expect settings changes to show once this resume has run.
        home.pause().resume();
        Launcher.idle();
    }

    /** Picks swatch {@code index} at {@code percent} opacity in a colour dialog; returns the expected #AARRGGBB. */
    private static String pickColour(Activity page, View row, int index, int percent) {
        tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView colors = dialog.findViewById(R.id.colorRV);
        // Sixteen swatches, indexed the same way as LauncherHelper.getTileColors, which turns the
        // chosen index into the expected colour below.
        assertEquals(16, colors.getAdapter().getItemCount());
        // Each swatch is checked for a ColorDrawable before any tap, so a swatch that only gets
        // its colour after a click fails here.
        for (int i = 0; i < 16; i++) { // every swatch shows its colour from the start
            View swatch = colors.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.titleIcon);
            assertTrue("swatch " + i, swatch.getBackground() instanceof ColorDrawable);
        }
        tapRow(colors, index);
        ((SeekBar) dialog.findViewById(R.id.transparencySeekbar)).setProgress(percent);
        // Done must close the dialog; the caller then reads what was stored.
        tap(dialog.findViewById(R.id.doneChanges));
        assertFalse(dialog.isShowing());
        // Masking with 0xFFFFFF drops the resource colour's own alpha, so only the seekbar percent
        // decides the alpha byte.
        int rgb = page.getResources().getColor(LauncherHelper.getTileColors().get(index)) & 0xFFFFFF;
        // Alpha is percent of 255, rounded: 50 gives 127.5, rounded to 128, so the string starts
        // "#80"; 60 gives 153 ("#99") and 40 gives 102 ("#66"). %06X pads the RGB to six hex
        // digits.
        return String.format("#%02X%06X", Math.round(percent * 255 / 100.0), rgb);
    }

    private static int previewColour(View preview) {
        // Settings previews draw a GradientDrawable, so their colour is read from its default
        // colour state; a different drawable type fails with ClassCastException.
        return ((GradientDrawable) preview.getBackground()).getColor().getDefaultColor();
    }

    private static int background(View v) {
        // Home views are expected to carry a plain ColorDrawable background.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The labels of a list of apps, as shown. */
    private static List<String> names(RecyclerView apps) {
        List<String> names = new ArrayList<>();
        // Reads labels by adapter position, so every row must be laid out; short three-app lists
        // fit on screen.
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            names.add(((TextView) apps.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    // Job 1: the hub.
    @Test
    public void hubRowsOpenTheirTabsPurchaseAndStore() {
        MainActivity main = startHome(false).get();
        SettingsActivity hub = openHub(main);
        // On a fresh device this launcher is not yet the preferred home, so the default-launcher
        // row is shown.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.defaultLauncherView).getVisibility());

        // The order matters: the row at index i must open the settings page on tab i, from 0 to 7.
        int[] rows = {R.id.aclayout, R.id.pinnedlayout, R.id.startmenulayout, R.id.desktoplayout,
                R.id.animationlayout, R.id.taskbarlayout, R.id.othersettings, R.id.moresettings};
        for (int tab = 0; tab < rows.length; tab++) {
            assertTab(tab, openTab(hub, rows[tab]));
        }
        // A tab tapped on the strip moves the pager.
        SetPreferenceActivity settings = openTab(hub, R.id.aclayout);
        ((TabLayout) settings.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idles so the strip's tab selection reaches the pager before assertTab checks both.
        Launcher.idle();
        assertTab(2, settings);

        tap(hub.findViewById(R.id.removeads));
        // The purchase screen is built from the removeads intent to check that it starts.
        Robolectric.buildActivity(BuyProVersionActivity.class, next(hub, BuyProVersionActivity.class)).setup();
        tap(hub.findViewById(R.id.rateUsLayout));
        Intent rate = shadowOf(hub).getNextStartedActivity();
        // The rate row opens a VIEW intent on the store's market URI for this package, checked in
        // full below.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + hub.getPackageName(), rate.getDataString());

        // Once this launcher is the chosen home, the row is hidden.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        // HOME plus DEFAULT is the filter the system uses to pick a home app; recording
        // MainActivity as preferred for it makes this launcher the chosen home.
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        main.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(main, MainActivity.class));
        // A new hub is opened so its row visibility is worked out against the preferred-activity
        // record just added.
        assertEquals(View.GONE, openHub(main).findViewById(R.id.defaultLauncherView).getVisibility());
    }

    // Job 2: make it the default home.
    @Test
    public void defaultHomeDialogOpensHomeSettingsOrChooser() {
        SettingsActivity hub = openHub(startHome(false).get());
        // Both options are tapped on the same dialog instance: option1 must start the system
        // home-settings screen, option2 a MAIN intent with the HOME category so the system lets
        // the user choose.
        tap(hub.findViewById(R.id.setAsDefaultLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        tap(dialog.findViewById(R.id.option1));
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
        tap(dialog.findViewById(R.id.option2));
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
    }

    // Premium rows of tabs 0-2 (jobs 3-6) send free users to the purchase screen.
    @Test
    public void freeUsersArePointedToPurchaseFromPremiumRows() {
        // Opened at tab 1, the pager holds tabs 0-2.
        openTab(openHub(startHome(false).get()), R.id.pinnedlayout);
        // All three fragments must be attached at once, since rows from each are tapped in one
        // loop.
        View xcenter = pageView(XCenterPrefFragment.class);
        View pinned = pageView(PinnedAppsFragment.class);
        View startMenu = pageView(StartMenuPrefFragment.class);
        // Every row here is a premium row; for a free user each tap must start the purchase
        // screen.
        for (View row : new View[]{xcenter.findViewById(R.id.integrateNotificationLayout),
                xcenter.findViewById(R.id.acbackgroundColorlayout), xcenter.findViewById(R.id.acTilesColorlayout),
                pinned.findViewById(R.id.piRecentAppslayout), startMenu.findViewById(R.id.smlayoutBColor),
                startMenu.findViewById(R.id.smlayoutDrawerAppGrid), startMenu.findViewById(R.id.smlayoutEnableHideApps)}) {
            tap(row);
            // next() consumes the intent, so each row is checked against the one it started rather
            // than a leftover.
            next(page.get(), BuyProVersionActivity.class);
        }
    }

    // Job 3: tab 0, action center (premium).
    @Test
    public void actionCenterAccessColoursAndTilesAreStoredAndApplied() {
        ActivityController<MainActivity> home = startHome(true);
        SetPreferenceActivity settings = openTab(openHub(home.get()), R.id.aclayout);
        View root = pageView(XCenterPrefFragment.class);

        // Notification access: not granted, the row opens the system listener settings.
        TextView status = root.findViewById(R.id.notifiactionPermission);
        // Robolectric's secure settings list no notification listener at start, so the row begins
        // as not granted.
        assertEquals("Permission not granted. Tap to grant now.", status.getText().toString());
        tap(root.findViewById(R.id.integrateNotificationLayout));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        // Granted there: back on the page it says so, and the row asks before opening the settings.
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners",
                settings.getPackageName() + "/" + NotificationService.class.getName());
        // Pausing and resuming the page makes it re-read enabled_notification_listeners; status is
        // the same TextView, so its text change is seen.
        page.pause().resume();
        assertEquals("Permission granted successfully.", status.getText().toString());
        // Once granted, the row asks for confirmation first, and only OK in that dialog starts the
        // listener settings.
        tap(root.findViewById(R.id.integrateNotificationLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // Swatch 2 at 50 percent, so the stored string starts "#80".
        String panel = pickColour(settings, root.findViewById(R.id.acbackgroundColorlayout), 2, 50);
        assertEquals(panel, LauncherPrefs.getString(settings, "action_xcenter_bg_color", null));
        // Color.parseColor turns the stored "#AARRGGBB" into the ARGB int the preview holds, alpha
        // included.
        assertEquals(Color.parseColor(panel), previewColour(root.findViewById(R.id.xcenterBackgroundColorIV)));
        String tile = pickColour(settings, root.findViewById(R.id.acTilesColorlayout), 5, 60);
        assertEquals(tile, LauncherPrefs.getString(settings, "action_xcenter_tiles_bg_color", null));
        assertEquals(Color.parseColor(tile), previewColour(root.findViewById(R.id.tilesBackgroundColorIV)));

        // Untick Wifi (the second tile).
        tap(root.findViewById(R.id.acEnableTileslayout));
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.toggleActionXCenterTilesRV), 1);
        // The key defaults to true when unset, so false proves the untick was saved rather than
        // just shown.
        assertFalse(LauncherPrefs.getBoolean(settings, "Wifi_tile", true));

        goHome(home);
        MainActivity main = home.get();
        // The action center panel on home takes the stored background colour.
        assertEquals(Color.parseColor(panel), background(main.findViewById(R.id.nav_view)));
        RecyclerView quickTiles = main.findViewById(R.id.ActionXCenterTilesRV);
        // The home quick-tile list counts 11 with Wifi unticked, so the untick reaches home as
        // well as preferences.
        assertEquals(11, quickTiles.getAdapter().getItemCount());
        assertEquals(Color.parseColor(tile), background(quickTiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootView)));
    }

    // Job 4: tab 1, pinned apps.
    @Test
    public void pinnedAppsChosenShowOnTaskbarAndDisabledSlotJumpsToTaskbarTab() {
        // Apps are installed before home starts, so the background loader already includes them.
        installThreeApps();
        ActivityController<MainActivity> home = startHome(false);
        SetPreferenceActivity settings = openTab(openHub(home.get()), R.id.pinnedlayout);
        View root = pageView(PinnedAppsFragment.class);

        // Slots 1-3 are enabled: each takes an app from the picker.
        int[] slots = {R.id.pilayoutShorcut1, R.id.pilayoutShorcut2, R.id.pilayoutShorcut3};
        String[] chosen = {"com.example.zeta", "com.example.alpha", "com.example.mid"};
        // Picker rows are alphabetical (Alpha 0, Mid 1, Zeta 2), so rows 2, 0, 1 pick Zeta, Alpha
        // and Mid to match chosen.
        int[] rows = {2, 0, 1};
        for (int slot = 0; slot < 3; slot++) {
            tap(root.findViewById(slots[slot]));
            Dialog picker = ShadowDialog.getLatestDialog();
            RecyclerView apps = picker.findViewById(R.id.appsRV);
            // Every picker lists all three apps sorted, including apps already pinned to an
            // earlier slot.
            assertEquals(ALL, names(apps));
            tapRow(apps, rows[slot]);
            assertFalse(picker.isShowing());
            // Slot keys are 1-based: loop slot 0 is stored under pinned_apps_1.
            assertEquals(chosen[slot], LauncherPrefs.getString(settings, "pinned_apps_" + (slot + 1), null));
        }

        // Slot 4 is off by default: a toast, and the pager moves to the taskbar tab.
        tap(root.findViewById(R.id.pilayoutShorcut4));
        assertEquals("Please enable the Pinned shortcut.", ShadowToast.getTextOfLatestToast());
        // Tab 5 is the taskbar tab, where the slot switches live.
        assertTab(5, settings);

        // Back home, each taskbar slot launches its app.
        goHome(home);
        MainActivity main = home.get();
        int[] icons = {R.id.pinnedIntent1, R.id.pinnedIntent2, R.id.pinnedIntent3};
        for (int slot = 0; slot < 3; slot++) {
            // Drains earlier intents so the one read below belongs to this slot's tap.
            while (shadowOf(main).getNextStartedActivity() != null) { }
            tap(main.findViewById(icons[slot]));
            // Only the package is compared, since each installed app has a single launcher
            // activity.
            assertEquals(chosen[slot], shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    // Job 4: the recent-apps switch (premium).
    @Test
    public void recentAppsSwitchIsStoredAndShowsTaskbarButton() {
        ActivityController<MainActivity> home = startHome(true);
        SetPreferenceActivity settings = openTab(openHub(home.get()), R.id.pinnedlayout);
        View root = pageView(PinnedAppsFragment.class);
        SwitchCompat sw = root.findViewById(R.id.recentAppsSwitch);
        // The current value is read instead of assumed, so the check holds whatever default first
        // run stored.
        boolean before = LauncherPrefs.getBoolean(settings, "recent_apps_widget", false);
        assertEquals(before, sw.isChecked());
        tap(root.findViewById(R.id.piRecentAppslayout));
        // The fallback is the old value, so an unsaved key would return before and fail.
        assertEquals(!before, LauncherPrefs.getBoolean(settings, "recent_apps_widget", before));
        assertEquals(!before, sw.isChecked());
        goHome(home);
        // The taskbar's recent-apps button follows the switch: shown when it was turned on, hidden
        // when turned off.
        assertEquals(before ? View.GONE : View.VISIBLE, home.get().findViewById(R.id.recentApps).getVisibility());
    }

    // Job 5: tab 2, start menu (free rows).
    @Test
    public void startMenuStyleSearchPhotosAndSizeAreStoredAndApplied() {
        // An app is installed under this package name so the start menu has a Photos tile that
        // switching off the live Photos tile can remove.
        Launcher.install("com.google.android.apps.photos", "Photos");
        ActivityController<MainActivity> home = startHome(false);
        MainActivity main = home.get();
        // Counted before any change, so the check after goHome expects exactly one tile fewer.
        int tilesBefore = ((RecyclerView) main.findViewById(R.id.shorcutappsRecyclerView)).getAdapter().getItemCount();
        SetPreferenceActivity settings = openTab(openHub(main), R.id.startmenulayout);
        View root = pageView(StartMenuPrefFragment.class);

        tap(root.findViewById(R.id.smlayoutAppDrawerStyle));
        Dialog style = ShadowDialog.getLatestDialog();
        tick(style.findViewById(R.id.traditionalStyleLauncherCB));
        tap(style.findViewById(R.id.doneBtn));
        // The fallback is true, so only a saved false passes; ticking the traditional style turns
        // the default style off.
        assertFalse(LauncherPrefs.getBoolean(settings, "start_menu_app_drawer_default_style", true));

        tap(root.findViewById(R.id.smlayoutEnableAppSearching));
        // Search and live Photos rows toggle on tap; both start on, so one tap turns each off in
        // preferences and on its switch.
        assertFalse(LauncherPrefs.getBoolean(settings, "enable_app_search", true));
        assertFalse(((SwitchCompat) root.findViewById(R.id.enableAppSearchingSwitch)).isChecked());
        tap(root.findViewById(R.id.smlayoutEnableLivePhotostile));
        assertFalse(LauncherPrefs.getBoolean(settings, "enable_live_photos_tile", true));
        assertFalse(((SwitchCompat) root.findViewById(R.id.enableLiveTilesPhotosSwitch)).isChecked());

        tap(root.findViewById(R.id.smlayoutStartMenulayout));
        Dialog size = ShadowDialog.getLatestDialog();
        tick(size.findViewById(R.id.compactHeight));
        tick(size.findViewById(R.id.compactWidth));
        tap(size.findViewById(R.id.doneBtn));
        // Compact height and width store false for both fullscreen flags.
        assertFalse(LauncherPrefs.getBoolean(settings, "start_menu_fullscreen_height", true));
        assertFalse(LauncherPrefs.getBoolean(settings, "start_menu_fullscreen_width", true));

        // Back home: no search button, no Photos tile; the menu opens as a grid in a window.
        goHome(home);
        assertEquals(View.GONE, main.findViewById(R.id.searchAppsBtn).getVisibility());
        assertEquals(tilesBefore - 1, ((RecyclerView) main.findViewById(R.id.shorcutappsRecyclerView)).getAdapter().getItemCount());
        tap(main.findViewById(R.id.startBtn));
        // The traditional style shows the apps as a grid.
        assertTrue(((RecyclerView) main.findViewById(R.id.appsRecyclerView)).getLayoutManager() instanceof GridLayoutManager);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) main.findViewById(R.id.startLayout).getLayoutParams();
        // Positive top and right margins show the menu is drawn as a window rather than filling
        // the screen.
        assertTrue(lp.topMargin > 0);
        assertTrue(lp.rightMargin > 0);
    }

    // Job 5: start-menu colour and drawer grid (premium).
    @Test
    public void startMenuColourAndGridRowsAreStoredAndApplied() {
        ActivityController<MainActivity> home = startHome(true);
        MainActivity main = home.get();
        SetPreferenceActivity settings = openTab(openHub(main), R.id.startmenulayout);
        View root = pageView(StartMenuPrefFragment.class);

        // Swatch 3 at 40 percent: 40 * 255 / 100 = 102, so the string starts "#66".
        String colour = pickColour(settings, root.findViewById(R.id.smlayoutBColor), 3, 40);
        assertEquals(colour, LauncherPrefs.getString(settings, "start_menu_bg_color", null));
        assertEquals(Color.parseColor(colour), previewColour(root.findViewById(R.id.startMenuBColorIV)));

        tap(root.findViewById(R.id.smlayoutDrawerAppGrid));
        Dialog grid = ShadowDialog.getLatestDialog();
        NumberPicker rows = grid.findViewById(R.id.portraitRows);
        RecyclerView preview = grid.findViewById(R.id.gridSimulatedRV);
        assertEquals(4, rows.getValue());
        // The preview holds six items per row step: 4 gives 24, and 3 gives 18 below.
        assertEquals(24, preview.getAdapter().getItemCount());
        // Drag the wheel down one step, as a finger does.
        for (int px = 0; px < 1000 && rows.getValue() == 4; px++) {
            // Nudges the picker wheel one pixel at a time until its value leaves 4; the loop stops
            // after 1000 pixels even if it never changes.
            rows.scrollBy(0, 1);
        }
        // Idling lets the picker's change handling rebuild the preview before it is read.
        Launcher.idle();
        assertEquals(18, preview.getAdapter().getItemCount());
        // The preview's span count follows the picker value.
        assertEquals(3, ((GridLayoutManager) preview.getLayoutManager()).getSpanCount());
        int cell = preview.findViewHolderForAdapterPosition(0).itemView.getHeight();
        // A positive cell height and six cells fitting within the preview's height show the cells
        // were sized to the preview rather than overflowing it.
        assertTrue(cell > 0 && cell * 6 <= preview.getHeight());
        tap(grid.findViewById(R.id.doneBtn));
        // Only Done saves the new value.
        assertEquals(3, LauncherPrefs.getAppDrawerPortraitRows(settings));

        // Back home: the start menu takes the colour, and its grid view the rows.
        goHome(home);
        assertEquals(Color.parseColor(colour), background(main.findViewById(R.id.startLayout)));
        tap(main.findViewById(R.id.startBtn));
        // Switching the open start menu to its grid view makes it use the stored value as span
        // count.
        tap(main.findViewById(R.id.toggleAppsView));
        Launcher.idle();
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.appsRecyclerView)).getLayoutManager()).getSpanCount());
    }

    // Job 6: hidden apps manager (premium, from tab 2).
    @Test
    public void hiddenAppsManagerHidesAndUnhidesInStartMenu() {
        installThreeApps();
        ActivityController<MainActivity> home = startHome(true);
        MainActivity main = home.get();
        SetPreferenceActivity settings = openTab(openHub(main), R.id.startmenulayout);
        tap(pageView(StartMenuPrefFragment.class).findViewById(R.id.smlayoutEnableHideApps));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.appsRV);
        TextView count = dialog.findViewById(R.id.hiddenAppsCount);
        assertEquals(ALL, names(list));
        // The counter reads "N hidden apps", N being the number of hidden apps, updated as rows
        // are switched.
        assertEquals("0 hidden apps", count.getText().toString());

        // In this dialog each row's appName view is a SwitchCompat; position 1 is Mid in
        // alphabetical order.
        SwitchCompat mid = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.appName);
        tap(mid);
        assertTrue(mid.isChecked());
        // The hidden state is saved at once, while the dialog is still open.
        assertTrue(LauncherPrefs.isAppHidden(settings, "com.example.mid"));
        assertEquals("1 hidden apps", count.getText().toString());
        // Home's start menu is opened while the dialog is still up, then closed again, so the next
        // open builds the list afresh.
        tap(main.findViewById(R.id.startBtn));
        assertEquals(Arrays.asList("Alpha", "Zeta"), names(main.findViewById(R.id.appsRecyclerView)));
        tap(main.findViewById(R.id.startBtn));

        // Switching Mid back on restores the full sorted list.
        tap(mid);
        assertFalse(mid.isChecked());
        assertEquals("0 hidden apps", count.getText().toString());
        tap(main.findViewById(R.id.startBtn));
        assertEquals(ALL, names(main.findViewById(R.id.appsRecyclerView)));
    }
}
