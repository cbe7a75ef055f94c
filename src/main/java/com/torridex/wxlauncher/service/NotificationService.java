package com.torridex.wxlauncher.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Relays every posted and removed notification to MainActivity as one local "notificationModel"
 * broadcast. The system binds this listener once the user grants notification access.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildIntent(sbn, false));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildIntent(sbn, true));
    }

    /**
     * The extra names are the ones MainActivity.parseNotification reads; "notificationtext" is all
     * lower case. A removal carries the same package and id as the post, which is what removal
     * matches on.
     */
    private Intent buildIntent(StatusBarNotification sbn, boolean remove) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification != null ? notification.extras : null;
        CharSequence title = extras != null ? extras.getCharSequence(Notification.EXTRA_TITLE) : null;
        CharSequence text = extras != null ? extras.getCharSequence(Notification.EXTRA_TEXT) : null;
        CharSequence ticker = notification != null ? notification.tickerText : null;

        Intent intent = new Intent("notificationModel");
        intent.putExtra("typeRemove", remove);
        intent.putExtra("notificationPackageName", sbn.getPackageName());
        intent.putExtra("notificationID", sbn.getId());
        intent.putExtra("notificationPostTime", sbn.getPostTime());
        intent.putExtra("notificationTitle", title != null ? title.toString() : null);
        intent.putExtra("notificationtext", text != null ? text.toString() : null);
        intent.putExtra("notificationTicker", ticker != null ? ticker.toString() : null);
        intent.putExtra("notificationKey", sbn.getKey());
        intent.putExtra("notificationGroupKey", sbn.getGroupKey());
        intent.putExtra("notificationTag", sbn.getTag());
        return intent;
    }
}
