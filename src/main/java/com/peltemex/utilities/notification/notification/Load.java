package com.peltemex.utilities.notification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltemex.utilities.notification.pendingintent.PlaystorePendingIntent;

/**
 * Collects a notification's parts with chained calls; build() posts it.
 */
public class Load {

    private static final String CHANNEL_ID = "notifications";
    private static final int NOTIFICATION_ID = 1;

    private Context mContext;
    private final NotificationCompat.Builder mBuilder;
    private String mTag;

    Load(Context context) {
        mContext = context;
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public Load setContext(Context context) {
        mContext = context;
        return this;
    }

    public Load title(String title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        mBuilder.setContentText(message);
        return this;
    }

    public Load bigTextStyle(String bigText) {
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        return this;
    }

    public Load bigTextStyle(String bigText, String summaryText) {
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText).setSummaryText(summaryText));
        return this;
    }

    public Load smallIcon(int smallIcon) {
        mBuilder.setSmallIcon(smallIcon);
        return this;
    }

    public Load largeIcon(int largeIcon) {
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIcon));
        return this;
    }

    /**
     * A tap opens packageName's store listing. The notification id is the pending intent's
     * identifier.
     */
    public Load open(Class<?> activity, String packageName) {
        mBuilder.setContentIntent(new PlaystorePendingIntent(activity, packageName, NOTIFICATION_ID)
                .onSettingPendingIntent());
        return this;
    }

    /**
     * @param color a colour resource id
     */
    public Load color(int color) {
        mBuilder.setColor(ContextCompat.getColor(mContext, color));
        return this;
    }

    /**
     * The package name tags the notification, so one per package is shown.
     */
    public Load setPackageName(String packageName) {
        mTag = packageName;
        return this;
    }

    /**
     * Marks the notification as promoting an app.
     */
    public Load appNotification() {
        mBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
        return this;
    }

    /**
     * The banner is not fetched: the notification is posted with its text and icons only.
     */
    public Load background(String bannerUrl) {
        return this;
    }

    /**
     * Unused, as no banner is fetched (see background).
     */
    public Load setPlaceholder(int placeholder) {
        return this;
    }

    public Load autoCancel(boolean autoCancel) {
        mBuilder.setAutoCancel(autoCancel);
        return this;
    }

    /**
     * @param defaults the Notification.DEFAULT_* flags; -1 is DEFAULT_ALL
     */
    public Load flags(int defaults) {
        mBuilder.setDefaults(defaults);
        return this;
    }

    /**
     * A plain notification, which is the only kind this builder makes.
     */
    public Load simple() {
        return this;
    }

    public void build() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(mTag, NOTIFICATION_ID, mBuilder.build());
    }
}
