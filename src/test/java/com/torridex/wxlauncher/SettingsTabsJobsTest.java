/*
 * Drives settings tabs 3 to 7, the two purchase screens and the licence list, with each case
 * starting home through Launcher.startHome and reaching settings by long-pressing Start and
 * tapping a hub row. openTab fills the home and prefs fields; backHome and backToPrefs pause one
 * and resume the other so only one is resumed at a time, and page and reopenPrefs read prefs.
 * Cases change a setting by tapping, check the LauncherPrefs value and switch state, then go home
 * to see its effect. Permission and purchase states are set through Robolectric shadows and
 * BillingProcessor.recordPurchaseForTest.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextClock;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.shawnlin.numberpicker.NumberPicker;
import com.torridex.wxlauncher.fragments.AboutSettingsFragment;
import com.torridex.wxlauncher.fragments.AnimationPrefFragment;
import com.torridex.wxlauncher.fragments.DesktopSettingsFragment;
import com.torridex.wxlauncher.fragments.OtherSettingsFragment;
import com.torridex.wxlauncher.fragments.TaskbarPrefFragment;
import com.torridex.wxlauncher.helpers.Constants;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.MyAdmin;
import com.torridex.wxlauncher.service.RecentAppsService;
import com.torridex.wxlauncher.ui.BuyProVersionActivity;
import com.torridex.wxlauncher.ui.BuyRecentWidgetVersionActivity;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.OSlicenses;
import com.torridex.wxlauncher.ui.SetPreferenceActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings tabs 3-7, the purchase screens and the licence list, reached from home as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsJobsTest {

    /**
     * Both are set by openTab, so backHome, backToPrefs, reopenPrefs and page need an openTab
     * first; the purchase case later replaces prefs directly.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<SetPreferenceActivity> prefs;

    /** Home, long-press Start, tap the settings row: the tabbed settings screen on that tab. */
    private SetPreferenceActivity openTab(int settingsRowId) {
        // startHome clears the process-wide app lists and marks the wizard done, so home opens
        // straight to the desktop.
        home = Launcher.startHome();
        MainActivity main = home.get();
        main.findViewById(R.id.startBtn).performLongClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Home is paused once the hub is up, as it would be in the background, so backHome can
        // resume it later.
        home.pause();
        settings.findViewById(settingsRowId).performClick();
        // Built from the intent the hub row started, so whatever tab extra the hub put on it
        // reaches the settings screen.
        prefs = Robolectric.buildActivity(SetPreferenceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        Launcher.idle();
        return prefs.get();
    }

    private <T extends Fragment> View page(Class<T> type) {
        // Only fragments attached to the settings screen's manager are searched; a tab the pager
        // has not created ends in the AssertionError.
        for (Fragment f : prefs.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void tap(View root, int id) {
        // Looks the id up inside root, clicks it, then gives the looper half a second for posted
        // work.
        root.findViewById(id).performClick();
        Launcher.idle();
    }

    private void reopenPrefs() {
        // Pausing and resuming runs the page's resume path again, used after state is changed
        // outside it.
        prefs.pause().resume();
        Launcher.idle();
    }

    private MainActivity backHome() {
        // The page is paused before home resumes, so only one of the two is resumed at any time.
        prefs.pause();
        home.resume();
        Launcher.idle();
        // Returns the same MainActivity instance each time, so views read after this reflect its
        // resume.
        return home.get();
    }

    private void backToPrefs() {
        home.pause();
        prefs.resume();
        Launcher.idle();
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static Intent nextStarted(Activity activity) {
        // Consumes the next started intent and fails if the last tap started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static boolean checked(View root, int id) {
        // Rows in these tabs use SwitchCompat; the slot dialog in the taskbar case uses the
        // platform Switch.
        return ((SwitchCompat) root.findViewById(id)).isChecked();
    }

    // Job 1: tab 3, the bar switches, the desktop grid dialog, and the stored desktop switches.
    @Test
    public void desktopTabHidesBarsAndSetsTheGridTheDesktopUses() {
        openTab(R.id.desktoplayout);
        View tab = page(DesktopSettingsFragment.class);
        tap(tab, R.id.desktopLayoutHidestatusbar);
        tap(tab, R.id.desktopLayoutHidenavigationbar); // first run stored true, so this turns it off
        // Each fallback is the opposite of the expected value, so a key that was never saved
        // fails.
        assertTrue(LauncherPrefs.getBoolean(prefs.get(), "hide_statusbar", false));
        assertFalse(LauncherPrefs.getBoolean(prefs.get(), "hide_navigationBar", true));
        assertTrue(checked(tab, R.id.hideStatusbarSwitch));
        assertFalse(checked(tab, R.id.hidenavbarSwitch));

        tap(tab, R.id.desktopLayoutDesktopGrid);
        Dialog grid = latestDialog();
        RecyclerView preview = grid.findViewById(R.id.gridSimulatedRV);
        assertEquals(35, preview.getAdapter().getItemCount()); // portrait 7 x 5 as stored on first run
        ((Spinner) grid.findViewById(R.id.selectSettingTypeSpinner)).setSelection(1);
        // Idling lets the spinner's selection be handled before the landscape row picker's
        // visibility is checked.
        Launcher.idle();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rowSelectorLandscape).getVisibility());
        ((NumberPicker) grid.findViewById(R.id.rowSelectorPortrait)).setValue(4);
        ((NumberPicker) grid.findViewById(R.id.columnSelectorPortrait)).setValue(6);
        ((NumberPicker) grid.findViewById(R.id.rowSelectorLandscape)).setValue(3);
        // Done stores portrait 4 rows by 6 columns, so the stored total is 4 * 6 = 24, and
        // landscape rows as 3.
        grid.findViewById(R.id.doneBtn).performClick();
        Launcher.idle();
        assertEquals(24, LauncherPrefs.getDesktopAppDrawerPortraitTotal(prefs.get()));
        assertEquals(3, LauncherPrefs.getDesktopAppDrawerLandscapeRows(prefs.get()));

        // Drag, shake and auto-wallpaper are stored elsewhere; the page shows them on resume.
        LauncherPrefs.saveBoolean(prefs.get(), "enable_dragging", true);
        LauncherPrefs.saveBoolean(prefs.get(), "shake_auto_arrange", true);
        LauncherPrefs.saveBoolean(prefs.get(), "auto_change_wallpapers", true);
        // The values were written straight to preferences, so only the page re-reading them on
        // resume can tick the switches.
        reopenPrefs();
        assertTrue(checked(tab, R.id.dragDesktopSwitch));
        assertTrue(checked(tab, R.id.shaketoAutoArrangeSwitch));
        assertTrue(checked(tab, R.id.autoChangewallpaperSwitch));

        MainActivity main = backHome();
        int ui = main.getWindow().getDecorView().getSystemUiVisibility();
        // Masking both flags and expecting FULLSCREEN alone means the status bar is hidden and the
        // navigation bar is not, matching the two switches.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        RecyclerView desktop = main.findViewById(R.id.MyPCRecyclerView);
        // The desktop uses the new grid: 24 cells in 6 columns.
        assertEquals(24, desktop.getAdapter().getItemCount());
        assertEquals(6, ((GridLayoutManager) desktop.getLayoutManager()).getSpanCount());
    }

    // Job 2: tab 4, the animation flags; the start menu and live tiles read them.
    @Test
    public void animationsTabStoresFlagsThatTheStartMenuFollows() {
        openTab(R.id.animationlayout);
        View tab = page(AnimationPrefFragment.class);
        // Turning off the start-menu and live-tile flags leaves the master switch on.
        tap(tab, R.id.enableAnimationsStartMenu);
        tap(tab, R.id.enableAnimationsLiveTiles);
        assertFalse(checked(tab, R.id.enableAnimationsStartMenuSwitch));
        assertFalse(checked(tab, R.id.enableAnimationsLiveTilesSwitch));
        assertTrue(checked(tab, R.id.enableAnimationsSwitch));
        MainActivity main = backHome();
        assertFalse(startMenuAnimates(main));
        assertFalse(LauncherHelper.areLiveTileAnimationsEnabled(main)); // what the Photos tile reads

        // Start menu back on with the master switch off: no animation; master on again: animated.
        backToPrefs();
        // The start-menu flag is turned back on first, then the master switch off, so the next
        // check shows the master switch overriding it.
        tap(tab, R.id.enableAnimationsStartMenu);
        tap(tab, R.id.enableAnimations);
        assertFalse(checked(tab, R.id.enableAnimationsSwitch));
        assertFalse(startMenuAnimates(backHome()));
        backToPrefs();
        tap(tab, R.id.enableAnimations);
        // With both on again the start menu animates, so the earlier false came from the flags and
        // not from a lasting change.
        assertTrue(startMenuAnimates(backHome()));
    }

    /** Opens and closes the start menu; true if its app list got a layout animation. */
    private static boolean startMenuAnimates(MainActivity main) {
        // Opens the menu, samples whether its app list has a layout animation, then closes it, so
        // repeated calls start from a closed menu.
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        boolean animated = ((RecyclerView) main.findViewById(R.id.appsRecyclerView)).getLayoutAnimation() != null;
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        return animated;
    }

    // Job 3: tab 5, taskbar colour (premium), clock seconds, slots and battery icon.
    @Test
    public void taskbarTabChangesTheTaskbar() {
        // Recorded before openTab, so the premium colour row opens the colour dialog instead of
        // the purchase screen.
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        openTab(R.id.taskbarlayout);
        View tab = page(TaskbarPrefFragment.class);

        tap(tab, R.id.backgroundColorLayout);
        Dialog colours = latestDialog();
        assertEquals("Select Taskbar background color", ((TextView) colours.findViewById(R.id.title)).getText().toString());
        RecyclerView swatches = colours.findViewById(R.id.colorRV);
        swatches.findViewHolderForAdapterPosition(4).itemView.performClick(); // blue_600
        ((SeekBar) colours.findViewById(R.id.transparencySeekbar)).setProgress(50);
        colours.findViewById(R.id.doneChanges).performClick();
        // 50 percent gives 127.5, rounded to 128 (0x80), hence the "#80" prefix; the resource's
        // own alpha is masked off.
        int blue = prefs.get().getResources().getColor(R.color.blue_600) & 0xffffff;
        String stored = LauncherPrefs.getTaskbarBgColor(prefs.get());
        assertEquals(String.format("#80%06X", blue), stored);

        // The date row turns clock seconds on, shown by EnableSecondsSwitch.
        tap(tab, R.id.customiseDateLayout);
        tap(tab, R.id.forceShowBatteryIcon);
        assertTrue(checked(tab, R.id.EnableSecondsSwitch));
        assertTrue(checked(tab, R.id.forceShowBatteryIconSwitch));

        tap(tab, R.id.enabledPinnedItems);
        Dialog slots = latestDialog();
        Switch slot2 = slots.findViewById(R.id.shortcut2);
        // Slot 2 starts on; one click turns it off and saves it before the dialog is closed.
        assertTrue(slot2.isChecked());
        slot2.performClick();
        assertFalse(slot2.isChecked());
        assertFalse(LauncherPrefs.getBoolean(prefs.get(), "pinned_apps_2_enabled", true));
        slots.findViewById(R.id.closeDialog).performClick();

        MainActivity main = backHome();
        assertEquals(Color.parseColor(stored), ((ColorDrawable) main.findViewById(R.id.bottombar).getBackground()).getColor());
        // With seconds on, the taskbar clock's 12-hour format reads "kk:mm:ss", an hour field
        // running from 1 to 24.
        assertEquals("kk:mm:ss", ((TextClock) main.findViewById(R.id.simpleTextClock)).getFormat12Hour().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.forcedBatteryLayout).getVisibility());
        // Only the disabled slot disappears from the taskbar; slot 1 stays.
        assertEquals(View.GONE, main.findViewById(R.id.pinnedIntent2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinnedIntent1).getVisibility());
    }

    // Job 4: tab 6, each special permission shows its state and asks for it.
    @Test
    public void permissionsTabShowsStatesAndAsksForEach() {
        AppOpsManager appOps = Launcher.app().getSystemService(AppOpsManager.class);
        String pkg = Launcher.app().getPackageName();
        // The write-settings app op is set to errored, so that row starts as not granted along
        // with the other four in a fresh environment.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);
        SetPreferenceActivity activity = openTab(R.id.othersettings);
        View tab = page(OtherSettingsFragment.class);
        String notGranted = "Permission not granted. Tap to grant now.";
        // Five result rows, one per special permission, all checked against the same text.
        assertRows(tab, notGranted, R.id.resultPerm1, R.id.resultPerm2, R.id.resultPerm3, R.id.resultPerm4, R.id.resultPerm5);

        tap(tab, R.id.writeSettingsPermission);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted(activity).getAction());
        tap(tab, R.id.adminPermission);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted(activity).getAction());
        tap(tab, R.id.notificationsPermission);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(activity).getAction());
        tap(tab, R.id.accessibilityPermission);
        // Accessibility is started for a result, unlike the three rows before it.
        ShadowActivity.IntentForResult accessibility = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.intent.getAction());
        // Only the low 16 bits are compared because the support library puts the requesting
        // fragment's index in the higher bits of the request code.
        assertEquals(Constants.ACCESSIBILITY_REQUEST, accessibility.requestCode & 0xffff);

        // The user grants write settings, admin, notification access and storage.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        // Admin is granted by marking this app's admin receiver active in the device policy
        // shadow.
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, MyAdmin.class));
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.torridex.wxlauncher.service.NotificationService");
        // Accessibility needs both the global enabled flag and this app's service in the enabled
        // list.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/" + RecentAppsService.class.getCanonicalName());
        tap(tab, R.id.storagePermission);
        // Storage is a runtime permission request; Robolectric shows no system dialog, so the
        // request code is read back and the grant is delivered by hand.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int storageCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(storageCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted storage request answers with this toast.
        assertEquals("Please continue with the task now.", ShadowToast.getTextOfLatestToast());
        // Resuming the page makes it re-read all five states.
        reopenPrefs();
        assertRows(tab, "Permission granted successfully.",
                R.id.resultPerm1, R.id.resultPerm2, R.id.resultPerm3, R.id.resultPerm4, R.id.resultPerm5);

        // Removing admin: confirm, and the row turns back to "not granted".
        tap(tab, R.id.adminPermission);
        // Removing admin asks first; OK in that dialog withdraws it.
        latestDialog().findViewById(R.id.okBtn).performClick();
        Launcher.idle();
        // Only the admin row is checked again; the others keep their granted text.
        assertRows(tab, notGranted, R.id.resultPerm2);
    }

    /**
     * Every listed row must show exactly text.
     */
    private static void assertRows(View tab, String text, int... ids) {
        for (int id : ids) {
            assertEquals(text, ((TextView) tab.findViewById(id)).getText().toString());
        }
    }

    // Job 5: tab 7, the purchase rows and the outside links.
    @Test
    public void aboutTabOpensPurchaseScreensAndLinks() {
        SetPreferenceActivity activity = openTab(R.id.moresettings);
        View tab = page(AboutSettingsFragment.class);
        String pkg = activity.getPackageName();
        tap(tab, R.id.proversion);
        // The two purchase rows start their activities directly.
        assertEquals(BuyProVersionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        tap(tab, R.id.recentappsWidget);
        assertEquals(BuyRecentWidgetVersionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        tap(tab, R.id.shareapp);
        // Share is wrapped in an outer intent that carries it under EXTRA_INTENT, as a chooser
        // does, so the inner intent is unwrapped before checking.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must include this package's id so the shared link points at this app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + pkg));
        tap(tab, R.id.likeus);
        assertEquals("https://www.facebook.com/ExamplePage", nextStarted(activity).getDataString());
        tap(tab, R.id.rate);
        assertEquals("market://details?id=" + pkg, nextStarted(activity).getDataString());
        tap(tab, R.id.moreapps);
        // The more-apps row opens a market search URI.
        assertTrue(nextStarted(activity).getDataString().startsWith("market://search"));
        tap(tab, R.id.deviceSupport);
        // Support mail is wrapped the same way as share, with the address in EXTRA_EMAIL.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // Job 6: the purchase screens; unpaid here, and a recorded purchase unlocks premium.
    @Test
    public void purchaseScreensStayUnpaidUntilAPurchaseCompletes() {
        SetPreferenceActivity activity = openTab(R.id.taskbarlayout);
        // The colour row is premium and the user is free, so it starts the pro purchase screen
        // checked below.
        tap(page(TaskbarPrefFragment.class), R.id.backgroundColorLayout); // premium row, free user
        ActivityController<BuyProVersionActivity> buyPro = Robolectric.buildActivity(BuyProVersionActivity.class,
                nextStarted(activity)).setup();
        Launcher.idle();
        TextView status = buyPro.get().findViewById(R.id.buyStatusText);
        assertEquals("Not purchased yet.", status.getText().toString());
        // With no purchase recorded, Buy fails and premium stays off.
        tap(buyPro.get().getWindow().getDecorView(), R.id.buyBtn);
        assertTrue(status.getText().toString().contains("could not be completed"));
        assertFalse(LauncherPrefs.hasPremium(activity));

        // Without premium the add-on's Buy leads to the pro screen.
        ActivityController<BuyRecentWidgetVersionActivity> buyWidget = Robolectric.buildActivity(
                BuyRecentWidgetVersionActivity.class).setup();
        Launcher.idle();
        tap(buyWidget.get().getWindow().getDecorView(), R.id.buyBtn);
        // Without premium the add-on's Buy sends the user to the pro screen and leaves the add-on
        // unset.
        assertEquals(BuyProVersionActivity.class.getName(), nextStarted(buyWidget.get()).getComponent().getClassName());
        assertFalse(LauncherPrefs.getBoolean(activity, "hasRecentWidget", false));

        // The store completes both purchases.
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        // Once both purchases are recorded, each screen's Buy finds them and unlocks its feature.
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "recent_apps_widget");
        tap(buyPro.get().getWindow().getDecorView(), R.id.buyBtn);
        assertTrue(LauncherPrefs.hasPremium(activity));
        tap(buyWidget.get().getWindow().getDecorView(), R.id.buyBtn);
        assertTrue(LauncherPrefs.isRecentWidgetEnabled(activity));

        // Premium pages follow: the taskbar colour row opens the colour dialog, the add-on row goes.
        prefs = Robolectric.buildActivity(SetPreferenceActivity.class,
                new Intent(Launcher.app(), SetPreferenceActivity.class).putExtra("type", 5)).setup();
        // Opened directly with type 5, the taskbar tab, without going through the hub; prefs now
        // points at this new screen, so page reads its fragments.
        Launcher.idle();
        tap(page(TaskbarPrefFragment.class), R.id.backgroundColorLayout);
        assertNotNull(latestDialog().findViewById(R.id.colorRV));
        // Moving to tab 7 attaches the about page, where the add-on row is hidden once the add-on
        // is owned.
        prefs.get().selectTab(7);
        Launcher.idle();
        assertEquals(View.GONE, page(AboutSettingsFragment.class).findViewById(R.id.recentappsWidget).getVisibility());
    }

    // Job 7: the licence list from the settings menu.
    @Test
    public void licencesListEachLibraryAndOpenItsLinks() {
        SetPreferenceActivity activity = openTab(R.id.moresettings);
        // The menu item is clicked through the activity shadow, as no real menu is shown.
        shadowOf(activity).clickMenuItem(R.id.action_opensource_licenses);
        OSlicenses licences = Robolectric.buildActivity(OSlicenses.class, nextStarted(activity)).setup().get();
        Launcher.idle();
        RecyclerView list = licences.findViewById(R.id.licensesRV);
        // Three libraries are listed, with GSON at position 1.
        assertEquals(3, list.getAdapter().getItemCount());
        View gson = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("GSON", ((TextView) gson.findViewById(R.id.licenseName)).getText().toString());
        // Each row has two links, the project's source and its licence text, each opened as a VIEW
        // intent.
        gson.findViewById(R.id.licensePCode).performClick();
        assertEquals("https://github.com/google/gson", nextStarted(licences).getDataString());
        gson.findViewById(R.id.licenseUrl).performClick();
        assertEquals("https://github.com/google/gson/blob/master/LICENSE", nextStarted(licences).getDataString());
    }
}
