/*
 * Drives the home activity's start menu through its views as a user would, then checks the results
 * through adapters, LauncherPrefs and the intents the shadow activity recorded. Each test begins
 * with startHome or startHomeWithCameraPictures, which install apps and then call restartHome to
 * fill the shared controller and main fields. The tap, appOption and tileOption helpers idle the
 * main looper after each click, so that posted work has run before the next assertion.
 * CameraPictures is a content provider registered under the "media" authority. It serves its rows
 * from static lists, which startHomeWithCameraPictures clears, and it records every cursor it
 * returns so that a test can check they were all closed.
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
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.MyAdmin;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** Start menu jobs, run from the home screen's start button as a user would. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuJobsTest {

    /**
     * These package names are used when installing the apps and also when comparing pinned entries
     * and started intents.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private static final String GMAIL = "com.google.android.gm";
    private static final String PHOTOS = "com.google.android.apps.photos";

    /**
     * Gives each test its own folder for the picture files, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are replaced by every restartHome, so every helper that reads them needs
     * startHome to have run first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Four apps; Gmail and Chrome are pinned as tiles on the first run (with Fast Finder). */
    private void startHome() {
        Launcher.install(ALPHA, "Alpha");
        Launcher.install(BETA, "Beta");
        Launcher.install(GMAIL, "Gmail");
        Launcher.install("com.android.chrome", "Chrome");
        restartHome();
    }

    /** A new home activity and a new app list, as after the process was restarted. */
    private void restartHome() {
        controller = Launcher.startHome();
        main = controller.get();
    }

    /**
     * Idling after the click lets the handlers' posted work run before the caller asserts.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        Launcher.idle();
    }

    /**
     * The menu counts as open only when startLayout is VISIBLE.
     */
    private boolean menuShown() {
        return main.findViewById(R.id.startLayout).getVisibility() == View.VISIBLE;
    }

    private RecyclerView apps() {
        return main.findViewById(R.id.appsRecyclerView);
    }

    private RecyclerView tiles() {
        return main.findViewById(R.id.shorcutappsRecyclerView);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
     * this helper needs every row on screen, which holds for the four to five apps installed here.
     */
    private List<String> shownApps() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps().getAdapter().getItemCount(); i++) {
            names.add(((TextView) apps().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    /**
     * A label that is not shown gives indexOf -1, which yields no holder, so the call fails with a
     * NullPointerException instead of returning a row.
     */
    private View appRow(String name) {
        return apps().findViewHolderForAdapterPosition(shownApps().indexOf(name)).itemView;
    }

    private View tile(int position) {
        return tiles().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses an app of the list and taps one of its options, in the first or second dialog. */
    private void appOption(String name, int optionId) {
        appRow(name).performLongClick();
        Launcher.idle();
        Dialog options = ShadowDialog.getLatestDialog();
        if (options.findViewById(optionId) == null) {
            options.findViewById(R.id.moreOptions).performClick();
            Launcher.idle();
            options = ShadowDialog.getLatestDialog();
        }
        options.findViewById(optionId).performClick();
        Launcher.idle();
    }

    private void tileOption(int position, int optionId) {
        tile(position).performLongClick();
        Launcher.idle();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        Launcher.idle();
    }

    /**
     * The assertions compare each entry's title with package names, e.g. "com.android.chrome", so
     * title holds the package here.
     */
    private List<String> pinnedPackages() {
        List<String> packages = new ArrayList<>();
        for (AppEntry entry : LauncherPrefs.getPinnedApps(main)) {
            packages.add(entry.title);
        }
        return packages;
    }

    /**
     * The wall clock bounds the wait to 10 s while the looper clock moves by frames, so work that
     * runs off the main looper still gets real time to finish.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // one frame
            Thread.yield();
        }
        // Once the deadline has passed, the condition is checked one last time and the test fails
        // if it still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * For a "package:NAME" URI the scheme-specific part is NAME, the package itself.
     */
    private static String packageOf(Intent intent) {
        return intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void startMenuOpensAndClosesByStartButtonOutsideTouchAndAppLaunch() {
        startHome();
        assertFalse(menuShown());

        tap(R.id.startBtn);
        assertTrue(menuShown());
        // Rows are ordered by label, not by package name.
        assertEquals(List.of("Alpha", "Beta", "Chrome", "Gmail"), shownApps());
        assertNotNull(apps().getLayoutAnimation()); // start menu animations are on by default
        tap(R.id.startBtn);
        assertFalse(menuShown());

        tap(R.id.startBtn);
        View outside = main.findViewById(R.id.startMenuContainer);
        // A single ACTION_DOWN at (1, 1) on the container behind the menu is enough to close the
        // menu and hide the container.
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Launcher.idle();
        assertFalse(menuShown());
        assertEquals(View.GONE, outside.getVisibility());

        tap(R.id.startBtn);
        // Tiles follow the pinned order (GMAIL, Chrome, the finder), so position 1 is Chrome.
        tile(1).performClick(); // Chrome's tile
        Launcher.idle();
        assertFalse(menuShown());
        assertEquals("com.android.chrome", shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    public void drawerTogglesBetweenListWithTilesAndGridWithStoredRows() {
        startHome();
        // The row count is stored before the menu opens, so the grid built on toggling reads 5 as
        // its span count.
        LauncherPrefs.saveInt(main, "app_drawer_rows_count_portrait", 5);
        tap(R.id.startBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lifeInAGlanceLayout).getVisibility());

        tap(R.id.toggleAppsView);
        assertEquals(View.GONE, main.findViewById(R.id.lifeInAGlanceLayout).getVisibility());
        assertEquals(5, ((GridLayoutManager) apps().getLayoutManager()).getSpanCount());
        assertEquals(4, apps().getChildCount());
        // The key is false while the grid is shown and true again after toggling back to the list.
        assertFalse(LauncherPrefs.getBoolean(main, "start_menu_app_drawer_default_style", true));

        tap(R.id.startBtn);
        tap(R.id.startBtn); // the grid is kept on reopening
        assertTrue(apps().getLayoutManager() instanceof GridLayoutManager);

        tap(R.id.toggleAppsView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lifeInAGlanceLayout).getVisibility());
        assertFalse(apps().getLayoutManager() instanceof GridLayoutManager);
        // The list view brings back the three tiles that the first run pinned.
        assertEquals(3, tiles().getChildCount());
        assertTrue(LauncherPrefs.getBoolean(main, "start_menu_app_drawer_default_style", false));
    }

    @Test
    public void fullScreenOrWindowedStartMenuIsStored() {
        startHome();
        tap(R.id.startBtn);
        tap(R.id.toggleStartView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(R.id.startLayout).getLayoutParams();
        // In the windowed menu the right margin is 80 dp converted to pixels, and both fullscreen
        // flags are stored as false.
        assertEquals(ColorUtils.dpToPx(main, 80), params.rightMargin);
        assertFalse(LauncherPrefs.getBoolean(main, "start_menu_fullscreen_width", true));
        assertFalse(LauncherPrefs.getBoolean(main, "start_menu_fullscreen_height", true));

        tap(R.id.toggleStartView);
        assertEquals(0, params.rightMargin);
        assertEquals(0, params.topMargin);
        assertTrue(LauncherPrefs.getBoolean(main, "start_menu_fullscreen_width", false));
        assertTrue(LauncherPrefs.getBoolean(main, "start_menu_fullscreen_height", false));

        // After a restart the menu reads the stored flags, so it opens fullscreen with zero
        // margins.
        restartHome();
        tap(R.id.startBtn);
        params = (RelativeLayout.LayoutParams) main.findViewById(R.id.startLayout).getLayoutParams();
        assertEquals(0, params.rightMargin);
        assertEquals(0, params.topMargin);
    }

    @Test
    public void launchAppFromList() {
        startHome();
        tap(R.id.startBtn);
        appRow("Beta").performClick();
        Launcher.idle();
        Intent launch = shadowOf(main).getNextStartedActivity();
        // The component shows each installed app launches through "<package>.Main".
        assertEquals(new ComponentName(BETA, BETA + ".Main"), launch.getComponent());
        assertFalse(menuShown());
    }

    /** Tiles are found by the label the user knows (they were matched by package name). */
    @Test
    public void searchFiltersAppsAndTilesByLabelAndNoMatchShowsNothing() {
        startHome();
        tap(R.id.startBtn);
        tap(R.id.searchAppsBtn);
        EditText field = main.findViewById(R.id.searchAppsTitle);

        // A query that matches one label narrows both the list and the tiles to that app.
        field.setText("Gmail");
        Launcher.idle();
        assertEquals(List.of("Gmail"), shownApps());
        assertEquals(1, tiles().getAdapter().getItemCount());
        tile(0).performClick();
        Launcher.idle();
        assertEquals(GMAIL, shadowOf(main).getNextStartedActivity().getPackage());

        tap(R.id.startBtn);
        // "com" is in every package name but in no label, so an empty result shows that matching
        // uses labels only.
        field.setText("com");
        Launcher.idle();
        assertEquals(0, apps().getAdapter().getItemCount());
        assertEquals(0, tiles().getAdapter().getItemCount());

        // Closing the search brings back all 4 apps and 3 tiles.
        tap(R.id.searchAppsBtn);
        assertEquals(4, apps().getAdapter().getItemCount());
        assertEquals(3, tiles().getAdapter().getItemCount());

        LauncherPrefs.saveBoolean(main, "enable_app_search", false);
        // Pausing and resuming makes the activity read the changed preference again.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.searchAppsBtn).getVisibility());
    }

    /** The full tile list still shows a tile unpinned while searching; unpinning it there crashed. */
    @Test
    public void tileUnpinnedWhileSearchingCanBeUnpinnedAgainAfterTheSearch() {
        startHome();
        tap(R.id.startBtn);
        tap(R.id.searchAppsBtn);
        ((EditText) main.findViewById(R.id.searchAppsTitle)).setText("Gmail");
        Launcher.idle();
        // The first unpin, made inside the search results, removes GMAIL from the prefs; the full
        // list still shows it at position 0.
        tileOption(0, R.id.UnpinToStartMenu);
        tap(R.id.searchAppsBtn);
        // Unpinning that stale tile again must not throw, and it leaves two pins and two tiles.
        tileOption(0, R.id.UnpinToStartMenu);
        assertEquals(List.of("com.android.chrome", "com.sweetsplash.smartfinder"), pinnedPackages());
        assertEquals(2, tiles().getAdapter().getItemCount());
    }

    @Test
    public void pinAppToTilesShowsAndSavesTile() {
        startHome();
        tap(R.id.startBtn);
        appOption("Beta", R.id.pinToStartMenu);
        assertEquals(4, tiles().getAdapter().getItemCount());
        // A new pin is appended after the existing ones, so Beta becomes tile 3.
        assertEquals(List.of(GMAIL, "com.android.chrome", "com.sweetsplash.smartfinder", BETA), pinnedPackages());
        tile(3).performClick();
        Launcher.idle();
        assertEquals(BETA, shadowOf(main).getNextStartedActivity().getPackage());

        restartHome();
        tap(R.id.startBtn);
        // The pin was saved, so a new activity shows four tiles.
        assertEquals(4, tiles().getChildCount());
    }

    @Test
    public void uninstallOpensSystemScreenAndListReloadsOnReturn() {
        startHome();
        tap(R.id.startBtn);
        appOption("Alpha", R.id.uninstallApp);
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals(ALPHA, packageOf(uninstall.intent));

        // the system screen removes the app, then returns to home
        ComponentName alphaMain = new ComponentName(ALPHA, ALPHA + ".Main");
        // Imitates the system: the launcher intent filter and then the package are removed before
        // the result comes back.
        shadowOf(main.getPackageManager()).clearIntentFilterForActivity(alphaMain);
        shadowOf(main.getPackageManager()).removePackage(ALPHA);
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        // The list reload after the result may finish later, so the test waits until the adapter
        // holds 3 apps.
        waitUntil(() -> apps().getAdapter().getItemCount() == 3);
        Launcher.idle();
        assertEquals(List.of("Beta", "Chrome", "Gmail"), shownApps());
    }

    @Test
    public void appInfoOpensSystemDetailsScreen() {
        startHome();
        tap(R.id.startBtn);
        appOption("Beta", R.id.properties);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(BETA, packageOf(details));
        assertFalse(menuShown());
    }

    /** The hidden app left the prefs' list only; the start menu kept it until the next reload. */
    @Test
    public void hiddenAppLeavesListAndStaysHiddenAfterReload() {
        startHome();
        tap(R.id.startBtn);
        appOption("Alpha", R.id.hideApp);
        assertFalse(menuShown());
        // Hiding an app stores its package in the hidden list and closes the menu.
        assertEquals(List.of(ALPHA), LauncherPrefs.getHiddenApps(main));

        tap(R.id.startBtn);
        assertEquals(List.of("Beta", "Chrome", "Gmail"), shownApps());

        restartHome();
        tap(R.id.startBtn);
        assertEquals(List.of("Beta", "Chrome", "Gmail"), shownApps());
    }

    /** The device's camera pictures, as MediaStore gives them. */
    public static class CameraPictures extends ContentProvider {
        /**
         * The list is static so that the test and the provider instance Robolectric creates see
         * the same paths.
         */
        static final List<String> paths = new ArrayList<>();
        static final List<Cursor> answered = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row has five values placed by position, so the caller's projection must name
            // five columns, or MatrixCursor rejects the row; the fourth value falls with the index
            // (1000, 999, 998).
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                cursor.addRow(new Object[] {i, paths.get(i), "Camera", 1000 - i, "image/png"});
            }
            // Every returned cursor is kept so that a test can later check each one was closed.
            answered.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Drawable settledPicture(ImageView view) {
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return view.getDrawable();
    }

    /** Three camera pictures, storage access and Photos, which the first run pins as a tile. */
    private void startHomeWithCameraPictures() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the endless slides can be idled
        CameraPictures.paths.clear();
        CameraPictures.answered.clear();
        for (int i = 0; i < 3; i++) {
            File picture = folder.newFile("camera" + i + ".png");
            // Widths of 20, 30 and 40 make the three pictures differ.
            ImageIO.write(new BufferedImage(20 + 10 * i, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
            CameraPictures.paths.add(picture.getAbsolutePath());
        }
        // The provider, the permission and Photos are all set up before startHome, so the first
        // run finds them and pins Photos.
        Robolectric.setupContentProvider(CameraPictures.class, "media");
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Launcher.install(PHOTOS, "Photos");
        startHome();
    }

    /**
     * Slideshows of tile adapters replaced by a search kept running after the menu closed; now
     * all stop.
     */
    @Test
    public void liveTilesShowAppsAndPhotosTileShowsPicturesInTurnUntilMenuCloses() throws Exception {
        startHomeWithCameraPictures();

        tap(R.id.startBtn);
        assertEquals(List.of(GMAIL, "com.android.chrome", PHOTOS, "com.sweetsplash.smartfinder"), pinnedPackages());
        assertTrue(LauncherPrefs.getPinnedApps(main).get(2).visible); // the first run flags the Photos tile
        assertNotNull(((ImageView) tile(0).findViewById(R.id.icon)).getDrawable());
        ImageView photosTile = tile(2).findViewById(R.id.icon);
        // The test waits until a picture is decoded, moves the clock 2000 ms, then waits for a
        // different bitmap, proving the tile advanced.
        Drawable first = settledPicture(photosTile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitUntil(() -> photosTile.getDrawable() instanceof BitmapDrawable && photosTile.getDrawable() != first);

        tap(R.id.searchAppsBtn);
        ((EditText) main.findViewById(R.id.searchAppsTitle)).setText("Photos");
        Launcher.idle();
        // The search adapter builds its own Photos tile at position 0, which starts its own
        // slideshow.
        ImageView searchedTile = tile(0).findViewById(R.id.icon);
        settledPicture(searchedTile);
        tap(R.id.searchAppsBtn);
        tap(R.id.startBtn);
        assertFalse(menuShown());

        // After the menu closes, both tiles must settle, and 6000 ms of clock must leave each
        // drawable unchanged.
        Drawable shown = settledPicture(photosTile);
        Drawable searchedShown = settledPicture(searchedTile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000)); // a step would clear or swap the picture
        assertSame(shown, photosTile.getDrawable());
        assertSame(searchedShown, searchedTile.getDrawable());

        // With the live tile turned off and the preference read again on resume, the Photos tile
        // is dropped, leaving 3 of the 4 tiles.
        LauncherPrefs.saveBoolean(main, "enable_live_photos_tile", false);
        controller.pause().resume();
        tap(R.id.startBtn);
        assertEquals(3, tiles().getAdapter().getItemCount());
    }

    /**
     * Unpinning a tile rebinds the rest: the Photos tile goes on sliding every two seconds, the
     * row that held the photos shows its app's icon as an icon, and each photo query is closed.
     */
    @Test
    public void photosSlideshowKeepsItsPaceAndLeavesTheRowItHeldWhenTilesRebind() throws Exception {
        startHomeWithCameraPictures();
        tap(R.id.startBtn);
        settledPicture(tile(2).findViewById(R.id.icon));
        // Removing tile 0 moves Photos from row 2 to row 1 and the finder from row 3 to row 2.
        tileOption(0, R.id.UnpinToStartMenu); // Chrome, Photos, Fast Finder remain

        ImageView photosTile = tile(1).findViewById(R.id.icon);
        List<Object> slides = new ArrayList<>();
        slides.add(photosTile.getAnimation()); // the rebind's slide
        // Samples the animation forty times at 100 ms, covering 4000 ms; each new animation object
        // is one slide, so two new slides mean one every 2000 ms.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!slides.contains(photosTile.getAnimation())) {
                slides.add(photosTile.getAnimation());
            }
        }
        assertEquals(2, slides.size() - 1); // one slide every 2000 ms

        // Row 2 held the photos before the rebind; it must now show a plain icon, centred and
        // inset by tile_icon_inset.
        ImageView fastFinder = tile(2).findViewById(R.id.icon);
        assertEquals(ImageView.ScaleType.FIT_CENTER, fastFinder.getScaleType());
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.tile_icon_inset), fastFinder.getPaddingTop());
        for (Cursor cursor : CameraPictures.answered) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void tileLongPressMakesShortcutUnpinsForGoodAndOpensAppInfo() {
        startHome();
        // Counting the shortcuts first lets the test check that exactly one is added, and that it
        // is added at the end.
        int shortcuts = LauncherPrefs.getDesktopShortcuts(Launcher.app()).size();
        tap(R.id.startBtn);
        tileOption(0, R.id.createShortcut);
        ArrayList<ItemGroup> desktop = LauncherPrefs.getDesktopShortcuts(main);
        assertEquals(shortcuts + 1, desktop.size());
        assertEquals(GMAIL, desktop.get(desktop.size() - 1).header.title);
        assertFalse(menuShown());

        tap(R.id.startBtn);
        tileOption(0, R.id.Properties);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(GMAIL, packageOf(details));

        tap(R.id.startBtn);
        tileOption(0, R.id.UnpinToStartMenu);
        // The unpin is saved, so both the current tiles and the tiles after a restart number 2.
        assertEquals(2, tiles().getAdapter().getItemCount());
        assertFalse(pinnedPackages().contains(GMAIL));
        restartHome();
        tap(R.id.startBtn);
        assertEquals(2, tiles().getChildCount());
    }

    @Test
    public void sideButtonsOpenAccountsSettingsAndLauncherSettings() {
        startHome();
        tap(R.id.startBtn);
        tap(R.id.account);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(menuShown());

        tap(R.id.startBtn);
        tap(R.id.settings);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        tap(R.id.startBtn);
        tap(R.id.pictures);
        assertEquals("Coming soon in Pro version", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts stops the second check from passing on the first toast.
        ShadowToast.reset();
        tap(R.id.documents);
        assertEquals("Coming soon in Pro version", ShadowToast.getTextOfLatestToast());
        // The settings intent was already taken from the queue, so null means neither button
        // started anything.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(R.id.openAppSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menuShown());
    }

    /** Locking toggled the start menu a second time, so it was open again behind the lock. */
    @Test
    public void powerButtonAsksForDeviceAdminThenLocksWithMenuClosed() {
        startHome();
        KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager policy = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        tap(R.id.startBtn);
        // With no active admin, the power button asks for device admin rights for MyAdmin and does
        // not lock.
        tap(R.id.power);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(main, MyAdmin.class), request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(policy).setActiveAdmin(new ComponentName(main, MyAdmin.class));
        // Once the admin is active and the request returns RESULT_OK, the device locks and the
        // menu ends closed.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        Launcher.idle();
        assertTrue(keyguard.isKeyguardLocked());
        assertFalse(menuShown());

        shadowOf(keyguard).setKeyguardLocked(false);
        tap(R.id.startBtn);
        // With the admin already active, the second press locks at once, again with the menu
        // closed.
        tap(R.id.power);
        assertTrue(keyguard.isKeyguardLocked());
        assertFalse(menuShown());
    }

    @Test
    public void deviceAdminCallbacksShowTheirMessages() {
        Context context = Launcher.app();
        MyAdmin admin = new MyAdmin();
        String[][] events = {
                {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, context.getString(R.string.admin_enabled_msg)},
                {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED, context.getString(R.string.admin_disabled_msg)},
                {DeviceAdminReceiver.ACTION_PASSWORD_CHANGED, context.getString(R.string.admin_pass_changed)},
                {DeviceAdminReceiver.ACTION_PASSWORD_FAILED, context.getString(R.string.admin_pass_failed)},
                {DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED, context.getString(R.string.admin_pass_success)},
        };
        // Each admin broadcast must show its own message as the latest toast.
        for (String[] event : events) {
            admin.onReceive(context, new Intent(event[0]));
            assertEquals(event[1], ShadowToast.getTextOfLatestToast());
        }
        // A request to disable the admin returns the warning text instead of showing a toast.
        assertEquals(context.getString(R.string.disable_admin_warning),
                admin.onDisableRequested(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)).toString());
    }
}
