package com.peltemex.utilities.notification.interfaces;

import android.app.PendingIntent;

/**
 * Supplies the action that runs when a notification is tapped.
 */
public interface PendingIntentNotification {

    PendingIntent onSettingPendingIntent();
}
