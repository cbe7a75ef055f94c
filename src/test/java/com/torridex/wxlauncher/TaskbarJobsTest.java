/*
 * Robolectric tests cover the home screen's taskbar: the start button, four pinned slots, the
 * recents button, status icons, battery, clock and date, and the shortcuts panel. Before each test
 * Glide is rebuilt with a global listener that records, per view, the model it delivered into
 * glideModels. glideModel then runs the main looper until an entry for the view appears and
 * removes it, so each check uses up one load. Started screens are read as intents from the
 * activity's shadow through nextStarted, and dialogs through ShadowDialog. Settings are changed
 * with LauncherPrefs, and a pause and resume makes the home apply them.
 */
package com.torridex.wxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.service.RecentAppsService;
import com.torridex.wxlauncher.ui.BuyProVersionActivity;
import com.torridex.wxlauncher.ui.BuyRecentWidgetVersionActivity;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The taskbar's jobs, run from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskbarJobsTest {

    /** What Glide last delivered into each view, so icon loads can be followed. */
    private final Map<View, Object> glideModels = new HashMap<>();

    /**
     * Any Glide singleton left from an earlier test is torn down first, so that the listener is
     * attached to a fresh instance before the home starts loading icons.
     */
    @Before
    public void watchGlide() {
        Glide.tearDown();
        Glide.init(Launcher.app(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                // Returning false from either callback lets Glide go on to update the target as
                // usual, so the views still get their images.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source, boolean first) {
                // Only view targets have a view to key on; other targets are ignored, and a later
                // load into the same view replaces the earlier entry.
                if (target instanceof ViewTarget) {
                    glideModels.put(((ViewTarget<?, ?>) target).getView(), model);
                }
                return false;
            }
        }));
    }

    @After
    public void dropGlide() {
        // Tearing down after each test keeps this test's listener and map from receiving loads in
        // the next test.
        Glide.tearDown();
    }

    @Test
    public void startButtonTapTogglesStartMenuAndLongPressOpensSettings() {
        MainActivity main = Launcher.startHome().get();
        View startLayout = main.findViewById(R.id.startLayout);

        // Each click is followed by an idle before the start layout's visibility is read; the
        // first click shows the menu and the second hides it.
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        assertEquals(View.VISIBLE, startLayout.getVisibility());
        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        assertEquals(View.GONE, startLayout.getVisibility());

        main.findViewById(R.id.startBtn).performLongClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pinnedSlotsShowTheirAppsAndLaunchThem() throws InterruptedException {
        Launcher.install("com.example.sms", "Messages");
        Launcher.install("com.example.alpha", "Alpha");
        // Alpha gets a ColorDrawable as its icon on the shadow package manager; assertSame later
        // proves the slot shows that exact object, not an image loaded by Glide.
        Drawable alphaIcon = new ColorDrawable(0xff00ff00);
        shadowOf(Launcher.app().getPackageManager()).setUnbadgedApplicationIcon("com.example.alpha", alphaIcon);
        // Setting the default SMS app in secure settings is what makes slot 1 open
        // com.example.sms.
        Settings.Secure.putString(Launcher.app().getContentResolver(), "sms_default_application", "com.example.sms");
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        // Slot 2 shows the internet icon before the change; this entry is removed when read, so
        // the later slot 2 check reads the ImageView's drawable instead.
        assertEquals(R.drawable.internet_icon, glideModel(main.findViewById(R.id.pinnedIntent2)));
        // as chosen in Settings: Alpha in slot 2, slot 4 switched on; back to home
        LauncherPrefs.saveString(main, "pinned_apps_2", "com.example.alpha");
        LauncherPrefs.saveBoolean(main, "pinned_apps_4_enabled", true);
        home.pause().resume();
        Launcher.idle();

        // After the return to home, slot 1 shows the message icon and slot 3 the call icon. Slot
        // 4, once switched on, shows the contact calendar icon, yet its click below opens a dial
        // intent with the data "tel:+".
        assertEquals(R.drawable.ic_message_black_48dp, glideModel(main.findViewById(R.id.pinnedIntent1)));
        assertSame(alphaIcon, ((ImageView) main.findViewById(R.id.pinnedIntent2)).getDrawable());
        assertEquals(R.drawable.call_icon, glideModel(main.findViewById(R.id.pinnedIntent3)));
        assertEquals(R.drawable.ic_perm_contact_calendar_white_24dp, glideModel(main.findViewById(R.id.pinnedIntent4)));

        main.findViewById(R.id.pinnedIntent1).performClick();
        assertEquals("com.example.sms", nextStarted(main).getPackage());
        main.findViewById(R.id.pinnedIntent2).performClick();
        assertEquals("com.example.alpha", nextStarted(main).getPackage());
        main.findViewById(R.id.pinnedIntent3).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted(main).getAction());
        main.findViewById(R.id.pinnedIntent4).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+", dial.getDataString());
    }

    @Test
    public void pinnedSlotLongPressUnpinsAndUninstallsItsOwnApp() {
        Launcher.install("com.example.alpha", "Alpha");
        Launcher.install("com.example.beta", "Beta");
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        LauncherPrefs.saveString(main, "pinned_apps_3", "com.example.alpha");
        LauncherPrefs.saveString(main, "pinned_apps_4", "com.example.beta");
        LauncherPrefs.saveBoolean(main, "pinned_apps_4_enabled", true);
        home.pause().resume();
        Launcher.idle();

        // slot 4: uninstall asks to delete Beta
        main.findViewById(R.id.pinnedIntent4).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, options.findViewById(R.id.unpinFromStartMenu).getVisibility());
        options.findViewById(R.id.uninstallApp).performClick();
        Intent delete = nextStarted(main);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.beta", delete.getDataString());

        // slot 3: still Alpha's; unpin returns the slot to the dialer
        main.findViewById(R.id.pinnedIntent3).performLongClick();
        options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.uninstallApp).performClick();
        assertEquals("package:com.example.alpha", nextStarted(main).getDataString());
        main.findViewById(R.id.pinnedIntent3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unpinFromStartMenu).performClick();
        // Unpinning writes the literal "default" into the slot key; the "" fallback tells that
        // written value apart from a missing key, and the slot goes back to opening the dialer.
        assertEquals("default", LauncherPrefs.getString(main, "pinned_apps_3", ""));
        main.findViewById(R.id.pinnedIntent3).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted(main).getAction());

        // slot 4 unpinned sits like the other built-in shortcuts
        main.findViewById(R.id.pinnedIntent4).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unpinFromStartMenu).performClick();
        assertEquals("default", LauncherPrefs.getString(main, "pinned_apps_4", ""));
        View slot3 = main.findViewById(R.id.pinnedIntent3);
        View slot4 = main.findViewById(R.id.pinnedIntent4);
        // Once unpinned, slot 4 must have the same padding on all four sides as slot 3, a built-in
        // shortcut.
        assertEquals(slot3.getPaddingLeft(), slot4.getPaddingLeft());
        assertEquals(slot3.getPaddingTop(), slot4.getPaddingTop());
        assertEquals(slot3.getPaddingRight(), slot4.getPaddingRight());
        assertEquals(slot3.getPaddingBottom(), slot4.getPaddingBottom());

        // a built-in shortcut offers no unpin or uninstall
        main.findViewById(R.id.pinnedIntent3).performLongClick();
        options = ShadowDialog.getLatestDialog();
        // For a built-in shortcut the dialog hides uninstall and shows a tip view.
        assertEquals(View.GONE, options.findViewById(R.id.uninstallApp).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.tipView).getVisibility());
    }

    @Test
    public void appPinnedFromStartMenuShowsInSlotAfterCloseAndRestart() throws InterruptedException {
        Launcher.install("com.example.alpha", "Alpha");
        Launcher.install("com.example.beta", "Beta");
        Drawable betaIcon = new ColorDrawable(0xff0000ff);
        shadowOf(Launcher.app().getPackageManager()).setUnbadgedApplicationIcon("com.example.beta", betaIcon);
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        assertEquals(R.drawable.internet_icon, glideModel(main.findViewById(R.id.pinnedIntent2)));

        main.findViewById(R.id.startBtn).performClick();
        Launcher.idle();
        RecyclerView apps = main.findViewById(R.id.appsRecyclerView);
        // Pinning takes three nested dialogs, each read as ShadowDialog's latest: long press the
        // row, then more options, pin to taskbar, and slot 2.
        View betaRow = rowOf(apps, "Beta");
        betaRow.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.moreOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pinItemToTaskBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shortcut2).performClick();
        Launcher.idle();

        // Choosing the slot closes the start menu. Slot 2 then shows Beta's own icon object,
        // launches Beta, and still does both after the home is destroyed and started again.
        assertEquals(View.GONE, main.findViewById(R.id.startLayout).getVisibility());
        assertSame(betaIcon, ((ImageView) main.findViewById(R.id.pinnedIntent2)).getDrawable());
        main.findViewById(R.id.pinnedIntent2).performClick();
        assertEquals("com.example.beta", nextStarted(main).getPackage());

        home.pause().stop().destroy();
        MainActivity again = Launcher.startHome().get();
        assertSame(betaIcon, ((ImageView) again.findViewById(R.id.pinnedIntent2)).getDrawable());
        again.findViewById(R.id.pinnedIntent2).performClick();
        assertEquals("com.example.beta", nextStarted(again).getPackage());
    }

    @Test
    public void recentAppsButtonOpensSystemRecentsForPremiumWithWidget() {
        // Both purchases and the accessibility service are set up before the home starts, so the
        // first click already takes the premium-with-widget path.
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "recent_apps_widget");
        enableAccessibilityService();
        MainActivity main = Launcher.startHome().get();

        main.findViewById(R.id.recentApps).performClick();
        // The button starts a service rather than an activity. The test builds RecentAppsService
        // from that intent and runs one start command (flags 0, startId 1); exactly one global
        // action, GLOBAL_ACTION_RECENTS, must follow.
        Intent command = shadowOf(Launcher.app()).getNextStartedService();
        assertEquals(RecentAppsService.class.getName(), command.getComponent().getClassName());
        RecentAppsService service = Robolectric.buildService(RecentAppsService.class, command).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertEquals((Integer) android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS,
                shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void recentAppsButtonLeadsToAccessibilitySettingsOrPurchase() {
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        View recent = main.findViewById(R.id.recentApps);

        // service off: the accessibility settings
        recent.performClick();
        // The accessibility settings are opened for a result, so they are read from the for-result
        // queue rather than through nextStarted.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // service on, free user: the pro version
        enableAccessibilityService();
        recent.performClick();
        assertEquals(BuyProVersionActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // premium without the widget: the widget's purchase screen
        BillingProcessor.recordPurchaseForTest(Launcher.app(), "premium_version");
        // Premium is picked up on the pause and resume; without the widget the button opens the
        // widget's purchase screen. In none of these three branches is a service started.
        home.pause().resume();
        Launcher.idle();
        recent.performClick();
        assertEquals(BuyRecentWidgetVersionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(shadowOf(Launcher.app()).getNextStartedService());
    }

    @Test
    public void statusIconsOpenTheirSystemSettings() {
        MainActivity main = Launcher.startHome().get();
        // The shortcuts panel is opened first so its icons can be clicked.
        main.findViewById(R.id.shortcutsBtn).performClick();

        // icons and screens are paired by index: both battery icons lead to battery saver
        // settings, and the hotspot icon is checked apart because it starts an explicit settings
        // component rather than an action.
        int[] icons = {R.id.networkIntent, R.id.wifiIntentShortcut, R.id.bluetoothIntentShortcut, R.id.soundIntent,
                R.id.batteryIntent, R.id.batteryIntent1};
        String[] screens = {Settings.ACTION_NETWORK_OPERATOR_SETTINGS, Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS,
                Settings.ACTION_BATTERY_SAVER_SETTINGS, Settings.ACTION_BATTERY_SAVER_SETTINGS};
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            assertEquals(screens[i], nextStarted(main).getAction());
        }
        main.findViewById(R.id.hotspotIntentShortcut).performClick();
        assertEquals("com.android.settings.TetherSettings", nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void batteryLevelAndChargingIconFollowTheBroadcast() throws InterruptedException {
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        // the forced battery layout switched on in Settings
        LauncherPrefs.saveBoolean(main, "taskbar_show_battery_icon", true);
        home.pause().resume();
        Launcher.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.forcedBatteryLayout).getVisibility());

        // Level 42 with USB power must show "42%" in both battery texts and the charging icon in
        // both battery views. Level 41 with plugged 0 shows "41%" and the plain battery icon.
        sendBattery(42, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("42%", ((TextView) main.findViewById(R.id.batteryTxt)).getText().toString());
        assertEquals("42%", ((TextView) main.findViewById(R.id.batteryTxt1)).getText().toString());
        assertEquals(R.drawable.battery_charging, glideModel(main.findViewById(R.id.batteryIntent)));
        assertEquals(R.drawable.battery_charging, glideModel(main.findViewById(R.id.batteryIntent1)));

        sendBattery(41, 0);
        assertEquals("41%", ((TextView) main.findViewById(R.id.batteryTxt1)).getText().toString());
        assertEquals(R.drawable.battery, glideModel(main.findViewById(R.id.batteryIntent)));
        assertEquals(R.drawable.battery, glideModel(main.findViewById(R.id.batteryIntent1)));
    }

    @Test
    public void clockShowsSecondsWhenSetAndDateOpensDateSettings() {
        ActivityController<MainActivity> home = Launcher.startHome();
        MainActivity main = home.get();
        TextClock clock = main.findViewById(R.id.simpleTextClock);
        // Without the setting the clock reads two digit pairs, such as 09:41; with seconds on it
        // gets a third pair, such as 09:41:07.
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
        LauncherPrefs.saveBoolean(main, "taskbar_show_clock_seconds", true);
        home.pause().resume();
        Launcher.idle();
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        Calendar today = Calendar.getInstance();
        String date = ((TextView) main.findViewById(R.id.dateText)).getText().toString();
        // The date must start with the two-digit day of the month and a space (day 5 gives "05 ")
        // and end with a comma directly followed by the current year.
        assertTrue(date, date.startsWith(String.format("%02d ", today.get(Calendar.DAY_OF_MONTH))));
        assertTrue(date, date.endsWith("," + today.get(Calendar.YEAR)));

        main.findViewById(R.id.dateTimeLayout).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void clockSecondsSettingAlsoWorksOnA24HourPhone() {
        // TIME_12_24 set to "24" puts TextClock into 24-hour mode, so the seconds setting is
        // checked in that mode, both turning on and turning back off.
        Settings.System.putString(Launcher.app().getContentResolver(), Settings.System.TIME_12_24, "24");
        ActivityController<MainActivity> home = Launcher.startHome();
        TextClock clock = home.get().findViewById(R.id.simpleTextClock);
        assertTrue(clock.is24HourModeEnabled());

        LauncherPrefs.saveBoolean(home.get(), "taskbar_show_clock_seconds", true);
        home.pause().resume();
        Launcher.idle();
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        LauncherPrefs.saveBoolean(home.get(), "taskbar_show_clock_seconds", false);
        home.pause().resume();
        Launcher.idle();
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void shortcutsButtonShowsAndHidesThePanel() {
        MainActivity main = Launcher.startHome().get();
        View panel = main.findViewById(R.id.shortCutsLayoutView);
        // The panel is hidden at start, and visibility is read right after each click without
        // idling, so the toggle takes effect within the click itself.
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.shortcutsBtn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.shortcutsBtn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Takes the next started activity off the shadow's queue, so repeated calls see successive
     * launches; it fails with "nothing was started" when the queue is empty.
     */
    private static Intent nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Idles until Glide has delivered an image into the view, and returns what it loaded. */
    private Object glideModel(View view) throws InterruptedException {
        // Glide decodes off the main thread, so the loop idles the main looper and sleeps 10 ms
        // until the view has an entry or 10 seconds pass. On timeout remove returns null and the
        // caller's assertion fails instead of hanging; removing the entry means a second call
        // waits for a new load.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!glideModels.containsKey(view) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return glideModels.remove(view);
    }

    /**
     * Only rows attached as children of the RecyclerView are searched; a label that is missing or
     * scrolled off throws an AssertionError naming it.
     */
    private static View rowOf(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(label + " is not in the list");
    }

    /**
     * Turns accessibility on and lists RecentAppsService in the "<package>/<class name>" form used
     * by the enabled-services setting.
     */
    private static void enableAccessibilityService() {
        Settings.Secure.putInt(Launcher.app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(Launcher.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Launcher.app().getPackageName() + "/" + RecentAppsService.class.getName());
    }

    private static void sendBattery(int level, int plugged) {
        // A sticky broadcast is kept, so a receiver registered later still gets the last level;
        // the idle delivers it before the caller reads the views.
        Launcher.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        Launcher.idle();
    }
}
