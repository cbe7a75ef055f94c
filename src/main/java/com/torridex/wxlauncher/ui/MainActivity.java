/*
 * Builds and drives the launcher home screen: desktop icon grid, start menu with app list and
 * tiles, taskbar with pinned slots, clock and battery, and a right-side action center with quick
 * tiles and stored notifications. On first run onCreate hands off to InitLauncherActivity, and its
 * result calls initViews then applySettings. Otherwise onCreate calls initViews and onResume calls
 * applySettings, which needs the views and layout managers that initViews sets up. Settings are
 * read from LauncherPrefs on each apply. Installed apps reach onAppsLoaded from the
 * LauncherSession cache or from InstalledAppsLoader, and notification broadcasts are stored in
 * prefs and then reloaded.
 */
package com.torridex.wxlauncher.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.ActionTileAdapter;
import com.torridex.wxlauncher.adapter.AppGridAdapter;
import com.torridex.wxlauncher.adapter.StartMenuAppsAdapter;
import com.torridex.wxlauncher.adapter.DesktopAdapter;
import com.torridex.wxlauncher.adapter.NotificationGroupAdapter;
import com.torridex.wxlauncher.touch.DesktopTouchCallback;
import com.torridex.wxlauncher.callbacks.ListCallback;
import com.torridex.wxlauncher.callbacks.ViewHolderCallback;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.model.FolderItem;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.model.SettingItem;
import com.torridex.wxlauncher.helpers.AdHelper;
import com.torridex.wxlauncher.helpers.AdminNoticeHelper;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.Constants;
import com.torridex.wxlauncher.helpers.DefaultSettings;
import com.torridex.wxlauncher.helpers.InstalledAppsLoader;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.helpers.SupportHelper;
import com.torridex.wxlauncher.helpers.SystemPermissions;
import com.torridex.wxlauncher.service.NotificationService;
import com.torridex.wxlauncher.service.RecentAppsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * The launcher's home screen, made up of the desktop icon grid, start menu, taskbar and action
 * center drawer. Desktop list changes and drag starts come in through onListReordered and
 * onStartDrag.
 */
public class MainActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler, ListCallback, ViewHolderCallback {

    /**
     * Tile grids for the start menu, with 2 columns in portrait and 3 in landscape.
     * setupShortcutTiles builds fresh ones on each call, so these first instances from initViews
     * are replaced.
     */
    private GridLayoutManager portraitAppsLayoutManager, landscapeAppsLayoutManager;
    /**
     * Desktop grid managers, built in initViews with 7 spans. loadDesktopIcons overwrites the span
     * count from prefs and installs the one that matches the stored "desktop_arrange_icons" value.
     */
    public GridLayoutManager leftToRightLayoutManager, topToBottomLayoutManager, bottomToTopLayoutManager,
            rightToLeftLayoutManager;
    /**
     * Static, so the open camera outlives this instance. turnOnFlashlight opens it, and
     * turnOffFlashlight releases it and sets it back to null.
     */
    public static Camera camera;
    /**
     * Both torch methods flip this before doing any camera work, so it follows the requested state
     * even when the device has no flash or opening the camera fails.
     */
    private boolean torchOn = false;
    /**
     * The activity itself, kept for prefs calls, for Glide and for the casts to Activity and
     * MainActivity further down.
     */
    private Context context = this;


    // app search feature lists/arrays
    private ArrayList<AppInfo> appList;
    /**
     * Index of the first visible row of the start menu app list. hideStartMenu saves it and
     * toggleStartMenu scrolls back to it.
     */
    private int savedScrollPosition = 0;

    private boolean initialized = false;

    // adapters
    private StartMenuAppsAdapter appsAdapter;
    private AppGridAdapter shortcutAdapter;
    private DesktopAdapter desktopAdapter;
    private ActionTileAdapter actionCenterAdapter;
    /**
     * Created by loadDesktopIcons only when "enable_dragging" is on, and detached on the next
     * load. onStartDrag calls it directly.
     */
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * A new adapter replaces this on each loadNotifications call.
     */
    NotificationGroupAdapter notificationsAdapter;

    // recyclerviews
    private RecyclerView appsRecycler, shortcutAppsRecycler, desktopRecycler;
    RecyclerView notificationsView;

    // layouts
    LinearLayout startLayout;
    RelativeLayout actionCenterLayout;
    private View shortcutsLayout;
    private View dateTimeLayout;


    // shortcut apps feature
    private String pinnedApp1Package = "";
    /**
     * Packages behind the pinned slots, read by the uninstall option of the long-press dialogs.
     * Slot 1's value is set both when the slot is built and on long press; slot 2's is set on long
     * press.
     */
    private String pinnedApp2Package = "";
    private String pinnedApp3Package = "";

    /**
     * The action center drawer panel; applyActionCenterColor paints its background.
     */
    private View navView;
    /**
     * Read again from SystemPermissions right before each use, so a permission changed in system
     * settings is picked up on return.
     */
    private boolean hasNotificationAccess = false;
    /**
     * Loaded from LauncherPrefs in loadNotifications and handed to the notification adapter.
     */
    HashMap<String, FolderItem> notificationMap;
    /**
     * Holds the most recent long-press dialog, so the dialog's own button listeners can dismiss
     * it.
     */
    Dialog pinnedOptionsDialog = null;
    private ProgressBar loadingBar;

    /**
     * The full start menu tile list. loadShortcutTiles refills this same list in place. Search
     * builds filtered copies and leaves this list untouched, so clearing the search can restore
     * it.
     */
    private ArrayList<AppEntry> shortcutApps = new ArrayList<>();

    /**
     * Created in onCreate and passed to every AppGridAdapter built in this class. hideStartMenu
     * empties its queue.
     */
    private Handler handler;

    private EditText searchField;
    /**
     * True while the search field accepts typing; the search button flips it.
     */
    private boolean searchMode;

    // start menu buttons
    private ImageView accountIcon, documentsIcon, picturesIcon, settingsIcon, powerIcon, pinnedIcon1, pinnedIcon2,
            pinnedIcon3, pinnedIcon4;
    private ImageView networkIcon, wifiIcon, bluetoothIcon, hotspotIcon, soundIcon, batteryIcon, taskbarBatteryIcon;
    private ImageView fullscreenToggleIcon;
    private TextView batteryText, taskbarBatteryText;
    private TextView dateText;
    private Button enableNotificationsButton;

    // Memory Aid for App Drawer Style
    // false means default style
    private boolean appDrawerShown = false;

    // in-app purchase checks
    private com.anjlab.android.iab.v3.BillingProcessor licenseChecker;

    /**
     * Sets the layout, applies DefaultSettings, binds the views that later methods reach through
     * fields, and creates the Handler and the billing processor before choosing the start path.
     * Both paths end in initViews; on the first-run path it runs from onActivityResult once
     * InitLauncherActivity returns.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // crash reporting
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        // The layout must be inflated before any findViewById below.
        setContentView(R.layout.activity_main);

        // apply default settings
        DefaultSettings.initialize(this);

        // Bound here because both start paths later use these fields, including onActivityResult,
        // which reaches loadingBar.
        loadingBar = findViewById(R.id.progressBar);
        shortcutsLayout = findViewById(R.id.shortCutsLayoutView);
        shortcutAppsRecycler = findViewById(R.id.shorcutappsRecyclerView);
        desktopRecycler = findViewById(R.id.MyPCRecyclerView);
        dateTimeLayout = findViewById(R.id.dateTimeLayout);

        // A no-argument Handler binds to the calling thread's looper. Here that is the main
        // thread, so tile adapters can post UI work to it.
        handler = new Handler();


        // set up in-app purchases
        String key = "YOUR_PLAY_LICENSE_KEY";
        // The processor calls back into this activity through the IBillingHandler methods below.
        // It is initialized in applySettings and released in onDestroy.
        licenseChecker = new com.anjlab.android.iab.v3.BillingProcessor(this, key, this);

        // "isDemoShown" decides the path. When it is unset the user goes through
        // InitLauncherActivity with INIT_LAUNCHER_REQUEST; when it is set the views are built
        // right away.
        if ( ! (LauncherPrefs.getBoolean(context,"isDemoShown",false)) ) {
            startActivityForResult(new Intent(getApplicationContext(),InitLauncherActivity.class),Constants.INIT_LAUNCHER_REQUEST);
        } else {
            initViews();
        }
    }

    /**
     * Does nothing until "isDemoShown" is set. After that it registers the battery receiver, and
     * the sticky ACTION_BATTERY_CHANGED intent is delivered at once, so the battery text fills in
     * immediately. It then reapplies all settings, rebuilding the desktop, tiles and pinned slots
     * on every return to the home screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LauncherPrefs.getBoolean(context,"isDemoShown",false)) {
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // apply settings
            applySettings();
        }
    }

    /**
     * Pairs with the registration in onResume. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so the try keeps that case from crashing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // onResume registers the receiver again; on the first-run path it never did.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            // batteryReceiver not registered
        }
    }

    /**
     * Dispatches results by request code. INIT_LAUNCHER_REQUEST finishes the first-run path, 822
     * comes from the write-settings screen opened by toggleRotationWithPermission, 442 from
     * pickWallpaperImage, and ACCESSIBILITY_REQUEST from the recent apps button in
     * setupPinnedApps. resultCode is checked only for code 2; the other branches check the
     * resulting state instead.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // initViews goes first because applySettings uses the start layout, layout managers and
        // buttons that initViews binds.
        if (requestCode == Constants.INIT_LAUNCHER_REQUEST) {
            initViews();
            applySettings();
        } else if (requestCode == 822) {
            // The result code is not used here. canWrite is checked again, and rotation is toggled
            // only if the user actually granted the permission.
            if ( Settings.System.canWrite(this)) {
                toggleAutoRotation();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Locks the screen only when the result is OK and the device admin is active.
                if (SystemPermissions.isDeviceAdminActive(this))
                { lockScreen(); }
            }
        }  else if (requestCode == 8823) {
            // Rebuilds the installed-apps list from the package manager, showing loadingBar while
            // the loader runs.
            new InstalledAppsLoader(getPackageManager(), this, loadingBar).execute();
        } else if (requestCode == 442) {
            try {
                // A cancelled pick can deliver a null intent. The exception from getData then
                // lands in the catch, and the wallpaper stays as it was.
                Uri selectedImage = intent.getData();
                // Asks the content resolver for the DATA column, which holds the file path of the
                // picked image, so the path can be stored and decoded later.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                // A null cursor skips everything, so neither the stored path nor the background
                // changes.
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    // Stored under "wallpaper_path". setDesktopWallpaper reads that key on each
                    // setupDesktop call, so the picked image comes back after a restart.
                    LauncherPrefs.saveString(getApplicationContext(),"wallpaper_path",picturePath);
                    cursor.close();
                    setDesktopBackground(Drawable.createFromPath(picturePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == Constants.ACCESSIBILITY_REQUEST) {
            if (SystemPermissions.isAccessibilityServiceEnabled(this)) {
                Toast.makeText(context,"ACCESSIBILITY_PERMISSION Successfully Granted",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,"ACCESSIBILITY_PERMISSION Not Granted",Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Handles code 822, the runtime WRITE_SETTINGS request that toggleRotationWithPermission makes
     * below API 23, and code 6213, which opens the wallpaper picker once granted. An empty
     * grantResults array from an interrupted request throws on index 0, and that exception is
     * caught.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 822) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleAutoRotation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (requestCode == 6213) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickWallpaperImage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs its body once, guarded by the "notification_dummy_shown" flag, and only when
     * notification access is granted and premium is set. The flag is saved before anything else.
     * The method then posts the intro notification, syncs the enable button and opens the action
     * center so the user sees it.
     */
    private void showNotificationIntroOnce() {
        if (!LauncherPrefs.getBoolean(this,"notification_dummy_shown",false)) {
            if (SystemPermissions.hasNotificationAccess(this) && LauncherPrefs.hasPremium(this)) {
                LauncherPrefs.saveBoolean(this, "notification_dummy_shown", true);
                showActionCenterIntroNotification();

                //open notification centre
                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                // enableNotificationsButton must already be bound; setupActionCenter, which runs
                // earlier in applySettings, binds it.
                hasNotificationAccess = SystemPermissions.hasNotificationAccess(this);
                if (hasNotificationAccess) {
                    enableNotificationsButton.setVisibility(View.GONE);
                } else {
                    enableNotificationsButton.setVisibility(View.VISIBLE);
                }

                // Gravity.END opens the drawer on the end side, where the action center sits.
                drawer.openDrawer(Gravity.END);
            }
        }
    }

