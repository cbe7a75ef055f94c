/*
 * Static helpers that check and request the special access the launcher uses: writing system
 * settings, device administration through the MyAdmin component, notification-listener access, and
 * its RecentAppsService accessibility service. Request methods open a system screen or permission
 * dialog from the given Activity. They use request code 1 for write settings and 2 for device
 * admin, so the caller's result callbacks can tell the two apart. Check methods read the current
 * grant directly from DevicePolicyManager or Settings and keep no state.
 */
package com.torridex.wxlauncher.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.service.RecentAppsService;

import java.util.List;
import java.util.Set;

public class SystemPermissions {
    public static void openWriteSettings(Activity activity) {

        //WRITE SETTINGS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, write-settings access is granted on a per-app system screen, opened for
            // this package through a package: URI. Older versions fall back to a runtime
            // permission request with the same request code.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
        }
    }


    //DEVICE ADMINISTRATION
    public static void requestDeviceAdmin(Activity activity) {
        // This component must match the one that removeDeviceAdmin and the activation check refer
        // to. The explanation string from resources is shown on the system prompt.
        ComponentName deviceAdmin = new ComponentName(activity, MyAdmin.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                activity.getResources().getString(R.string.enable_admin_for_lock));
        activity.startActivityForResult(intent, 2);
    }

    public static void removeDeviceAdmin(Activity activity) {
        DevicePolicyManager mDPM = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceAdmin = new ComponentName(activity, MyAdmin.class);
        mDPM.removeActiveAdmin(deviceAdmin);
    }

    public static boolean isDeviceAdminActive(Activity activity) {
        DevicePolicyManager mDPM = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getActiveAdmins returns null when no admin is active, hence the null check. Matching is
        // by package name only, so any active admin component of this app counts.
        List<ComponentName> activeAdmins = mDPM.getActiveAdmins();
        if (activeAdmins != null && !activeAdmins.isEmpty()) {
            for (int i = 0; i < activeAdmins.size(); i++) {
                String packageName = activeAdmins.get(i).getPackageName();
                if (packageName.equals(activity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }


    public static void openNotificationAccessSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivity(intent);
    }

    public static boolean hasNotificationAccess(Activity activity) {
        try {
            // The secure setting holds the enabled listeners as one string, and the check is a
            // substring match on this package name. If reading or matching throws, for example on
            // a null value, control falls through to the second check.
            String enabledListeners = Settings.Secure.getString(activity.getContentResolver(),
                    "enabled_notification_listeners");
            return enabledListeners.contains(activity.getPackageName());
        } catch (Exception e) {
        }
        try {
            // The second check uses the support library's set of enabled listener packages, again
            // matched by substring. Any exception here leads to false.
            Set<String> sets = NotificationManagerCompat.getEnabledListenerPackages(activity);
            for (String name : sets) {
                if (name.contains(activity.getPackageName())) {
                    return true;
                }
            }

        } catch (Exception e) {
        }
        return false;
    }


    public static boolean canWriteSettings(Activity activity) {
        // Mirrors the API split in openWriteSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(activity);
        } else {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean isAccessibilityServiceEnabled(Activity activity) {
        int accessibilityEnabled = 0;
        // Built as package/fully-qualified-class, the form the enabled-services setting uses, and
        // compared case-insensitively against each entry.
        final String service = activity.getPackageName() + "/" + RecentAppsService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    activity.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);

        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, accessibilityEnabled stays 0 and the method returns false
            // without reading the service list.
            e.printStackTrace();
        }

        // Enabled services are stored as one colon-separated string, which the splitter walks one
        // component at a time.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
