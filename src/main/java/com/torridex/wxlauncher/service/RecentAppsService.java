package com.torridex.wxlauncher.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Opens the system recent-apps screen for the taskbar button. MainActivity starts it with
 * "control" = 0 once the user has switched the service on in the accessibility settings.
 */
public class RecentAppsService extends AccessibilityService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent; that does nothing.
        int control = intent != null ? intent.getIntExtra("control", -1) : -1;
        if (control == 0) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