    private void showTaskbar() {
        findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between immersive mode and plain system bars from "hide_navigationBar". Inside each
     * branch, "hide_statusbar" decides the status bar.
     */
    private void applySystemUiVisibility() {
        // hide or show ui
        if (LauncherPrefs.getBoolean(context,"hide_navigationBar",false)) {
            enableFullScreen();
        } else {
            showSystemBars();
        }
    }

    /**
     * Below KitKat it passes View.VISIBLE, which is 0 and clears every system UI flag. From KitKat
     * on, View.INVISIBLE has the same value, 4, as SYSTEM_UI_FLAG_FULLSCREEN, so "hide_statusbar"
     * hides only the status bar and leaves the navigation bar in place.
     */
    private void showSystemBars() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if(currentApiVersion < android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        } else {
             int uiOptions = View.VISIBLE;

             if (LauncherPrefs.getBoolean(context,"hide_statusbar",false)) {
                 uiOptions = View.INVISIBLE;
             }

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * With "taskbar_show_battery_icon" off, the battery layout is set to GONE, so it takes no
     * taskbar space.
     */
    private void setupBatteryIcon() {
        // forced battery icon
        if (LauncherPrefs.getBoolean(context,"taskbar_show_battery_icon",false)) {
            findViewById(R.id.forcedBatteryLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.forcedBatteryLayout).setVisibility(View.GONE);
        }
    }

    private void setupQuickSettings() {
        bindQuickSettingIcons();

    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read. The stored
     * taskbar colour must therefore be a form it accepts, such as #RRGGBB or #AARRGGBB.
     */
    private void applyTaskbarColor() {
        // set background color
        String taskbarBackgroundColor = LauncherPrefs.getTaskbarBgColor(this);
        int taskbarBgColor = Color.parseColor(taskbarBackgroundColor);
        findViewById(R.id.bottombar).setBackgroundColor(taskbarBgColor);

    }

    /**
     * Without premium only a toast is shown, so neither NotificationService nor the notification
     * broadcast receiver is started.
     */
    private void setupNotifications() {
        // Notifications
        if (LauncherPrefs.hasPremium(this)) {
            startNotificationListener();
        } else {
            Toast.makeText(context,"Please consider buying WX Launcher license to start showing notifications.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the current date in the default locale as a two-digit day, a short month name, a
     * comma and a four-digit year, with no space after the comma. The text is set once per call;
     * setupClock, which runs from applySettings, is what calls it again.
     */
    private void updateDate() {
        //Date
        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM,yyyy");
            String strDate = sdf.format(date);

            dateText.setText(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TextClock format setters exist only from API 17, so older devices keep the clock format
     * from the layout.
     */
    private void setupClock() {
        // clock
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // kk is an hour-of-day pattern, so even the 12-hour format slot shows a 24-hour style
            // clock. The 24-hour format slot gets the same pattern.
            if (LauncherPrefs.getBoolean(context,"taskbar_show_clock_seconds",false)) {
                TextClock clock = findViewById(R.id.simpleTextClock);
                clock.setFormat12Hour("kk:mm:ss");
                clock.setFormat24Hour("kk:mm:ss");
            } else {
                TextClock clock = findViewById(R.id.simpleTextClock);
                clock.setFormat12Hour("kk:mm");
                clock.setFormat24Hour("kk:mm");
            }
        }

        // date
        dateText = findViewById(R.id.dateText);
        // updateDate writes into dateText, so the lookup has to come first.
        updateDate();
        // show datetime picker settings on click
        dateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent =new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });
    }

    /**
     * setupActionCenterDrawer runs first because it binds navView and enableNotificationsButton,
     * which the button and colour steps use.
     */
    private void setupActionCenter() {
        // set up action center
        setupActionCenterDrawer();
        setupActionCenterTiles();
        setupNotificationButtons();
        applyActionCenterColor();
    }

    /**
     * The same parse rule as the taskbar colour applies here, and navView must be bound before
     * this runs.
     */
    private void applyActionCenterColor() {
        // set background color
        String actionCenterBackgroundColor = LauncherPrefs.getActionCenterBgColor(this);
        int actionCenterBgColor = Color.parseColor(actionCenterBackgroundColor);
        navView.setBackgroundColor(actionCenterBgColor);

    }

    /**
     * Tiles come from LauncherHelper.getEnabledQuickSettingTiles and sit in a 3-column grid. The
     * adapter is kept in a field so toggleFlashlight and toggleAutoRotation can redraw the tile
     * states.
     */
    private void setupActionCenterTiles() {
        RecyclerView actionCenterTilesRecycler = findViewById(R.id.ActionXCenterTilesRV);
        actionCenterTilesRecycler.setLayoutManager(new GridLayoutManager(this,3));
        actionCenterAdapter = new ActionTileAdapter(this, LauncherHelper.getEnabledQuickSettingTiles(this));
        actionCenterTilesRecycler.setAdapter(actionCenterAdapter);
    }

    /**
     * On every slide callback the listener reads notification access again, so the enable button
     * matches a permission the user may have changed in system settings since the last open.
     */
    private void setupActionCenterDrawer() {
        // initialize elements

        navView = findViewById(R.id.nav_view);
        actionCenterLayout = findViewById(R.id.actionCenterLayout);
        enableNotificationsButton = findViewById(R.id.enableNotificationsBtn);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                hasNotificationAccess = SystemPermissions.hasNotificationAccess(MainActivity.this);
                if (hasNotificationAccess) {
                    enableNotificationsButton.setVisibility(View.GONE);
                } else {
                    enableNotificationsButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * The clear button wipes stored notifications. The enable button opens the access settings,
     * or, when access is already granted, first asks through an info dialog whether to turn it
     * off.
     */
    private void setupNotificationButtons() {
        findViewById(R.id.cancelActiveNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearNotifications();
            }
        });

        enableNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasNotificationAccess = SystemPermissions.hasNotificationAccess(MainActivity.this);
                if (hasNotificationAccess) {
                    // The OK button dismisses the dialog and opens the same access settings
                    // screen, where the user switches access off.
                    final Dialog dialog = SupportHelper.createInfoDialog(MainActivity.this,"You have already granted notifications Permission.Do you want to disable it?");
                    Button okBtn = dialog.findViewById(R.id.okBtn);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            SystemPermissions.openNotificationAccessSettings(MainActivity.this);
                        }
                    });
                    dialog.show();
                } else {
                    SystemPermissions.openNotificationAccessSettings(MainActivity.this);
                }
            }
        });

    }

    /**
     * Anchors a dialog to the bottom-start corner over the taskbar, 50 px in from the start edge
     * and moved by minus the taskbar's scroll offset, which is 0 for an unscrolled bar. The dialog
     * is shown non-focusable, given the activity's system UI flags, and only then made focusable.
     * This keeps opening it from bringing hidden system bars back in immersive mode.
     */
    private void positionDialog(final Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.setCanceledOnTouchOutside(true);

        int yPosition = findViewById(R.id.bottombar).getScrollY();

        params.x = 50;
        params.y = -(yPosition);

        // apply the new position
        dialog.getWindow().setAttributes(params);


        // show without focus so the activity's system UI flags can be copied first
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
        // Gravity is applied after show, so the x and y set above are offsets from the
        // bottom-start corner.
        dialog.getWindow().setGravity(Gravity.START|Gravity.BOTTOM);

        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        // Removing FLAG_NOT_FOCUSABLE after the flags are copied lets the dialog take focus and
        // key input again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Reads ACCELEROMETER_ROTATION and writes the opposite value: 1 becomes 0, and any other value
     * becomes 1. The tile adapter is notified so the rotation tile redraws. The write needs the
     * write-settings permission, which toggleRotationWithPermission and the two result handlers
     * check before calling this.
     */
    void toggleAutoRotation() {
        try {
            int enabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            if (enabled == 1) {
                //is on
                actionCenterAdapter.notifyDataSetChanged();
                setAutoRotation(this,false);
            } else {
                //is off
                setAutoRotation(this,true);
                actionCenterAdapter.notifyDataSetChanged();
            }
        } catch (Settings.SettingNotFoundException e) {
            // treated as off
            setAutoRotation(this,true);
            actionCenterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static helper that writes 1 for on and 0 for off. Like any Settings.System write, it needs
     * WRITE_SETTINGS.
     */
    public static void setAutoRotation(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, (enabled ? 1 : 0));
    }

    public void toggleRotationLock() {
        toggleRotationWithPermission(this);
    }

    /**
     * From API 23, WRITE_SETTINGS is granted on a special settings screen. Without it, that screen
     * opens for this package and onActivityResult handles code 822. Earlier versions go through
     * the runtime check and request, which onRequestPermissionsResult answers with the same code.
     */
    public void toggleRotationWithPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent,822);
            } else {
                toggleAutoRotation();
            }
        } else {
            if ( android.support.v4.content.ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                toggleAutoRotation();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_SETTINGS},822);
            }
        }
    }

    /**
     * Opens a chooser for any image. The pick returns to onActivityResult as code 442, which
     * stores the file path and sets the background.
     */
    public void pickWallpaperImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((MainActivity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 442);
    }

    /**
     * Toggles the torch and then redraws the action center tiles, so the flashlight tile shows the
     * new torchOn value.
     */
    public void toggleFlashlight() {
        if (torchOn) {
            turnOffFlashlight();
        } else {
            turnOnFlashlight();
        }
        actionCenterAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the legacy Camera API: it opens the default camera, sets torch flash mode and starts a
     * preview, which keeps the flash lit. Any failure, such as a camera already in use, is printed
     * and swallowed.
     */
    public void turnOnFlashlight() {
        torchOn = true;
        try {
            // it's only supported on devices with camera flashes
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            {
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview and releases the static camera so other apps can open it. If the torch was
     * never turned on, camera is null, and the resulting exception is caught.
     */
    public void turnOffFlashlight() {
        torchOn = false;
        try {
            // it's only supported on devices with camera flashes

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the wallpaper first. loadDesktopIcons then installs the layout manager that matches the
     * arrangement, so the one set here is only a starting value.
     */
    public void setupDesktop() {
        // set desktop background
        setDesktopWallpaper();

        // arrange icons on desktop
        desktopRecycler.setLayoutManager(leftToRightLayoutManager);
        loadDesktopIcons();
    }

    /**
     * Pads the stored shortcuts with empty AppInfo placeholders up to the slot count for the
     * current orientation, sorts the list, and builds a DesktopAdapter with the layout manager
     * chosen by "desktop_arrange_icons". For example, 28 slots and 5 shortcuts give diff 23, so
     * the adapter holds 28 items. With more shortcuts than slots, diff is negative, the loop adds
     * nothing and every shortcut is kept.
     */
    public void loadDesktopIcons() {
        // build desktop icons adapter
        ArrayList<ItemGroup> items = LauncherPrefs.getDesktopShortcuts(context);
        int totalDesktopIcons = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LauncherPrefs.getDesktopAppDrawerPortraitTotal(context) : LauncherPrefs.getDesktopAppDrawerLandscapeTotal(context);
        int diff = totalDesktopIcons - items.size();
        ArrayList<Object> allObjects = new ArrayList<>();
        allObjects.addAll(items);
        for (int i = 0; i < diff; i++) {
            allObjects.add(new AppInfo());
        }

        // sort desktop icons by name or installed date
        String sortBy = LauncherPrefs.getString(context,"desktop_sort_icons","default");
        // Name sorting compares header.id. Any pair that involves a placeholder returns 0.
        if (sortBy.equals("name")) {
            String sortTypeByName = LauncherPrefs.getString(context,"desktop_sort_icons_order","nameaz");

            if (sortTypeByName.equals("nameaz")) {
                Comparator comp = new Comparator() {
                    public int compare(Object left, Object right) {
                        try {
                            if (left instanceof ItemGroup && right instanceof ItemGroup) {
                                // String.compareTo is case-sensitive, so "Zeta" sorts before
                                // "alpha", because uppercase letters have lower code values than
                                // lowercase ones.
                                return ((ItemGroup) left).header.id.compareTo(((ItemGroup) right).header.id);
                            }
                        } catch (Exception e) {
                            return 0;
                        }
                        return 0;
                    }
                };

                Collections.sort(allObjects, comp);
            } else if (sortTypeByName.equals("nameza")) {
                Comparator comp = new Comparator() {
                    public int compare(Object left, Object right) {
                        try {
                            if (left instanceof ItemGroup && right instanceof ItemGroup) {
                                // The operands are swapped to give Z to A. An exception, such as
                                // one from a null id, makes the pair compare as 0.
                                return ((ItemGroup) right).header.id.compareTo(((ItemGroup) left).header.id);
                            }
                        } catch (Exception e) {
                            return 0;
                        }
                        return 0;
                    }
                };

                Collections.sort(allObjects, comp);
            }
        } else if (sortBy.equals("installeddate")) {
            Comparator comp = new Comparator() {
                public int compare(Object left, Object right) {

                    try {
                        if (left instanceof ItemGroup && right instanceof ItemGroup) {
                            // Passes header.title to LauncherHelper.getApkLastModified as the
                            // package and sorts ascending, earliest time first. If a lookup
                            // throws, the pair compares as 0.
                            long lastModified1 = LauncherHelper.getApkLastModified(context, ((ItemGroup) left).header.title);
                            long lastModified2 = LauncherHelper.getApkLastModified(context, ((ItemGroup) right).header.title);

                            return ((Long) lastModified1).compareTo(lastModified2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }

                    return 0;
                }
            };

            Collections.sort(allObjects, comp);
        }


        // then arrange by desktop orientations
        // default,right,top,bottom
        String arrangeBy = LauncherPrefs.getString(context,"desktop_arrange_icons","default");
        // "default" and "right" use horizontal grids, where the span count, taken from the column
        // prefs, is how many icons stack down each column. "top" and "bottom" use vertical grids,
        // where the span count, taken from the row prefs, is how many icons sit across each row.
        // Any other stored value matches no case, and desktopAdapter keeps whatever the previous
        // call built.
        switch (arrangeBy) {
            case "default":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    leftToRightLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerPortraitColumns(context));
                } else {
                    leftToRightLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerLandscapeColumns(context));
                }
                desktopRecycler.setLayoutManager(leftToRightLayoutManager);
                // The last argument is 0 for the horizontal managers and 1 for the vertical ones,
                // the same values initViews passes as orientations.
                desktopAdapter = new DesktopAdapter(allObjects,
                        this, findViewById(R.id.deskTopFrameView),this,this,totalDesktopIcons,0);
                break;
            case "right":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rightToLeftLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerPortraitColumns(context));
                } else {
                    rightToLeftLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerLandscapeColumns(context));
                }
                desktopRecycler.setLayoutManager(rightToLeftLayoutManager);
                desktopAdapter = new DesktopAdapter(allObjects,
                        this, findViewById(R.id.deskTopFrameView),this,this,totalDesktopIcons,0);
                break;
            case "top":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    topToBottomLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerPortraitRows(context));
                } else {
                    topToBottomLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerLandscapeRows(context));
                }
                desktopRecycler.setLayoutManager(topToBottomLayoutManager);
                desktopAdapter = new DesktopAdapter(allObjects,
                        this, findViewById(R.id.deskTopFrameView),this,this,totalDesktopIcons,1);
                break;
            case "bottom":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottomToTopLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerPortraitRows(context));
                } else {
                    bottomToTopLayoutManager.setSpanCount(LauncherPrefs.getDesktopAppDrawerLandscapeRows(context));
                }
                desktopRecycler.setLayoutManager(bottomToTopLayoutManager);
                desktopAdapter = new DesktopAdapter(allObjects,
                        this, findViewById(R.id.deskTopFrameView),this,this,totalDesktopIcons,1);
                break;
        }

        // Set once here for every case, after the switch has chosen the adapter.
        desktopRecycler.setAdapter(desktopAdapter);

        // The helper of the previous load still holds the previous adapter, so it is detached.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }

        // enable dragging and dropping to move desktop icons around
        if (LauncherPrefs.getBoolean(context,"enable_dragging",false)) {
            // The touch callback wraps the adapter just built. onStartDrag forwards drag requests
            // to this helper, which exists only while dragging is on.
            DesktopTouchCallback callback =
                    new DesktopTouchCallback(desktopAdapter);
            itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(desktopRecycler);
        }

    }

    /**
     * "default" uses the system wallpaper and falls back to the blue_500 colour if reading it
     * throws. "default_windows_wp" uses the bundled drawable. Any other value is treated as a file
     * path from the picker and falls back to the system wallpaper if decoding throws.
     */
    public void setDesktopWallpaper() {
        String desktopBackgroundPath = LauncherPrefs.getString(getApplicationContext(),"wallpaper_path","default");

        if (desktopBackgroundPath.equals("default")) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                setDesktopBackground(wallpaperDrawable);
            } catch (Exception e) {
                ColorDrawable backColor = new ColorDrawable(getResources().getColor(R.color.blue_500));
                setDesktopBackground(backColor);
            }
        } else if (desktopBackgroundPath.equals("default_windows_wp")) {
            // the built-in wallpaper, chosen from the desktop menu
            setDesktopBackground(getResources().getDrawable(R.drawable.default_windows_wp));
        } else {
            try {
                Drawable wallpaperDrawable = Drawable.createFromPath(desktopBackgroundPath);
                setDesktopBackground(wallpaperDrawable);
            } catch (Exception e) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                setDesktopBackground(wallpaperDrawable);
            }
        }
    }

    /**
     * The drawable goes on rootLayoutDesktop, behind the icon grid.
     */
    public void setDesktopBackground(Drawable drawable) {
        findViewById(R.id.rootLayoutDesktop).setBackground(drawable);
    }

    /**
     * Hides the start menu and shortcuts layouts directly. Unlike hideStartMenu, it does not save
     * the scroll position or clear the handler.
     */
    public void closeMenus() {
        // close menu layout
        if (startLayout.getVisibility() == View.VISIBLE) {
            startLayout.setVisibility(View.GONE);
        }

        if (shortcutsLayout.getVisibility() == View.VISIBLE) {
            shortcutsLayout.setVisibility(View.GONE);
        }
    }

    // hide start layout
    public void hideStartMenu() {
        // Saves the scroll position and plays the fall-down animation before hiding startLayout,
        // then hides the container and clears the handler. GridLayoutManager extends
        // LinearLayoutManager, so the first cast covers both the list and the grid style.
        if (startLayout.getVisibility() == View.VISIBLE) {
            if (appsRecycler != null) {
                // save scroll position
                try {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) appsRecycler.getLayoutManager();
                    savedScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                } catch (Exception e) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) appsRecycler.getLayoutManager();
                    savedScrollPosition =  gridLayoutManager.findFirstVisibleItemPosition();
                }
                animateRecycler(appsRecycler,R.anim.layout_animation_fall_down);
                startLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.startMenuContainer).setVisibility(View.GONE);
            // Every tile adapter, also one replaced by a search or a resume, posts its slideshow
            // on this handler, so all slideshows stop here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Rebuilds all views, reapplies settings, and reloads installed apps from the package manager
     * instead of the session cache.
     */
    public void reload() {
        initViews();
        applySettings();
        new InstalledAppsLoader(getPackageManager(), this, loadingBar).execute();
    }

    // applies the saved settings to all views
    public void applySettings() {
        // Must run after initViews, which binds the views and layout managers used here.
        // setupActionCenter comes before showNotificationIntroOnce and updateNotificationButton
        // because it binds enableNotificationsButton. licenseChecker.initialize starts the billing
        // connection, which reports back through onBillingInitialized or onBillingError.
        licenseChecker.initialize();
        setupActionCenter();
        setupPinnedApps();
        applyStartMenuSettings();
        showTaskbar();
        applyTaskbarColor();
        setupBatteryIcon();
        setupClock();
        applySystemUiVisibility();
        setupDesktop();
        showNotificationIntroOnce();
        updateNotificationButton();

    }

    /**
     * From KitKat on, sticky immersive mode hides the navigation bar and lets a swipe reveal it
     * briefly, and "hide_statusbar" adds SYSTEM_UI_FLAG_FULLSCREEN to hide the status bar as well.
     * Older versions receive View.GONE as the flags.
     */
    public void enableFullScreen() {
        // enable full screen mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // Immersive mode: Backward compatible to KitKat.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (LauncherPrefs.getBoolean(context,"hide_statusbar",false)) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Creates the layout managers, then sets up the start menu (which loads apps), its buttons,
     * the quick-setting icons and notifications, and finally the ad and admin-notice helpers. It
     * does not apply saved settings; applySettings does that and must come after it.
     */
    public void initViews() {

        // setup grid/layoutmanagers
        portraitAppsLayoutManager = new GridLayoutManager(this,2);
        landscapeAppsLayoutManager = new GridLayoutManager(this,3);

        // orientation 0 = horizontal, 1 = vertical
        leftToRightLayoutManager = new GridLayoutManager(this,7, 0, false);
        topToBottomLayoutManager = new GridLayoutManager(this,7, 1, false);
        rightToLeftLayoutManager = new GridLayoutManager(this, 7, 0, true);
        bottomToTopLayoutManager = new GridLayoutManager(this, 7, 1, true);


        setupStartMenu();
        setupStartMenuButtons();
        setupQuickSettings();
        setupNotifications();

        AdHelper.maybeShowLaunchInterstitial(context);

        AdminNoticeHelper noticeHelper = new AdminNoticeHelper(this);
        noticeHelper.showAdminNoticeOnce();

    }

    /**
     * Posts a notification with the fixed id 2 that reopens this activity in a fresh task; posting
     * again with the same id replaces it. From API 26 a notification needs a channel, so the
     * channel is created first; creating one that already exists does not duplicate it.
     */
    public void showActionCenterIntroNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), com.torridex.wxlauncher.ui.MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 and flags 0 give a plain PendingIntent for this activity.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Notification Manager.
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification Builder.
        Notification.Builder mBuilder;
        // if version is oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "wx_launcher_id";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "WX Launcher", NotificationManager.IMPORTANCE_HIGH);
            notifManager.createNotificationChannel(notificationChannel);
            mBuilder = new Notification.Builder(this)
                    .setContentTitle("Action XCenter")
                    .setContentText("This is your new Action XCenter.You can find your notifications here along with other useful shortcut tiles.")
                    .setSmallIcon(R.drawable.action_center_icon)
                    .setContentIntent(intent)
                .setChannelId(NOTIFICATION_CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(this)
                    .setContentTitle("Action XCenter")
                    .setContentIntent(intent)
                    .setContentText("This is your new Action XCenter.You can find your notifications here along with other useful shortcut tiles.")
                    .setSmallIcon(R.drawable.action_center_icon);
        }

        Notification notification = mBuilder.build();
        int id = 2;
        notifManager.notify(id, notification);
    }

    /**
     * loadNotifications runs first, so the stored notifications show as soon as the listener
     * starts.
     */
    void startNotificationListener() {
        loadNotifications();
        startService(new Intent(getApplicationContext(), NotificationService.class));
        // notificationReceiver gets the "notificationModel" broadcasts. Each one adds or removes a
        // stored notification.
        // initViews runs again on every Refresh: the earlier registration is dropped first, or
        // each notification would be stored once more per Refresh.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter("notificationModel"));
        handler.postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
    }

    /**
     * The empty map is replaced right away by the stored map. Each call sets a new adapter and
     * LinearLayoutManager, so every change redraws the whole list.
     */
    public void loadNotifications() {
        notificationMap = new HashMap<>();
        notificationMap = LauncherPrefs.getNotificationModelMap(this);
        // parse the notification map into adapter
        notificationsAdapter = new NotificationGroupAdapter(notificationMap, this);
        notificationsView = findViewById(R.id.notifiactionsRV);
        notificationsView.setLayoutManager(new LinearLayoutManager(this));
        notificationsView.setAdapter(notificationsAdapter);
    }

    /**
     * Each broadcast is parsed, then added to or removed from prefs according to "typeRemove",
     * which is false when missing. The list is then reloaded from prefs, so after every broadcast
     * the view shows the stored state.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the notification value
            SettingItem model = parseNotification(intent);
            boolean removeNotification = intent.getBooleanExtra("typeRemove", false);

            if (removeNotification) {
                LauncherPrefs.removeNotification(MainActivity.this,model);
            } else {
                LauncherPrefs.addNotification(MainActivity.this,model);
            }
            loadNotifications();
        }
    };

    /**
     * Packs the notification extras into a SettingItem by reusing its fields. title holds the
     * text, summary the group key, id the package, subtitle the ticker, iconUrl the title,
     * lastModified the post time, color the key, sortIndex the ID and path the tag. Missing string
     * extras become null; post time and ID default to -1. Any code that reads these items must
     * follow the same mapping.
     */
    SettingItem parseNotification(Intent intent) {
        String text = intent.getStringExtra("notificationtext");
        String groupKey = intent.getStringExtra("notificationGroupKey");
        String notificationPackageName = intent.getStringExtra("notificationPackageName");
        String notificationTicker = intent.getStringExtra("notificationTicker");
        String notificationTitle = intent.getStringExtra("notificationTitle");
        long notificationPostTime = intent.getLongExtra("notificationPostTime", -1L);
        String notificationKey = intent.getStringExtra("notificationKey");
        int notificationID = intent.getIntExtra("notificationID", -1);
        String notificationTag = intent.getStringExtra("notificationTag");

        SettingItem item = new SettingItem();
        item.setTitle(text);
        item.setSummary(groupKey);
        item.setId(notificationPackageName);
        item.setSubtitle(notificationTicker);
        item.setIconUrl(notificationTitle);
        item.setLastModified(notificationPostTime);
        item.setColor(notificationKey);
        item.setSortIndex(notificationID);
        item.setPath(notificationTag);
        return item;
    }

    /**
     * Mirrors notification access on the enable button: hidden when access is granted, visible
     * otherwise.
     */
    void updateNotificationButton() {
        hasNotificationAccess = SystemPermissions.hasNotificationAccess(this);
        if (hasNotificationAccess) {
            enableNotificationsButton.setVisibility(View.GONE);
        } else {
            enableNotificationsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Vibrates, then closes the drawer if it is open. Otherwise it refreshes the button and
     * reloads the stored notifications before opening, so the list is current.
     */
    public void toggleActionCenter() {
        LauncherHelper.vibrate(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            updateNotificationButton();
            loadNotifications();
            drawer.openDrawer(Gravity.END);
        }
    }

    /**
     * Builds the four taskbar slots. Each "pinned_apps_N_enabled" flag shows or removes its slot.
     * A "pinned_apps_N" value of "default" gives the slot a built-in action; any other value shows
     * that package's icon and launches it. A long press opens an options dialog to uninstall or
     * unpin. setOnClickListener replaces the previous listener, so reapplying settings does not
     * stack click handlers.
     */
    public void setupPinnedApps() {
        pinnedIcon1 = findViewById(R.id.pinnedIntent1);
        pinnedIcon2 = findViewById(R.id.pinnedIntent2);
        pinnedIcon3 = findViewById(R.id.pinnedIntent3);
        pinnedIcon4 = findViewById(R.id.pinnedIntent4);

        // The recent apps button checks three things in order: the accessibility service, premium,
        // then the widget purchase. A failed check sends the user to the matching settings or
        // purchase screen.
        if (LauncherPrefs.getBoolean(context,"recent_apps_widget",false)) {
            findViewById(R.id.recentApps).setVisibility(View.VISIBLE);
            findViewById(R.id.recentApps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the accessibility service, the accessibility settings open with
                    // ACCESSIBILITY_REQUEST, and onActivityResult reports the outcome in a toast.
                    if (SystemPermissions.isAccessibilityServiceEnabled(MainActivity.this)) {
                        if (LauncherPrefs.hasPremium(context)) {
                            // premium user
                            if (LauncherPrefs.isRecentWidgetEnabled(MainActivity.this)) {
                                LauncherHelper.vibrate(context);
                                Intent intent = new Intent(getApplicationContext(), RecentAppsService.class);
                                intent.putExtra("control",0);
                                startService(intent);
                            } else {
                                Toast.makeText(context,"You don't have WX Launcher - Recent Apps Widget installed.",Toast.LENGTH_SHORT).show();
                                LauncherHelper.openBuyRecentWidgetVersion(MainActivity.this);
                            }
                        } else {
                            // free user
                            LauncherHelper.openBuyProVersion(MainActivity.this);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please find WX Launcher and turn it ON.", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), Constants.ACCESSIBILITY_REQUEST);
                    }
                }
            });
        } else {
            findViewById(R.id.recentApps).setVisibility(View.GONE);
        }

        // A value of true, which is the default, shows the slot. false removes the slot from the
        // layout.
        boolean pinnedApp1Enabled = LauncherPrefs.getBoolean(getApplicationContext(),"pinned_apps_1_enabled",true);
        boolean pinnedApp2Enabled = LauncherPrefs.getBoolean(getApplicationContext(),"pinned_apps_2_enabled",true);
        boolean pinnedApp3Enabled = LauncherPrefs.getBoolean(getApplicationContext(),"pinned_apps_3_enabled",true);
        boolean pinnedApp4Enabled = LauncherPrefs.getBoolean(getApplicationContext(),"pinned_apps_4_enabled",true);


        if (pinnedApp1Enabled) {
            pinnedIcon1.setVisibility(View.VISIBLE);
            String pinnedAppPackage1 = LauncherPrefs.getString(this,"pinned_apps_1","default");
            if (pinnedAppPackage1.equals("default")) {
                // default shortcut which is SMS
                try {
                    Glide.with(context).load(R.drawable.ic_message_black_48dp).into(pinnedIcon1);
                    pinnedIcon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // using the default sms application
                            String mypackage = Settings.Secure.getString(getContentResolver(), "sms_default_application");
                            Intent i = getPackageManager().getLaunchIntentForPackage(mypackage);

                            if(i != null)
                                startActivity(i);
                        }
                    });
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.ic_message_black_48dp).into(pinnedIcon1);
                    pinnedIcon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // using the default sms application, else the generic sms intent
                            String mypackage = Settings.Secure.getString(getContentResolver(), "sms_default_application");
                            Intent i = getPackageManager().getLaunchIntentForPackage(mypackage);

                            if(i != null){
                                startActivity(i);
                            } else {
                                try {
                                    i = new Intent(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setType("vnd.android-dir/mms-sms");
                                    startActivity(i);
                                } catch (Exception e) {
                                    Toast.makeText(context,"Please change the pinned shortcut from the launcher settings.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

            } else {
                // The click listener reads this field rather than a final local. A long press that
                // refreshes pinnedApp1Package therefore also changes what a click launches.
                pinnedApp1Package = LauncherPrefs.getString(this,"pinned_apps_1","default");
                try {
                    Drawable icon = getPackageManager().getPackageInfo(pinnedApp1Package, 128).applicationInfo.loadIcon(getPackageManager());
                    pinnedIcon1.setImageDrawable(icon);

                    // A transparent filter removes the white tint that unpinning sets, and 5 dp
                    // padding replaces the 8 dp used for the built-in icons.
                    pinnedIcon1.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
                    pinnedIcon1.setPadding(ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5),
                            ColorUtils.dpToPx(this,5));
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package is gone, the icon keeps its previous image. A later click
                    // passes a null launch intent, and that failure is caught.
                    e.printStackTrace();
                }

                pinnedIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pinnedApp1Package);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            pinnedIcon1.setVisibility(View.GONE);
        }


        if (pinnedApp2Enabled) {
            pinnedIcon2.setVisibility(View.VISIBLE);
            final String pinnedAppPackage2 = LauncherPrefs.getString(this,"pinned_apps_2","default");
            if (pinnedAppPackage2.equals("default")) {
                // default shortcut which is web browser
                Glide.with(context).load(R.drawable.internet_icon).into(pinnedIcon2);
                pinnedIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Viewing about:blank resolves to a browser, so the default slot opens
                            // one without naming an app. With no handler, the change-shortcut
                            // toast is shown instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context,"Please change the pinned shortcut from the launcher settings.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                try {
                    Drawable icon = getPackageManager().getPackageInfo(pinnedAppPackage2, 128).applicationInfo.loadIcon(getPackageManager());
                    pinnedIcon2.setImageDrawable(icon);

                    pinnedIcon2.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
                    pinnedIcon2.setPadding(ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5),
                            ColorUtils.dpToPx(this,5));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                pinnedIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pinnedAppPackage2);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            Toast.makeText(context,"Please change the pinned shortcut from the launcher settings.",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            pinnedIcon2.setVisibility(View.GONE);
        }

        if (pinnedApp3Enabled) {
            pinnedIcon3.setVisibility(View.VISIBLE);
            final String pinnedAppPackage3 = LauncherPrefs.getString(this,"pinned_apps_3","default");
            if (pinnedAppPackage3.equals("default")) {
                // default shortcut which is the dialer
                Glide.with(context).load(R.drawable.call_icon).into(pinnedIcon3);
                pinnedIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL with no number opens an empty dialer and needs no call
                        // permission.
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        startActivity(i);
                    }
                });
            } else {
                try {
                    Drawable icon = getPackageManager().getPackageInfo(pinnedAppPackage3, 128).applicationInfo.loadIcon(getPackageManager());
                    pinnedIcon3.setImageDrawable(icon);
                    pinnedIcon3.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
                    pinnedIcon3.setPadding(ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5),
                            ColorUtils.dpToPx(this,5));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                pinnedIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pinnedAppPackage3);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            Toast.makeText(context,"Please change the pinned shortcut from the launcher settings.",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            pinnedIcon3.setVisibility(View.GONE);
        }

        if (pinnedApp4Enabled) {
            pinnedIcon4.setVisibility(View.VISIBLE);
            final String pinnedAppPackage4 = LauncherPrefs.getString(this,"pinned_apps_4","default");
            if (pinnedAppPackage4.equals("default")) {
                // default shortcut which is the dialer
                Glide.with(context).load(R.drawable.ic_perm_contact_calendar_white_24dp).into(pinnedIcon4);
                pinnedIcon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // phone
                        try {
                            // This default shows a contacts-calendar icon and opens the dialer
                            // with "tel:+", so the number starts with a plus sign.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                            dialIntent.setData(Uri.parse("tel:+"));
                            startActivity(dialIntent);
                        } catch (Exception e) {
                            Toast.makeText(context,"It seems there's an error with mapping your dialer app.You can change the default app from WX Launcher Settings",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                try {
                    Drawable icon = getPackageManager().getPackageInfo(pinnedAppPackage4, 128).applicationInfo.loadIcon(getPackageManager());
                    pinnedIcon4.setImageDrawable(icon);
                    pinnedIcon4.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
                    pinnedIcon4.setPadding(ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5), ColorUtils.dpToPx(this,5),
                            ColorUtils.dpToPx(this,5));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                pinnedIcon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pinnedAppPackage4);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            pinnedIcon4.setVisibility(View.GONE);
        }

        // Refreshes pinnedApp1Package from prefs, then builds the options dialog. For a default
        // slot, it hides unpin and uninstall and shows a tip. Unpin writes "default" back and
        // immediately swaps in the white-tinted SMS icon with 8 dp padding and a generic mms-sms
        // listener, without waiting for the next setupPinnedApps. Returning true consumes the long
        // press, so no click follows.
        pinnedIcon1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(LauncherPrefs.getString(MainActivity.this,"pinned_apps_1","default").equals("default"))) {
                    pinnedApp1Package = LauncherPrefs.getString(MainActivity.this,"pinned_apps_1","default");
                }

                pinnedOptionsDialog = new Dialog(context);
                pinnedOptionsDialog.setContentView(R.layout.pinned_app_options);

                if (LauncherPrefs.getString(MainActivity.this,"pinned_apps_1","default").equals("default")) {
                    pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setVisibility(View.GONE);
                    pinnedOptionsDialog.findViewById(R.id.tipView).setVisibility(View.VISIBLE);
                    pinnedOptionsDialog.findViewById(R.id.uninstallApp).setVisibility(View.GONE);
                }

                pinnedOptionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherHelper.uninstallPackage((Activity) context,pinnedApp1Package);
                    }
                });

                pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherPrefs.saveString(context,"pinned_apps_1","default");
                        // default shortcut which is SMS
                        pinnedIcon1.setImageDrawable(getResources().getDrawable(R.drawable.sms_icon));
                        pinnedIcon1.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        pinnedIcon1.setPadding(ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8),
                                ColorUtils.dpToPx(MainActivity.this,8));

                        pinnedIcon1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setType("vnd.android-dir/mms-sms");
                                startActivity(i);
                            }
                        });
                    }
                });
                positionDialog(pinnedOptionsDialog);
                return true;
            }
        });

        // Same flow for slot 2. Unpinning restores the browser icon and the about:blank listener.
        pinnedIcon2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(LauncherPrefs.getString(MainActivity.this,"pinned_apps_2","default").equals("default"))) {
                    pinnedApp2Package = LauncherPrefs.getString(MainActivity.this,"pinned_apps_2","default");
                }

                pinnedOptionsDialog = new Dialog(context);
                pinnedOptionsDialog.setContentView(R.layout.pinned_app_options);

                if (LauncherPrefs.getString(MainActivity.this,"pinned_apps_2","default").equals("default")) {
                    pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setVisibility(View.GONE);
                    pinnedOptionsDialog.findViewById(R.id.tipView).setVisibility(View.VISIBLE);
                    pinnedOptionsDialog.findViewById(R.id.uninstallApp).setVisibility(View.GONE);
                }

                pinnedOptionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherHelper.uninstallPackage((Activity) context,pinnedApp2Package);
                    }
                });

                pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherPrefs.saveString(context,"pinned_apps_2","default");
                        pinnedIcon2.setImageDrawable(getResources().getDrawable(R.drawable.internet_icon));
                        pinnedIcon2.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        pinnedIcon2.setPadding(ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8),
                                ColorUtils.dpToPx(MainActivity.this,8));
                        pinnedIcon2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));
                                startActivity(intent);
                            }
                        });
                    }
                });
                positionDialog(pinnedOptionsDialog);
                return true;
            }
        });

        // Same flow for slot 3. Unpinning restores the call icon and a plain dialer listener.
        pinnedIcon3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(LauncherPrefs.getString(MainActivity.this,"pinned_apps_3","default").equals("default"))) {
                    pinnedApp3Package = LauncherPrefs.getString(MainActivity.this,"pinned_apps_3","default");
                }

                pinnedOptionsDialog = new Dialog(context);
                pinnedOptionsDialog.setContentView(R.layout.pinned_app_options);

                if (LauncherPrefs.getString(MainActivity.this,"pinned_apps_3","default").equals("default")) {
                    pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setVisibility(View.GONE);
                    pinnedOptionsDialog.findViewById(R.id.tipView).setVisibility(View.VISIBLE);
                    pinnedOptionsDialog.findViewById(R.id.uninstallApp).setVisibility(View.GONE);
                }

                pinnedOptionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherHelper.uninstallPackage((Activity) context,pinnedApp3Package);
                    }
                });

                pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherPrefs.saveString(context,"pinned_apps_3","default");

                        pinnedIcon3.setImageDrawable(getResources().getDrawable(R.drawable.call_icon));
                        pinnedIcon3.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        pinnedIcon3.setPadding(ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8),
                                ColorUtils.dpToPx(MainActivity.this,8));
                        pinnedIcon3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                startActivity(i);
                            }
                        });
                    }
                });
                positionDialog(pinnedOptionsDialog);
                return true;
            }
        });

        // Same dialog flow for slot 4. Unpinning restores the contacts-calendar icon and the
        // "tel:+" dialer listener.
        pinnedIcon4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(LauncherPrefs.getString(MainActivity.this,"pinned_apps_4","default").equals("default"))) {
                    pinnedApp3Package = LauncherPrefs.getString(MainActivity.this,"pinned_apps_4","default");
                }

                pinnedOptionsDialog = new Dialog(context);
                pinnedOptionsDialog.setContentView(R.layout.pinned_app_options);

                if (LauncherPrefs.getString(MainActivity.this,"pinned_apps_4","default").equals("default")) {
                    pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setVisibility(View.GONE);
                    pinnedOptionsDialog.findViewById(R.id.tipView).setVisibility(View.VISIBLE);
                    pinnedOptionsDialog.findViewById(R.id.uninstallApp).setVisibility(View.GONE);
                }

                pinnedOptionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherHelper.uninstallPackage((Activity) context,pinnedApp3Package);
                    }
                });

                pinnedOptionsDialog.findViewById(R.id.unpinFromStartMenu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinnedOptionsDialog.dismiss();
                        LauncherPrefs.saveString(context,"pinned_apps_4","default");

                        pinnedIcon4.setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_contact_calendar_white_24dp));
                        pinnedIcon4.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        pinnedIcon4.setPadding(ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8), ColorUtils.dpToPx(MainActivity.this,8),
                                ColorUtils.dpToPx(MainActivity.this,8));
                        pinnedIcon4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // phone
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                    dialIntent.setData(Uri.parse("tel:+"));
                                    startActivity(dialIntent);
                                } catch (Exception e) {
                                    Toast.makeText(context,"It seems there's an error with mapping your dialer app.You can change the default app from WX Launcher Settings",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

                positionDialog(pinnedOptionsDialog);
                return true;
            }
        });

    }

    /**
     * Used to choose the tile column counts and the app grid span pref.
     */
    boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Clears and refills shortcutApps from the pinned entries. When the live photos tile is off,
     * any entry whose title equals the photos package name is dropped. The tile adapter is then
     * rebuilt.
     */
    public void loadShortcutTiles() {
        shortcutApps.clear();
        ArrayList<AppEntry> appEntries = LauncherPrefs.getPinnedApps(context);
        if (LauncherPrefs.isLivePhotosTileEnabled(this)) {
            shortcutApps.addAll(appEntries);
        } else {
            for (AppEntry entry : appEntries) {
                if (! (entry.title.equals("com.google.android.apps.photos"))) {
                    shortcutApps.add(entry);
                }
            }
        }
        setupShortcutTiles();
    }

    /**
     * Binds the start menu views, then loads apps. That can call onAppsLoaded right away from the
     * session cache.
     */
    private void setupStartMenu() {
        accountIcon = findViewById(R.id.account);
        documentsIcon = findViewById(R.id.documents);
        picturesIcon = findViewById(R.id.pictures);
        settingsIcon = findViewById(R.id.settings);
        powerIcon = findViewById(R.id.power);

        startLayout = findViewById(R.id.startLayout);
        fullscreenToggleIcon = findViewById(R.id.toggleStartView);

        loadApps();
    }


    /**
     * Colours the start menu, shows the search button only when app search is enabled, and
     * rebuilds the tiles from prefs.
     */
    private void applyStartMenuSettings() {
        applyStartMenuColor();

        // show hide app search feature in start menu
        if (LauncherPrefs.isAppSearchEnabled(this)) {
            findViewById(R.id.searchAppsBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.searchAppsBtn).setVisibility(View.GONE);

        }

        loadShortcutTiles();
    }

    private void applyStartMenuColor() {
        // set background color
        String startMenuBackgroundColor = LauncherPrefs.getStartMenuBgColor(this);
        int startMenuBgColor = Color.parseColor(startMenuBackgroundColor);
        startLayout.setBackgroundColor(startMenuBgColor);

    }

    /**
     * A non-empty session cache is used directly and the progress bar is hidden. Otherwise
     * InstalledAppsLoader reads the package manager while loadingBar is shown.
     */
    private void loadApps() {
        if (LauncherSession.getInstance().getAllItems() != null && LauncherSession.getInstance().getAllItems().size() > 0) {
            loadingBar.setVisibility(View.GONE);
            ArrayList<AppInfo> appsList = LauncherSession.getInstance().getAllItems();
            onAppsLoaded(appsList);
        } else {
            new InstalledAppsLoader(getPackageManager(), this, loadingBar).execute();
        }
    }

    /**
     * The photos tile spans 2 columns. In the 2-column portrait grid it fills a row; in the
     * 3-column landscape grid it takes two of the three. Other tiles take 1.
     */
    private void setupShortcutTiles() {
        shortcutAdapter = new AppGridAdapter(shortcutApps, this, handler);

        if (isPortrait()) {
            portraitAppsLayoutManager = new GridLayoutManager(this,2);
            portraitAppsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup reads the shortcutAdapter field at layout time. After a search
                    // swaps in a filtered adapter, the spans follow the filtered list.
                    if (shortcutAdapter.getApp(position).getTitle().equalsIgnoreCase("com.google.android.apps.photos")) {
                        return 2;
                    }
                    return 1;
                }
            });
            shortcutAppsRecycler.setLayoutManager(portraitAppsLayoutManager);
        } else {
            landscapeAppsLayoutManager = new GridLayoutManager(this,3);
            landscapeAppsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (shortcutAdapter.getApp(position).getTitle().equalsIgnoreCase("com.google.android.apps.photos")) {
                        return 2;
                    }
                    return 1;
                }
            });
            shortcutAppsRecycler.setLayoutManager(landscapeAppsLayoutManager);
        }


        shortcutAppsRecycler.setAdapter(shortcutAdapter);
    }

    /**
     * Binds the start menu and taskbar buttons. Account, settings and power toggle the start menu
     * before acting; the app settings button opens settings first and then toggles the menu.
     */
    private void setupStartMenuButtons() {
        accountIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleStartMenu();
                // account
                try {
                    Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception",""+e);
                }
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleStartMenu();
                // settings
                try {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Log.e("exception",""+e);
                }
            }
        });

        // Locks at once when the device admin is active; otherwise SystemPermissions requests it.
        powerIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleStartMenu();
                if ( SystemPermissions.isDeviceAdminActive(MainActivity.this)) {
                    lockScreen();
                } else {
                    SystemPermissions.requestDeviceAdmin(MainActivity.this);
                }
            }
        });

        findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LauncherHelper.vibrate(context);
                toggleStartMenu();
            }
        });

        findViewById(R.id.pictures).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(context,"Coming soon in Pro version",Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.documents).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(context,"Coming soon in Pro version",Toast.LENGTH_SHORT).show();
            }
        });

        // Returning false leaves the long press unconsumed, so lifting the finger also runs the
        // click listener and toggles the start menu while settings opens.
        findViewById(R.id.startBtn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
                return false;
            }
        });

        findViewById(R.id.actionCenterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleActionCenter();
            }
        });

        findViewById(R.id.toggleStartView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleStartMenuFullscreen();
            }
        });

        findViewById(R.id.shortcutsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShortcutsLayout();
            }
        });

        findViewById(R.id.openAppSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open settings and close menu
                startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
                toggleStartMenu();
            }
        });
    }

    /**
     * For example, [A, placeholder, B, placeholder] is stored as [A, B]. The next loadDesktopIcons
     * adds placeholders back after the shortcuts, so gaps left by dragging are not kept.
     */
    @Override
    public void onListReordered(ArrayList<Object> items) {
        // Stores the shortcuts in their new order; the empty placeholders are not stored.
        ArrayList<ItemGroup> shortcuts = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ItemGroup) {
                shortcuts.add((ItemGroup) item);
            }
        }
        LauncherPrefs.saveDesktopShortcuts(context, shortcuts);
    }

    /**
     * Forwards to itemTouchHelper, which exists only when "enable_dragging" was on at the last
     * desktop load.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * A pref value of true means the list style. Each call shows the other style and saves it, so
     * the next menu opening uses it.
     */
    private void toggleAppDrawerStyle() {
        if (LauncherPrefs.getBoolean(context,"start_menu_app_drawer_default_style",true)) {
            showGridAppDrawer();
            LauncherPrefs.saveBoolean(context,"start_menu_app_drawer_default_style",false);
        } else {
            showDefaultAppDrawer();
            LauncherPrefs.saveBoolean(context,"start_menu_app_drawer_default_style",true);
        }
    }

    /**
     * The width and height flags are switched together. Only when both are false does the menu go
     * fullscreen. Any other combination, such as width true and height false, becomes windowed
     * with both flags false.
     */
    private void toggleStartMenuFullscreen() {
        AdHelper.maybeShowDrawerToggleInterstitial(this);
        if (! (LauncherPrefs.getBoolean(context,"start_menu_fullscreen_width",true)) && ! (LauncherPrefs.getBoolean(context,"start_menu_fullscreen_height",true))) {
            LauncherPrefs.saveBoolean(context,"start_menu_fullscreen_width",true);
            LauncherPrefs.saveBoolean(context,"start_menu_fullscreen_height",true);
            applyFullscreenMargins();
        } else {
            LauncherPrefs.saveBoolean(context,"start_menu_fullscreen_width",false);
            LauncherPrefs.saveBoolean(context,"start_menu_fullscreen_height",false);
            applyWindowedMargins();
        }
    }

    /**
     * The scroll is posted so it runs after the adapter change has been laid out. It lands on the
     * last index, the count minus 1.
     */
    public void addShortcutApp(AppEntry entry) {
        shortcutAdapter.addApp(entry);
        shortcutAppsRecycler.post(new Runnable() {
            @Override
            public void run() {
                shortcutAppsRecycler.scrollToPosition(shortcutAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * After removal, the same posted scroll moves to the last tile.
     */
    public void removeShortcutApp(AppEntry entry) {
        shortcutAdapter.removeApp(entry);
        shortcutAppsRecycler.post(new Runnable() {
            @Override
            public void run() {
                shortcutAppsRecycler.scrollToPosition(shortcutAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Shows the list and lifeInAGlanceLayout. With animations on, the toggle icon's tint clears
     * when the slide ends; with them off, it clears at once.
     */
    private void showDefaultAppDrawer() {
        appDrawerShown = false;
        showAppsList();
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        if (LauncherHelper.areStartMenuAnimationsEnabled(context)) {
            findViewById(R.id.lifeInAGlanceLayout).startAnimation(slide);
            slide.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationEnd(Animation animation)
                {
                    ((ImageView)findViewById(R.id.toggleAppsView)).setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}
            });
        } else {
            ((ImageView)findViewById(R.id.toggleAppsView)).setColorFilter(android.support.v4.content.ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    /**
     * Tints the toggle green at once. The grid replaces the list when the slide ends, or
     * immediately when animations are off.
     */
    private void showGridAppDrawer() {
        appDrawerShown = true;
        ((ImageView)findViewById(R.id.toggleAppsView)).setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.material_green_700));
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        if (LauncherHelper.areStartMenuAnimationsEnabled(context)) {
            findViewById(R.id.lifeInAGlanceLayout).startAnimation(slide);
            slide.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationEnd(Animation animation)
                {
                    showAppsGrid();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}
            });
        } else {
            showAppsGrid();
        }
    }

    /**
     * With the height flag true, every margin is removed; with it false, there is a 100 dp gap at
     * the top. The toggle icon then offers to exit fullscreen.
     */
    private void applyFullscreenMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startLayout
                .getLayoutParams();

        if (LauncherPrefs.getBoolean(context,"start_menu_fullscreen_height",true)) {
            params.setMargins(0,0,0,0);
        } else {
            params.setMargins(0,ColorUtils.dpToPx(this,100),0,0);
        }

        startLayout.setLayoutParams(params);
        fullscreenToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_24dp));
    }

    /**
     * Keeps a right gap of 80 dp in portrait or 180 dp in landscape. With the height flag false,
     * which toggleStartMenuFullscreen sets together with width, the top gap is 100 dp in portrait
     * and 50 dp in landscape.
     */
    private void applyWindowedMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startLayout
                .getLayoutParams();
        if (LauncherPrefs.getBoolean(context,"start_menu_fullscreen_height",true)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.setMargins(0, 0, ColorUtils.dpToPx(this,80), 0);
            } else {
                params.setMargins(0, 0, ColorUtils.dpToPx(this,180), 0);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.setMargins(0,ColorUtils.dpToPx(this,100), ColorUtils.dpToPx(this,80), 0);
            } else {
                params.setMargins(0,ColorUtils.dpToPx(this,50), ColorUtils.dpToPx(this,180), 0);
            }
        }



        startLayout.setLayoutParams(params);
        fullscreenToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp));
    }

    // shortcut methods

    private void toggleShortcutsLayout() {
        // Toggles only the shortcuts layout and leaves the start menu as it is.
        if (shortcutsLayout.getVisibility() == View.VISIBLE) {
            shortcutsLayout.setVisibility(View.GONE);
        } else {
            prepareShortcutsLayout();
            shortcutsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The start menu is hidden first, so it is closed when the device is unlocked. lockNow needs
     * an active device admin, which the callers check.
     */
    private void lockScreen() {
        hideStartMenu();
        DevicePolicyManager policy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policy != null) {
            policy.lockNow();
        }
    }

    /**
     * Binds the quick-setting icons and the battery texts that the battery receiver writes to.
     * Each icon gets a click that opens the matching system settings screen; a missing screen is
     * logged.
     */
    private void bindQuickSettingIcons() {
        networkIcon = findViewById(R.id.networkIntent);
        wifiIcon = findViewById(R.id.wifiIntentShortcut);
        bluetoothIcon = findViewById(R.id.bluetoothIntentShortcut);
        soundIcon = findViewById(R.id.soundIntent);
        batteryIcon = findViewById(R.id.batteryIntent);
        taskbarBatteryIcon = findViewById(R.id.batteryIntent1);


        batteryText = findViewById(R.id.batteryTxt);
        taskbarBatteryText = findViewById(R.id.batteryTxt1);


        hotspotIcon = findViewById(R.id.hotspotIntentShortcut);

        networkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        bluetoothIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent viewIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        batteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        taskbarBatteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", ""+e);
                }
            }
        });

        hotspotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHotspotSettings();
            }
        });
    }

    private void prepareShortcutsLayout() {


    }

    /**
     * From API 23 it opens the tethering screen by explicit component in the settings package, and
     * a device without that component only logs the error. Older versions open the main settings
     * screen.
     */
    public void openHotspotSettings() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            Intent intent =new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("exception", "" + e);
            }
        } else {
            try{
                Intent intent =new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Log.e("exception", ""+e);
            }
        }
    }

    /**
     * Writes the level with a percent sign to both battery texts. It picks the charging icon when
     * the device is plugged into AC or USB, or, from API 17, wireless power. A missing level reads
     * as 0, and a missing plug state reads as -1, which counts as not charging.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update battery text
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryText.setText(String.valueOf(level) + "%");
            taskbarBatteryText.setText(String.valueOf(level) + "%");


            // update the battery icon
            int chargeIcon = R.drawable.battery;

            // wireless charging is only reported from API 17
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB
                        || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    // is this a charging state?
                    chargeIcon = R.drawable.battery_charging;
                } else {
                    chargeIcon = R.drawable.battery;
                }
            } else {
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    chargeIcon = R.drawable.battery_charging;
                } else {
                    chargeIcon = R.drawable.battery;
                }
            }


            // Both battery icons are updated, the status shortcuts one and the taskbar one.
            Glide.with(MainActivity.this.context).load(chargeIcon).into(batteryIcon);
            Glide.with(MainActivity.this.context).load(chargeIcon).into(taskbarBatteryIcon);
        }
    };

    /**
     * Mirrors onPause's unregister, drops the notification receiver and releases the billing
     * processor before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            // onPause has unregistered the receiver, or on the first-run path onResume never
            // registered it, and unregistering it then throws. The exception is ignored.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            // batteryReceiver probably not registered
        }
        // LocalBroadcastManager's unregister does nothing for a receiver that was never
        // registered, which is the case without premium.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        if (licenseChecker != null) {
            licenseChecker.release();
        }

        super.onDestroy();
    }

    /**
     * Refreshes owned purchases and stores "hasPremium" and "hasRecentWidget" from the
     * "premium_version" and "recent_apps_widget" product ids. A failed refresh makes both
     * conditions false, so both flags are written false.
     */
    @Override
    public void onBillingInitialized() {
        if (licenseChecker.loadOwnedPurchasesFromGoogle() && licenseChecker.isPurchased("premium_version")) {
            LauncherPrefs.saveBoolean(context,"hasPremium",true);
        } else {
            LauncherPrefs.saveBoolean(context,"hasPremium",false);
        }

        if (licenseChecker.loadOwnedPurchasesFromGoogle() && licenseChecker.isPurchased("recent_apps_widget")) {
            LauncherPrefs.saveBoolean(context, "hasRecentWidget", true);
        } else {
            LauncherPrefs.saveBoolean(context, "hasRecentWidget", false);
        }
    }

    /**
     * A billing error stores false for both flags, so the paid features stay off until a later
     * check succeeds.
     */
    @Override
    public void onBillingError(int i, Throwable throwable) {
        LauncherPrefs.saveBoolean(context,"hasPremium",false);
        LauncherPrefs.saveBoolean(context, "hasRecentWidget", false);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // do nothing
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // do nothing
    }

    /**
     * Sorts the list in place by lower-cased name, so "apple" comes before "Banana", although the
     * raw strings would put "Banana" first. It then builds the list adapter and wires the style
     * toggle, the margins, the drawer style, and the search button and field.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void onAppsLoaded(ArrayList<AppInfo> apps) {
        appList = apps;

        // sort
        Collections.sort(appList, new Comparator() {
            public int compare(Object left, Object right) {
                return compareApps((AppInfo) left, (AppInfo) right);
            }
            public int compareApps(AppInfo left, AppInfo right) {
                return left.name.toLowerCase().compareTo(right.name.toLowerCase());
            }
        });


        appsRecycler = findViewById(R.id.appsRecyclerView);
        appsRecycler.setLayoutManager(new LinearLayoutManager(this));
        appsAdapter = new StartMenuAppsAdapter(apps,this);

        findViewById(R.id.toggleAppsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAppDrawerStyle();
            }
        });

        if (LauncherPrefs.getBoolean(this,"start_menu_fullscreen_width",true)) {
            applyFullscreenMargins();
        } else {
            applyWindowedMargins();
        }

        // Applies the stored drawer style now, so the first menu opening matches it.
        if (LauncherPrefs.getBoolean(context,"start_menu_app_drawer_default_style",true)) {
            showDefaultAppDrawer();
        } else {
            showGridAppDrawer();
        }

        searchField = findViewById(R.id.searchAppsTitle);

        findViewById(R.id.searchAppsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Leaving search restores the "My Apps" title and makes the field untouchable. It
                // moves focus to startLayout and puts back adapters built on the full lists.
                if (searchMode) {
                    searchMode = false;
                    searchField.setText("My Apps");

                    // disable search and close keyboard
                    searchField.setClickable(false);
                    searchField.setFocusable(false);
                    searchField.setFocusableInTouchMode(false);
                    startLayout.requestFocus();

                    // reload adapter
                    appsAdapter = new StartMenuAppsAdapter(apps, MainActivity.this);
                    appsRecycler.setAdapter(appsAdapter);
                    shortcutAdapter = new AppGridAdapter(shortcutApps, MainActivity.this,handler);
                    shortcutAppsRecycler.setAdapter(shortcutAdapter);

                } else {
                    // Entering search clears the text, shows the hint and focuses the field for
                    // typing.
                    searchMode = true;
                    searchField.setText("");
                    searchField.setHint("Search apps,tiles");
                    // enable search and show keyboard
                    searchField.setClickable(true);
                    searchField.setFocusable(true);
                    searchField.setFocusableInTouchMode(true);
                    searchField.requestFocus();
                }
            }
        });

        // search text listener
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // search apps here
                if (!(s.equals("")) && !(s.toString().trim().length() == 0)) {
                    // The filter is a case-insensitive substring match on app labels and tile
                    // labels. New adapters are built each time and the source lists are never
                    // changed.
                    ArrayList<AppInfo> newFilteredList = new ArrayList<>();

                    // fetch apps
                    for (AppInfo app : apps) {
                        // For example, typing "ca" keeps apps named "Camera" and "Calculator".
                        // Tiles are matched on their id field below, not on a display name.
                        if (app.name.toLowerCase().contains(s.toString().toLowerCase())) {
                            newFilteredList.add(app);
                        }
                    }

                    // set new appsadapterlist
                    appsAdapter = new StartMenuAppsAdapter(newFilteredList, MainActivity.this);
                    appsRecycler.setAdapter(appsAdapter);

                    // fetch tiles
                    ArrayList<AppEntry> newFilteredShortcuts = new ArrayList<>();

                    for (AppEntry tileApp : shortcutApps) {
                        if (tileApp.id.toLowerCase().contains(s.toString().toLowerCase())) {
                            newFilteredShortcuts.add(tileApp);
                        }
                    }

                    // set new shortcuts list
                    shortcutAdapter = new AppGridAdapter(newFilteredShortcuts, MainActivity.this, handler);
                } else {
                    // restore the full lists
                    appsAdapter = new StartMenuAppsAdapter(apps, MainActivity.this);
                    // Text made only of spaces also lands here and restores the full lists.
                    appsRecycler.setAdapter(appsAdapter);
                    shortcutAdapter = new AppGridAdapter(shortcutApps, MainActivity.this,handler);
                }

                // Set after both branches, because each one built a new tile adapter.
                shortcutAppsRecycler.setAdapter(shortcutAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Hides lifeInAGlanceLayout and shows appsAdapter in a vertical grid. There, the span count
     * from the "rows" pref sets how many apps sit across each row.
     */
    void showAppsGrid() {
        findViewById(R.id.lifeInAGlanceLayout).setVisibility(View.GONE);
        appsRecycler = findViewById(R.id.appsRecyclerView);
        if (isPortrait())
            appsRecycler.setLayoutManager(new GridLayoutManager(this, LauncherPrefs.getAppDrawerPortraitRows(this)));
        else
            appsRecycler.setLayoutManager(new GridLayoutManager(this, LauncherPrefs.getAppDrawerLandscapeRows(this)));
        appsRecycler.setAdapter(appsAdapter);
    }

    /**
     * Shows lifeInAGlanceLayout and a linear list. When the session cache exists, a new adapter is
     * built on the full cached list, replacing any filtered one; otherwise the current adapter
     * stays.
     */
    void showAppsList() {
        findViewById(R.id.lifeInAGlanceLayout).setVisibility(View.VISIBLE);
        appsRecycler = findViewById(R.id.appsRecyclerView);
        appsRecycler.setLayoutManager(new LinearLayoutManager(this));

        if (LauncherSession.getInstance().getAllItems() != null)
            appsAdapter = new StartMenuAppsAdapter(LauncherSession.getInstance().getAllItems(),this);


        appsRecycler.setAdapter(appsAdapter);
    }

    // other methods

    public void toggleStartMenu() {
        // toggle start menu
        if ( startLayout.getVisibility() == View.VISIBLE) {
            // An open menu is closed through hideStartMenu, so the scroll position is saved.
            hideStartMenu();
        } else {
            // Opening path: it may show an interstitial, hides the shortcuts layout, and sets a
            // touch-to-close listener on the container. It then applies margins and the drawer
            // style from prefs, shows the menu, restores the saved scroll and animates.
            AdHelper.maybeShowStartMenuInterstitial(context);
            if (shortcutsLayout.getVisibility() == View.VISIBLE) {
                shortcutsLayout.setVisibility(View.GONE);
            }

            // start menu empty area click listener
            findViewById(R.id.startMenuContainer).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch that reaches the container closes the menu. Returning true consumes
                    // it, so the desktop underneath does not react.
                    if (startLayout.getVisibility() == View.VISIBLE)
                        hideStartMenu();
                    return true;
                }
            });


            if (LauncherPrefs.getBoolean(this,"start_menu_fullscreen_width",true)) {
                applyFullscreenMargins();
            } else {
                applyWindowedMargins();
            }

            // The same pref that toggleAppDrawerStyle flips; true means the list style.
            boolean listStyle = LauncherPrefs.getBoolean(this,"start_menu_app_drawer_default_style",true);
            if (listStyle) {
                // default apps drawer style - linear list.
                showAppsList();
                ((ImageView) findViewById(R.id.toggleAppsView)).setColorFilter(android.support.v4.content.ContextCompat.getColor(this, android.R.color.transparent));
            } else {
                // grid apps view
                showAppsGrid();
                ((ImageView) findViewById(R.id.toggleAppsView)).setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.material_green_700));

            }

            findViewById(R.id.startMenuContainer).setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);

            // animate list
            try {
                // GridLayoutManager extends LinearLayoutManager, so this cast works for both
                // drawer styles. The catch covers a null recycler or layout manager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) appsRecycler.getLayoutManager();
                linearLayoutManager.scrollToPosition(savedScrollPosition);
                appsRecycler.setAdapter(appsAdapter);
                animateRecycler(appsRecycler,R.anim.layout_animation_slide_from_bottom);
                animateRecycler(shortcutAppsRecycler,R.anim.layout_animation_slide_from_bottom);
            } catch (Exception e) {
                if (appsRecycler != null) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) appsRecycler.getLayoutManager();
                    gridLayoutManager.scrollToPosition(savedScrollPosition);
                    appsRecycler.setAdapter(appsAdapter);
                    animateRecycler(appsRecycler,R.anim.layout_animation_slide_from_bottom);
                    animateRecycler(shortcutAppsRecycler,R.anim.layout_animation_slide_from_bottom);
                }
            }
        }
    }

    /**
     * Does nothing when start menu animations are off. notifyDataSetChanged makes the list lay out
     * again, so the new layout animation plays. A recycler without an adapter throws, and the
     * error is printed.
     */
    private void animateRecycler(RecyclerView recyclerView, int resId) {
        if (LauncherHelper.areStartMenuAnimationsEnabled(context)) {
            Context context = recyclerView.getContext();
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, resId);
            recyclerView.setLayoutAnimation(controller);
            try {
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clears the stored notifications and reloads, so the view empties at once.
     */
    private void clearNotifications() {
        LauncherPrefs.clearNotificationModels(this);
        loadNotifications();
        Toast.makeText(context, "All notifications cleared", Toast.LENGTH_SHORT).show();
    }
}
