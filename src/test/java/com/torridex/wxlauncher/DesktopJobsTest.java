/*
 * Robolectric tests that drive the launcher's home screen the way a user would, with long-presses,
 * taps on dialog options, touches and settings pages, and then check the desktop grid, stored
 * preferences, started intents and toasts. The helpers chain: home() installs three packages and
 * starts the home activity, cell() and desktop() find views, and longPress() and tap() each return
 * the newest dialog so that menu paths read as nested calls. restart() replaces the activity with
 * a fresh one, so any state asserted afterwards must have come from storage. Settings are saved
 * first and then picked up through a restart or a pause and resume. Gallery.path is static state
 * shared with the content provider and must be set before the picked image is delivered.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.shawnlin.numberpicker.NumberPicker;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.SetPreferenceActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Desktop jobs, run from the home screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DesktopJobsTest {

    /** The test phone's system wallpaper. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper extends ShadowWallpaperManager {
        /**
         * A single shared instance, because job1 uses assertSame, which passes only if the
         * background is this exact object and not an equal drawable.
         */
        static final Drawable WALLPAPER = new ColorDrawable(0xff204080);
        @Implementation protected Drawable getDrawable() { return WALLPAPER; }
    }

    /** A gallery that answers a content Uri with a MediaStore DATA path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; the test can only
         * reach it through this field, set before the result that triggers the query.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection, selection and order, and answers every query with a
         * one-column cursor holding a single row, so whatever the activity looks up resolves to
         * path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update do nothing; only query is exercised by the wallpaper flow.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Home on a phone with Gmail, Chrome and Play Store: the first run puts them and the two promos on the desktop. */
    private static ActivityController<MainActivity> home() {
        // The order of these installs is the order the tests expect for the first three desktop
        // cells: Gmail, Chrome, Play Store.
        Launcher.install("com.google.android.gm", "Gmail");
        Launcher.install("com.android.chrome", "Chrome");
        Launcher.install("com.android.vending", "Play Store");
        return Launcher.startHome();
    }

    /**
     * The old controller is taken all the way to destroy before a new activity starts, so nothing
     * can carry over in the old instance's fields; callers must use the returned controller from
     * then on.
     */
    private static ActivityController<MainActivity> restart(ActivityController<MainActivity> home) {
        home.pause().stop().destroy();
        return Launcher.startHome();
    }

    private static RecyclerView desktop(Activity main) { return main.findViewById(R.id.MyPCRecyclerView); }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so asking
     * for an off-screen or out-of-range cell throws a NullPointerException here.
     */
    private static View cell(Activity main, int position) { return desktop(main).findViewHolderForAdapterPosition(position).itemView; }

    /**
     * Reads labels in adapter order for the first count cells; an empty cell reads as "", as in
     * job2 where the sixth cell is blank.
     */
    private static List<String> shown(Activity main, int count) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            labels.add(((TextView) cell(main, i).findViewById(R.id.appName)).getText().toString());
        }
        return labels;
    }

    /**
     * Reads the persisted desktop list rather than the views, so it shows what the next start
     * would load; the assertions compare these header ids with the app labels.
     */
    private static List<String> stored() {
        List<String> labels = new ArrayList<>();
        for (ItemGroup g : LauncherPrefs.getDesktopShortcuts(Launcher.app())) {
            labels.add(g.header.id);
        }
        return labels;
    }

    /**
     * Returns the most recently shown dialog; if the long-press opens nothing, this is whichever
     * dialog was shown before, so a later assertion would test a stale menu.
     */
    private static Dialog longPress(View view) {
        view.performLongClick();
        Launcher.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returning the newest dialog lets submenus chain, for example tap(desktopMenu(main,
     * R.id.arrangeIcons), R.id.iconsAtTop) opens the arrange submenu and then picks one option.
     */
    private static Dialog tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Launcher.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Long-press on an empty cell, then one option of the desktop menu. */
    private static Dialog desktopMenu(Activity main, int option) {
        // Position 20 lies past the five first-run shortcuts, so it is empty; the grid must have
        // at least 21 cells, otherwise cell() fails.
        return tap(longPress(cell(main, 20)), option);
    }

    /** Desktop menu, Settings, Desktop: the desktop settings page. */
    private static SetPreferenceActivity desktopSettings(Activity main) {
        // Robolectric records started activities without creating them, so each hop, menu to
        // SettingsActivity and Desktop row to SetPreferenceActivity, is built by hand from the
        // recorded intent.
        desktopMenu(main, R.id.appSettings);
        // getNextStartedActivity removes the intent it returns, so a later read in the same test
        // sees only activities started after this one.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.desktoplayout).performClick();
        SetPreferenceActivity page = Robolectric.buildActivity(SetPreferenceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Launcher.idle();
        return page;
    }

    /**
     * The "?" default tells an absent key apart from any value the app stores.
     */
    private static String pref(String key) { return LauncherPrefs.getString(Launcher.app(), key, "?"); }

    /**
     * Writes a real PNG of the given size and returns its path; the tests check the background
     * bitmap's width, 12 for a 12 x 8 file, to prove this file was decoded. Each call overwrites
     * the same picked.png.
     */
    private static String wallpaperFile(int width, int height) throws IOException {
        File file = new File(Launcher.app().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static Drawable background(Activity main) { return main.findViewById(R.id.rootLayoutDesktop).getBackground(); }

    @Test
    @Config(shadows = SystemWallpaper.class)
    public void job1_wallpaperIsSystemWallpaperOrTheChosenImage() throws IOException {
        ActivityController<MainActivity> home = home();
        // With no wallpaper path stored, the desktop background is the shadowed system wallpaper
        // itself.
        assertSame(SystemWallpaper.WALLPAPER, background(home.get()));

        // The path is stored behind the running activity's back, so only the restart can pick it
        // up.
        LauncherPrefs.saveString(Launcher.app(), "wallpaper_path", wallpaperFile(12, 8));
        home = restart(home);
        assertEquals(12, ((BitmapDrawable) background(home.get())).getBitmap().getWidth());
    }

    @Test
    public void job2_gridOfStoredSizeLaunchesInstalledAppsAndSendsMissingOnesToTheStore() {
        ActivityController<MainActivity> home = home();
        // Saved after the first run and applied only by the restart, which shows the grid size is
        // read when the activity starts.
        LauncherPrefs.saveInt(Launcher.app(), "desktop_app_drawer_columns_count_portrait", 4);
        LauncherPrefs.saveInt(Launcher.app(), "desktop_app_drawer_total_count_portrait", 20);
        MainActivity main = restart(home).get();
        // 20 cells over 4 columns gives 5 rows, matching the two stored values.
        assertEquals(20, desktop(main).getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) desktop(main).getLayoutManager()).getSpanCount());
        // The first five cells hold the first-run shortcuts and the sixth is empty.
        assertEquals(Arrays.asList("Gmail", "Chrome", "Play Store", "Fast Finder", "Only Back Button", ""), shown(main, 6));

        cell(main, 1).performClick();
        Launcher.idle();
        // An installed app opens through an intent aimed at its own package.
        assertEquals("com.android.chrome", shadowOf(main).getNextStartedActivity().getPackage());

        cell(main, 3).performClick(); // Fast Finder is not installed
        Launcher.idle();
        assertEquals("Application not found! Please install the app from Play store", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.sweetsplash.smartfinder", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void job2_landscapeDesktopTakesTheLandscapeGridChosenInDesktopSettings() {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        desktopSettings(main).findViewById(R.id.desktopLayoutDesktopGrid).performClick();
        Launcher.idle();
        Dialog grid = ShadowDialog.getLatestDialog();
        // Each pair is a picker id and the value to set: portrait 4 x 5 makes 20 cells and
        // landscape 3 x 6 makes 18.
        int[][] pickers = {{R.id.rowSelectorPortrait, 4}, {R.id.columnSelectorPortrait, 5}, {R.id.rowSelectorLandscape, 3}, {R.id.columnSelectorLandscape, 6}};
        for (int[] picker : pickers) {
            ((NumberPicker) grid.findViewById(picker[0])).setValue(picker[1]);
        }
        // Done stores all four picker values at once; nothing is asserted before this click.
        grid.findViewById(R.id.doneBtn).performClick();

        home.pause().resume(); // back home
        Launcher.idle();
        assertEquals(18, desktop(main).getAdapter().getItemCount()); // landscape 3 x 6, three cells across 640 px
        // The mdpi qualifier makes one dp one pixel, so a 640 dp screen is 640 px and integer
        // division gives a cell width of 213.
        assertEquals(640 / 3, cell(main, 0).getLayoutParams().width);
    }

    @Test
    public void job3_addShortcutFromStartMenuListAndFromTile() {
        // Notes is installed before home() yet is absent from the desktop until added, as the
        // index 5 assertion below shows.
        Launcher.install("org.example.notes", "Notes");
        MainActivity main = home().get();
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        RecyclerView list = main.findViewById(R.id.appsRecyclerView); // Chrome, Gmail, Notes, Play Store
        // Position 2 of the alphabetical list is Notes; its long-press menu leads to More options
        // and then to Create shortcut.
        Dialog more = tap(longPress(list.findViewHolderForAdapterPosition(2).itemView), R.id.moreOptions);
        tap(more, R.id.createShortcut);
        // The new shortcut takes the first free cell, index 5, right after the five first-run
        // shortcuts.
        assertEquals("Notes", shown(main, 6).get(5));

        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        RecyclerView tiles = main.findViewById(R.id.shorcutappsRecyclerView); // Gmail, Chrome, Play Store, Fast Finder
        // Tile 0 is Gmail, which is already on the desktop; adding it again gives a second Gmail
        // cell, so duplicates are kept.
        tap(longPress(tiles.findViewHolderForAdapterPosition(0).itemView), R.id.createShortcut);
        assertEquals(Arrays.asList("Notes", "Gmail"), shown(main, 7).subList(5, 7));
        assertEquals(Arrays.asList("Gmail", "Chrome", "Play Store", "Fast Finder", "Only Back Button", "Notes", "Gmail"), stored());
    }

    @Test
    public void job4_iconMenuOpensUninstallsShowsInfoAndRemovesForGood() {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        tap(longPress(cell(main, 0)), R.id.launchapp);
        assertEquals("com.google.android.gm", shadowOf(main).getNextStartedActivity().getPackage());
        // Fast Finder is a promo that is not installed, so launching it from the menu fails.
        tap(longPress(cell(main, 3)), R.id.launchapp); // Fast Finder has nothing to launch
        assertEquals("There's an error while opening the app.Please refresh and try again.", ShadowToast.getTextOfLatestToast());
        // Null here means nothing new started, because the Gmail intent was already taken off the
        // queue above.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Uninstall starts ACTION_DELETE with a package: Uri for the app in that cell.
        tap(longPress(cell(main, 2)), R.id.uninstallApp);
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.android.vending", uninstall.getDataString());

        tap(longPress(cell(main, 2)), R.id.properties);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.android.vending", info.getDataString());

        // Removing Chrome shifts the later cells left by one and leaves a blank at index 4.
        tap(longPress(cell(main, 1)), R.id.removeshortcut);
        assertEquals(Arrays.asList("Gmail", "Play Store", "Fast Finder", "Only Back Button", ""), shown(main, 5));
        // The same layout after a restart proves the removal was written to storage.
        main = restart(home).get();
        assertEquals(Arrays.asList("Gmail", "Play Store", "Fast Finder", "Only Back Button", ""), shown(main, 5));
    }

    @Test
    public void job4_onlyPremiumMayRemoveThePromoShortcutsWhichShowTheirOwnIcons() {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        // Remove is offered for an app shortcut but hidden for the promo shortcuts in cells 3 and
        // 4.
        assertEquals(View.VISIBLE, longPress(cell(main, 0)).findViewById(R.id.removeshortcut).getVisibility());
        assertEquals(View.GONE, longPress(cell(main, 3)).findViewById(R.id.removeshortcut).getVisibility());
        assertEquals(View.GONE, longPress(cell(main, 4)).findViewById(R.id.removeshortcut).getVisibility());
        Drawable backButton = ((ImageView) cell(main, 4).findViewById(R.id.icon)).getDrawable();
        // The promo cell's icon comes from the app's own drawable resource rather than from a
        // package icon.
        assertEquals(R.drawable.back_button_icon, shadowOf(backButton).getCreatedFromResId());

        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        // The restart is needed before premium status changes what the icon menu offers.
        main = restart(home).get();
        tap(longPress(cell(main, 3)), R.id.removeshortcut);
        assertEquals(Arrays.asList("Gmail", "Chrome", "Play Store", "Only Back Button"), stored());
    }

    @Test
    public void job5_emptyCellOpensTheDesktopMenuAndLauncherSettings() {
        MainActivity main = home().get();
        Dialog menu = longPress(cell(main, 20));
        // All five desktop menu options must be visible on a plain empty-cell long-press.
        for (int id : new int[] {R.id.arrangeIcons, R.id.sortIcons, R.id.refreshDesktop, R.id.wallpaperIntent, R.id.appSettings}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        tap(menu, R.id.appSettings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findViewById(R.id.desktoplayout));
    }

    @Test
    public void job6_arrangeIsStoredAndTheGridReflows() {
        MainActivity main = home().get();
        // Each arrange option stores its key and reflows the grid at once, with no restart; "top"
        // keeps a vertical layout manager but fills along a row, so cell 1 lies to the right of
        // cell 0.
        tap(desktopMenu(main, R.id.arrangeIcons), R.id.iconsAtTop);
        assertEquals("top", pref("desktop_arrange_icons"));
        assertEquals(RecyclerView.VERTICAL, ((GridLayoutManager) desktop(main).getLayoutManager()).getOrientation());
        assertTrue(cell(main, 1).getLeft() > cell(main, 0).getLeft()); // a row along the top

        tap(desktopMenu(main, R.id.arrangeIcons), R.id.iconsAtBottom);
        assertEquals("bottom", pref("desktop_arrange_icons"));
        // Cell 5 sits in a later row that is drawn above the first, so with "bottom" the filling
        // starts at the bottom edge.
        assertTrue(cell(main, 0).getTop() > cell(main, 5).getTop()); // the first row is at the bottom

        tap(desktopMenu(main, R.id.arrangeIcons), R.id.iconsAtRight);
        assertEquals("right", pref("desktop_arrange_icons"));
        // Cell 7 lies left of cell 0, so with "right" the columns are filled from the right edge.
        assertTrue(cell(main, 0).getLeft() > cell(main, 7).getLeft()); // the first column is at the right

        tap(desktopMenu(main, R.id.arrangeIcons), R.id.iconsAtDefault);
        assertEquals("default", pref("desktop_arrange_icons"));
        // The default fills a column down the left edge, so cell 0 starts at x = 0.
        assertEquals(0, cell(main, 0).getLeft());
        assertTrue(cell(main, 1).getTop() > cell(main, 0).getTop()); // a column down the left
    }

    @Test
    public void job7_sortIsStoredAndTheGridReflows() throws IOException {
        MainActivity main = home().get();
        // Times are set after home() because sorting by installed date happens only when chosen,
        // not at start; ascending they give Chrome 1,000,000, Play Store 2,000,000, Gmail
        // 3,000,000, the order asserted below.
        installedAt("com.google.android.gm", 3_000_000L);
        installedAt("com.android.chrome", 1_000_000L);
        installedAt("com.android.vending", 2_000_000L);
        tap(desktopMenu(main, R.id.sortIcons), R.id.name);
        assertEquals("name", pref("desktop_sort_icons"));
        assertEquals(Arrays.asList("Chrome", "Fast Finder", "Gmail", "Only Back Button", "Play Store"), shown(main, 5));
        // Picking Name a second time keeps "name" but flips the order, which is stored under a
        // separate key as "nameza".
        tap(desktopMenu(main, R.id.sortIcons), R.id.name);
        assertEquals("nameza", pref("desktop_sort_icons_order"));
        assertEquals(Arrays.asList("Play Store", "Only Back Button", "Gmail", "Fast Finder", "Chrome"), shown(main, 5));

        tap(desktopMenu(main, R.id.sortIcons), R.id.installedDate);
        assertEquals("installeddate", pref("desktop_sort_icons"));
        assertEquals(Arrays.asList("Chrome", "Play Store", "Gmail"), shown(main, 3));

        // Default sort restores the first-run order of the app shortcuts.
        tap(desktopMenu(main, R.id.sortIcons), R.id.defaultSort);
        assertEquals("default", pref("desktop_sort_icons"));
        assertEquals(Arrays.asList("Gmail", "Chrome", "Play Store"), shown(main, 3));
    }

    /**
     * Creates an empty file, sets its modified time and points the package's sourceDir at it; the
     * installed-date sort in job7 then orders apps by these times.
     */
    private static void installedAt(String packageName, long lastModified) throws IOException {
        File apk = new File(Launcher.app().getFilesDir(), packageName + ".apk");
        apk.createNewFile();
        apk.setLastModified(lastModified);
        shadowOf(Launcher.app().getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void job8_refreshReloadsSettingsAndTheAppList() {
        MainActivity main = home().get();
        // Three changes are made behind the desktop's back, a new app, a new arrange value and a
        // cleared session list, so one refresh must pick up all three.
        Launcher.install("org.example.notes", "Notes");
        LauncherPrefs.saveString(main, "desktop_arrange_icons", "top");
        LauncherSession.getInstance().setAllItems(null);
        desktopMenu(main, R.id.refreshDesktop);
        Launcher.waitForApps();
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        // The session list was set to null above, so finding Notes here proves refresh rebuilt the
        // list from the installed packages.
        assertTrue(LauncherSession.getInstance().getAllItems().stream().anyMatch(app -> "Notes".equals(((AppInfo) app).name)));
        // VERTICAL here comes from the "top" value saved above, read again by the refresh.
        assertEquals(RecyclerView.VERTICAL, ((GridLayoutManager) desktop(main).getLayoutManager()).getOrientation());
    }

    @Test
    @Config(shadows = SystemWallpaper.class)
    public void job9_galleryImageOrDefaultWallpaperIsKeptAcrossRestarts() throws IOException {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        // The permission is granted before the gallery option so the pick proceeds straight to the
        // chooser.
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(desktopMenu(main, R.id.wallpaperIntent), R.id.selectFromGallery);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The path must be set before the result is delivered, because the provider reads it
        // during the activity's query.
        Gallery.path = wallpaperFile(12, 8);
        // The authority matches the host of the Uri sent back below, so the activity's query
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The activity resolves this content Uri to the DATA column's file path and stores that
        // path, as the next assertion checks.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));
        assertEquals(Gallery.path, pref("wallpaper_path"));
        home = restart(home);
        main = home.get();
        assertEquals(12, ((BitmapDrawable) background(main)).getBitmap().getWidth());

        tap(desktopMenu(main, R.id.wallpaperIntent), R.id.defaultWallpaper);
        // The default wallpaper is stored as a name instead of a path, and after a restart it
        // loads as a drawable resource.
        assertEquals("default_windows_wp", pref("wallpaper_path"));
        home = restart(home);
        assertEquals(R.drawable.default_windows_wp, shadowOf(background(home.get())).getCreatedFromResId());
    }

    @Test
    public void job10_dragReordersAndSavesOnceSwitchedOnInDesktopSettings() {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        SetPreferenceActivity page = desktopSettings(main);
        // Each pair is a settings row to click and the switch it should turn on; keys holds the
        // matching preference key at the same index.
        int[][] rows = {{R.id.desktopLayoutEnableDraggingDesktop, R.id.dragDesktopSwitch},
                {R.id.desktopLayoutAutoChangeWallpapers, R.id.autoChangewallpaperSwitch}, {R.id.desktopLayoutShake, R.id.shaketoAutoArrangeSwitch}};
        String[] keys = {"enable_dragging", "auto_change_wallpapers", "shake_auto_arrange"};
        for (int i = 0; i < 3; i++) {
            page.findViewById(rows[i][0]).performClick();
            assertTrue(((CompoundButton) page.findViewById(rows[i][1])).isChecked());
            // The default of false means a true result can only come from a value the click
            // stored.
            assertTrue(LauncherPrefs.getBoolean(main, keys[i], false));
        }

        // Returning home makes the desktop read the new drag setting.
        home.pause().resume(); // back home
        Launcher.idle();
        // Without a hold the finger moves 20 ms after touching down, and Gmail is dropped one cell
        // down onto Chrome, swapping the two.
        drag(main, false); // Gmail down onto Chrome
        assertEquals(Arrays.asList("Chrome", "Gmail", "Play Store"), shown(main, 3));
        assertEquals(Arrays.asList("Chrome", "Gmail", "Play Store", "Fast Finder", "Only Back Button"), stored());
        // The long-press menu on cell 0 names Chrome, so the menu follows the new order and not
        // the old one.
        assertEquals("Chrome", ((TextView) longPress(cell(main, 0)).findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void job10_pressAndHoldDragAfterReturningHomeMovesTheShownIcons() {
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        LauncherPrefs.saveBoolean(main, "enable_dragging", true);
        home.pause().resume(); // each return home reloads the desktop
        home.pause().resume();
        Launcher.idle();
        // With Chrome removed, cell 1 holds Play Store, so the drag below lands Gmail on it.
        tap(longPress(cell(main, 1)), R.id.removeshortcut); // Chrome goes
        drag(main, true); // hold Gmail, then move it onto Play Store
        assertEquals(Arrays.asList("Play Store", "Gmail", "Fast Finder"), shown(main, 3));
        assertEquals(Arrays.asList("Play Store", "Gmail", "Fast Finder", "Only Back Button"), stored());
    }

    /** Touches the first desktop cell and moves the finger one cell down, optionally holding it first. */
    private static void drag(Activity main, boolean hold) {
        View from = cell(main, 0);
        // The touch starts at the centre of the first cell, in coordinates of the desktop
        // RecyclerView.
        float x = from.getWidth() / 2f;
        float y = from.getHeight() / 2f;
        // Every event reuses this down time so the events form a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(desktop(main), down, MotionEvent.ACTION_DOWN, x, y);
        // 700 ms exceeds Android's standard long-press timeout and 20 ms does not, so hold decides
        // whether the move starts from a long-press.
        step(hold ? 700 : 20);
        // Eight moves of 10 px each reach 80 px, one every 20 ms, for 160 ms of movement in all.
        for (int moved = 10; moved <= 80; moved += 10) {
            touch(desktop(main), down, MotionEvent.ACTION_MOVE, x, y + moved);
            step(20);
        }
        touch(desktop(main), down, MotionEvent.ACTION_UP, x, y + 80);
        Launcher.idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // The last argument is the meta state; recycling after dispatch returns the event to the
        // pool, so it must not be used afterwards.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void step(long millis) {
        // Advances the main looper's clock and runs every task that falls due, so timers posted on
        // touch down fire during the step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void job11_systemBarsAreHiddenAsStored() {
        ActivityController<MainActivity> home = home(); // first run stores: hide navigation, show status bar
        View decor = home.get().getWindow().getDecorView();
        // Immersive sticky goes together with hidden navigation; the status bar is shown, so
        // FULLSCREEN is absent.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());

        LauncherPrefs.saveBoolean(Launcher.app(), "hide_statusbar", true);
        // Each pause and resume makes the activity apply the stored bar settings again.
        home.pause().resume();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                decor.getSystemUiVisibility());

        LauncherPrefs.saveBoolean(Launcher.app(), "hide_navigationBar", false);
        home.pause().resume();
        // Showing the navigation bar drops both HIDE_NAVIGATION and IMMERSIVE_STICKY, leaving only
        // FULLSCREEN.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        LauncherPrefs.saveBoolean(Launcher.app(), "hide_statusbar", false);
        home.pause().resume();
        assertEquals(0, decor.getSystemUiVisibility());
        // The default of true means false here can only come from the value stored above.
        assertFalse(LauncherPrefs.getBoolean(Launcher.app(), "hide_navigationBar", true));
    }
}
