/*
 * Builds the PendingIntent a notification fires on tap, which opens the store listing for a
 * package. onSettingPendingIntent tries a market: URI first and falls back to the web listing. It
 * wraps the chosen URI in a view intent using the context in NotifCreator.mSingleton, so that
 * singleton must hold a context before the call.
 */
package com.peltemex.utilities.notification.pendingintent;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.peltemex.utilities.notification.interfaces.PendingIntentNotification;
import com.peltemex.utilities.notification.notification.NotifCreator;

public class PlaystorePendingIntent implements PendingIntentNotification {

    private final String packageName;
    private final Class<?>  mActivity;
    /**
     * Request code for PendingIntent.getActivity, so pending intents with equal view intents but
     * different codes stay distinct.
     */
    private final int mIdentifier;

    public PlaystorePendingIntent(Class<?> activity, String packageName, int identifier) {
        this.mActivity = activity;
        this.packageName = packageName;
        this.mIdentifier = identifier;
    }

    /**
     * Use to get {@link PendingIntent} for a {@link android.app.Notification}.
     * @return That pending intent.
     */
    @Override
    public PendingIntent onSettingPendingIntent() {
        // The package name is appended unencoded, so it must already be a valid id.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // Without an app that opens the market: link, the tap opens the listing on the web.
        if (new Intent(Intent.ACTION_VIEW, uri).resolveActivity(NotifCreator.mSingleton.mContext.getPackageManager()) == null) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(NotifCreator.mSingleton.mContext, mIdentifier, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(NotifCreator.mSingleton.mContext, mIdentifier, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

}
