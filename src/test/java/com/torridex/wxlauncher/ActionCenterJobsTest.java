/*
 * Robolectric tests of the action center: the drawer opened from the taskbar button, its quick
 * tiles, and the notifications that NotificationService relays into per-app groups. Those groups
 * are stored through LauncherPrefs and shown in the main list and in a per-group dialog. Each test
 * starts with a fresh LocalBroadcastManager and three installed example apps, then drives
 * MainActivity through the Launcher helpers and reads results from shadows and prefs. Premium and
 * notification access are set before the home start meant to see them, because capture and the
 * intro notification are checked only with both in place.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.torridex.wxlauncher.helpers.BluetoothHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.FolderItem;
import com.torridex.wxlauncher.service.NotificationService;
import com.torridex.wxlauncher.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Issue 7: the action center drawer, its quick tiles and the captured notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // tall enough for all tiles and three notification groups
public class ActionCenterJobsTest {

    @Before
    public void newProcess() throws Exception {
        // The support LocalBroadcastManager is a process-wide singleton; a new process starts without it.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a new manager, so receivers
        // registered by activities from earlier tests no longer get this test's broadcasts.
        instance.set(null, null);
        // The labels Mail, Chat and News are what groupRow matches in each notification group row.
        Launcher.install("com.example.mail", "Mail");
        Launcher.install("com.example.chat", "Chat");
        Launcher.install("com.example.news", "News");
    }

    // Job 1
    @Test
    public void taskbarButtonOpensAndClosesActionCenterAndEnableButtonOpensAccessSettings() {
        MainActivity main = Launcher.startHome().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View enable = main.findViewById(R.id.enableNotificationsBtn);

        main.findViewById(R.id.actionCenterBtn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // later check sees only activities started after it.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.actionCenterBtn).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));

        // Access granted while the drawer is closed is picked up on the next opening, which hides
        // the enable button.
        grantNotificationAccess();
        main.findViewById(R.id.actionCenterBtn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(View.GONE, enable.getVisibility());
    }

    // Job 2
    @Test
    public void quickTilesDoWhatTheirLabelsSay() {
        // The flash feature is declared so the Flash tile has a torch to drive, and write-settings
        // access is denied so the Rotate tile has to ask for it first.
        shadowOf(Launcher.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AppOpsManager appOps = (AppOpsManager) Launcher.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Launcher.app().getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        LauncherPrefs.saveBoolean(main, "VPN_tile", false); // unticked in settings, then back home
        // The pause and resume mimic a return from settings; the checks below expect the tiles to
        // be re-read then, leaving 11 with none labelled VPN.
        home.pause().resume();
        main.findViewById(R.id.actionCenterBtn).performClick();
        settle(main.findViewById(R.id.drawer_layout));
        RecyclerView tiles = main.findViewById(R.id.ActionXCenterTilesRV);
        assertEquals(11, tiles.getAdapter().getItemCount());
        assertNull(tile(tiles, "VPN"));

        Map<String, String> opens = Map.of("Airplane", Settings.ACTION_WIRELESS_SETTINGS, "Wifi", Settings.ACTION_WIFI_SETTINGS,
                "Location", Settings.ACTION_LOCATION_SOURCE_SETTINGS, "Settings", Settings.ACTION_SETTINGS,
                "Timeout", Settings.ACTION_DISPLAY_SETTINGS, "Brightness", Settings.ACTION_DISPLAY_SETTINGS);
        // Map.of has no fixed iteration order, so the assertion message names the tile whose
        // intent did not match.
        for (Map.Entry<String, String> e : opens.entrySet()) {
            tile(tiles, e.getKey()).performClick();
            assertEquals(e.getKey(), e.getValue(), shadowOf(main).getNextStartedActivity().getAction());
        }
        // Data and Hotspot start explicit settings components rather than actions, so the
        // component class name is compared.
        tile(tiles, "Data").performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tile(tiles, "Hotspot").performClick();
        assertEquals("com.android.settings.TetherSettings", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With activity checks on, Robolectric throws when no activity resolves the intent; the
        // test expects the tile to start nothing and not crash.
        shadowOf(Launcher.app()).checkActivities(true); // a phone without that tethering screen
        tile(tiles, "Hotspot").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Checks are switched off again so later tile taps need no resolvable activity.
        shadowOf(Launcher.app()).checkActivities(false);

        // The starting state is read first because the test does not set it; one tap must flip it
        // either way.
        boolean bluetooth = BluetoothHelper.isBluetoothEnabled();
        tile(tiles, "Bluetooth").performClick();
        assertEquals(!bluetooth, BluetoothHelper.isBluetoothEnabled());
        // Pressed and held, it opens the Bluetooth settings and leaves Bluetooth as it was on release.
        View held = tile(tiles, "Bluetooth");
        // Both events share the down time, as a real gesture does, and the looper is advanced 1000
        // ms between them, well past the long-press timeout.
        long down = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Launcher.idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // This is still the flipped value from the tap above: the long press opens settings
        // without toggling Bluetooth again.
        assertEquals(!bluetooth, BluetoothHelper.isBluetoothEnabled());

        // The first tap leaves MainActivity.camera in torch mode and previewing; the reference is
        // kept so the release by the second tap can be checked on that same camera.
        tile(tiles, "Flash").performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, MainActivity.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(MainActivity.camera).isPreviewing());
        Camera torch = MainActivity.camera;
        tile(tiles, "Flash").performClick();
        assertTrue(shadowOf(torch).isReleased());

        // Rotation asks for write-settings access first, and toggles once it is granted.
        tile(tiles, "Rotate").performClick();
        // A started-for-result intent is read because the tile waits for the permission result;
        // the -1 default shows nothing was written while access was denied.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals(-1, Settings.System.getInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // Access is allowed before the result is delivered, so the result handler finds it and
        // turns auto-rotation on, writing 1.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(1, Settings.System.getInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // With access in place, a second tap writes 0 without asking again.
        tile(tiles, "Rotate").performClick();
        assertEquals(0, Settings.System.getInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    // Job 3
    @Test
    public void postedNotificationIsStoredInItsAppGroupAndRemovedOneLeaves() {
        MainActivity main = premiumHomeWithAccess();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The two mail posts, ids 1 and 2, fall into one group by package, and the chat post forms
        // a second group.
        service.onNotificationPosted(sbn("com.example.mail", 1, "Anna", "Lunch today?", 1000));
        service.onNotificationPosted(sbn("com.example.chat", 7, "Team", "Standup at ten", 3000));
        service.onNotificationPosted(sbn("com.example.mail", 2, "Ben", "Report attached", 2000));
        // LocalBroadcastManager hands sendBroadcast to the main thread, so nothing is stored until
        // the looper idles here.
        Launcher.idle();

        FolderItem mail = LauncherPrefs.findNotificationModel(main, "com.example.mail");
        assertEquals(2, mail.getChildren().size());
        assertEquals(1, LauncherPrefs.findNotificationModel(main, "com.example.chat").getChildren().size());
        // The group row shows the newest text; the group's list shows title and text on their own lines.
        assertEquals("Report attached", text(groupRow(main, "Mail"), R.id.notDescription));
        groupRow(main, "Mail").performClick();
        Launcher.idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.singleGroupNotifications);
        // Position 0 of the group list is the mail post with post time 2000, the newest.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ben", text(first, R.id.notificationTitle));
        assertEquals("Report attached", text(first, R.id.notDescription));
        ShadowDialog.getLatestDialog().dismiss();

        service.onNotificationRemoved(sbn("com.example.mail", 1, "Anna", "Lunch today?", 1000));
        Launcher.idle();
        mail = LauncherPrefs.findNotificationModel(main, "com.example.mail");
        assertEquals(1, mail.getChildren().size());
        // After the removal the group holds one child, level reads 1 and the row count shows 1;
        // the remaining child's title is read through getIconUrl.
        assertEquals(1, mail.level);
        assertEquals("Ben", mail.getChildren().get(0).getIconUrl());
        assertEquals("1", text(groupRow(main, "Mail"), R.id.notificationCount));
    }

    // Job 3, free path: nothing is captured and no intro is posted (job 5).
    @Test
    public void freeUserWithAccessCapturesNothingAndGetsNoIntro() {
        grantNotificationAccess();
        // Home is started twice, as on the premium path, so anything that only a second start
        // would capture or post is also covered.
        Launcher.startHome();
        MainActivity main = Launcher.startHome().get();
        assertEquals("Please consider buying WX Launcher license to start showing notifications.", ShadowToast.getTextOfLatestToast());
        Robolectric.buildService(NotificationService.class).create().get()
                .onNotificationPosted(sbn("com.example.mail", 1, "Anna", "Lunch today?", 1000));
        Launcher.idle();
        // Afterwards there is neither a stored group nor a posted system notification.
        assertTrue(LauncherPrefs.getNotificationModels(main).isEmpty());
        assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    // Mended: the receiver was registered again by every Refresh, and kept by a closed home,
    // storing each notification once more.
    @Test
    public void afterRefreshOrAClosedHomeANotificationIsStoredOnce() {
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        grantNotificationAccess();
        Launcher.startHome(); // stores the entitlement
        // Three homes are started: the first stores the entitlement, the second is destroyed, and
        // the third is refreshed with reload. A receiver left behind by the destroyed home or by
        // reload would store the post a second time.
        Launcher.startHome().pause().stop().destroy();
        MainActivity main = Launcher.startHome().get();
        main.reload();
        // waitForApps lets the reload finish before the notification is posted.
        Launcher.waitForApps();
        Robolectric.buildService(NotificationService.class).create().get()
                .onNotificationPosted(sbn("com.example.chat", 7, "Team", "Standup at ten", 3000));
        Launcher.idle();
        // One child means exactly one receiver stored the broadcast.
        assertEquals(1, LauncherPrefs.findNotificationModel(main, "com.example.chat").getChildren().size());
    }

    // Mended: the group sort never ordered anything; groups are stored oldest first.
    @Test
    public void storedGroupsAreOrderedByTheirNewestNotification() {
        MainActivity main = premiumHomeWithAccess();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(sbn("com.example.mail", 1, "Anna", "Lunch today?", 1000));
        service.onNotificationPosted(sbn("com.example.chat", 7, "Team", "Standup at ten", 3000));
        service.onNotificationPosted(sbn("com.example.mail", 2, "Ben", "Report attached", 5000));
        Launcher.idle();
        ArrayList<FolderItem> groups = LauncherPrefs.getNotificationModels(main);
        // Mail's newest post time is 5000 and chat's is 3000, so chat comes first even though a
        // mail post arrived before it.
        assertEquals("com.example.chat", groups.get(0).getTitle());
        assertEquals("com.example.mail", groups.get(1).getTitle());
    }

    // Job 4
    @Test
    public void notificationListGroupsOpensLaunchesDismissesAndClears() {
        MainActivity main = premiumHomeWithAccess();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(sbn("com.example.mail", 1, "Anna", "Lunch today?", 1000));
        service.onNotificationPosted(sbn("com.example.mail", 2, "Ben", "Report attached", 2000));
        service.onNotificationPosted(sbn("com.example.chat", 7, "Team", "Standup at ten", 3000));
        service.onNotificationPosted(sbn("com.example.news", 9, "Daily", "Headlines", 4000));
        Launcher.idle();
        RecyclerView groups = main.findViewById(R.id.notifiactionsRV);
        // Four posts from three packages give three group rows.
        assertEquals(3, groups.getAdapter().getItemCount());
        View mailRow = groupRow(main, "Mail");
        assertEquals("2", text(mailRow, R.id.notificationCount));
        // The row time is the group's newest post time, 2000 ms after the epoch, formatted in the
        // default time zone with this pattern.
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa").format(2000L), text(mailRow, R.id.notificationTime));

        // The group opens its list, newest first; dismiss one, then tap the other to open its app.
        mailRow.performClick();
        Launcher.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.singleGroupNotifications);
        assertEquals(2, list.getAdapter().getItemCount());
        // Removing position 0 drops the newer mail post (id 2); the older one then moves to
        // position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeNotification).performClick();
        Launcher.idle();
        assertEquals(1, LauncherPrefs.findNotificationModel(main, "com.example.mail").getChildren().size());
        View anna = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anna", text(anna, R.id.notificationTitle));
        anna.performClick();
        // Tapping the last child launches its package, and with no children left the whole mail
        // group is gone from prefs.
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getPackage());
        assertNull(LauncherPrefs.findNotificationModel(main, "com.example.mail"));
        dialog.findViewById(R.id.dismiss).performClick();
        Launcher.idle();
        // Closing the dialog refreshes the main list, which then holds only the chat and news
        // groups.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.notifiactionsRV)).getAdapter().getItemCount());

        // Dismissing a group removes it; clear all empties the list.
        groupRow(main, "Chat").findViewById(R.id.removeNotificationsGroup).performClick();
        Launcher.idle();
        assertNull(LauncherPrefs.findNotificationModel(main, "com.example.chat"));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.notifiactionsRV)).getAdapter().getItemCount());
        // Clear all empties both the shown list and the stored groups.
        main.findViewById(R.id.cancelActiveNotifications).performClick();
        Launcher.idle();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.notifiactionsRV)).getAdapter().getItemCount());
        assertTrue(LauncherPrefs.getNotificationModels(main).isEmpty());
    }

    // Job 5
    @Test
    public void introNotificationIsPostedOnceWithAccessAndPremium() {
        MainActivity main = premiumHomeWithAccess();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is exactly one notification, the intro with id 2, and this start also leaves the
        // drawer open on the action center.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Action XCenter", shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        manager.cancelAll(); // the user swipes it away
        // A later home start does not post the intro again once it has been cleared.
        Launcher.startHome();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * A returning premium user with notification access: the first start stores the entitlement on
     * resume, the next start captures notifications.
     */
    private static MainActivity premiumHomeWithAccess() {
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        grantNotificationAccess();
        Launcher.startHome();
        // This check fails at setup if the first start did not store premium, rather than in the
        // assertions that depend on it.
        assertTrue(LauncherPrefs.hasPremium(Launcher.app()));
        return Launcher.startHome().get();
    }

    private static void grantNotificationAccess() {
        // The package/class component string in enabled_notification_listeners is the form Android
        // keeps for granted listeners.
        Settings.Secure.putString(Launcher.app().getContentResolver(), "enabled_notification_listeners",
                Launcher.app().getPackageName() + "/" + NotificationService.class.getName());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here. */
    private static void settle(DrawerLayout drawer) {
        // Each round runs pending main-thread work, then advances the drawer's scroller; the tests
        // rely on four rounds finishing the slide.
        for (int i = 0; i < 4; i++) {
            Launcher.idle();
            drawer.computeScroll();
        }
    }

    private static View tile(RecyclerView tiles, String label) {
        Launcher.idle(); // a tap rebinds the tiles
        // Only laid-out tiles have a view holder, so this search depends on the screen fitting
        // every tile.
        for (int p = 0; p < tiles.getAdapter().getItemCount(); p++) {
            View tile = tiles.findViewHolderForAdapterPosition(p).itemView;
            if (label.equals(text(tile, R.id.titleTitle))) {
                return tile;
            }
        }
        // The method returns null rather than failing, so a tile that should be absent, such as
        // VPN, can be asserted.
        return null;
    }

    private static View groupRow(MainActivity main, String appLabel) {
        RecyclerView groups = main.findViewById(R.id.notifiactionsRV);
        Launcher.idle();
        for (int p = 0; p < groups.getAdapter().getItemCount(); p++) {
            View row = groups.findViewHolderForAdapterPosition(p).itemView;
            if (appLabel.equals(text(row, R.id.appName))) {
                return row;
            }
        }
        // Unlike tile, a missing group fails at once, since every caller expects the row to exist.
        throw new AssertionError("no group row for " + appLabel);
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static StatusBarNotification sbn(String pkg, int id, String title, String text, long postTime) {
        Notification notification = new Notification.Builder(Launcher.app(), "messages")
                .setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The package, id and post time set here are what NotificationService copies into the
        // broadcast; the tag is null and the uid is this process's.
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), postTime);
    }
}
