/*
 * Receives push messages and turns those whose data has a firebasemessage key into notifications.
 * When UtilitiesBaseApp reports a current activity, NotifUtil.sendNotification handles display.
 * Otherwise sendNotification builds the notification here from the notification payload, with
 * non-empty data title and firebasemessage values replacing its title and body. The data type key
 * picks the layout: googleplay and rateapp give a store-link notification with a banner, any other
 * type a simple big-text one. Nothing is shown without a type key or when the final title or body
 * is empty.
 */
package com.peltemex.utilities.pushnotification;

import android.app.Activity;
import android.app.Notification;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltemex.utilities.R;
import com.peltemex.utilities.UtilitiesBaseActivity;
import com.peltemex.utilities.UtilitiesBaseApp;
import com.peltemex.utilities.notification.NotifUtil;
import com.peltemex.utilities.notification.notification.Load;
import com.peltemex.utilities.notification.notification.NotifCreator;

import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages without this key are dropped, even when they carry a notification payload.
            if (remoteMessage.getData().containsKey("firebasemessage")) {
                notifyMessage(remoteMessage);
            }
        }
    }

    private void notifyMessage(RemoteMessage remoteMessage) {
        UtilitiesBaseApp utilitiesBaseApp = UtilitiesBaseApp.getInstance();
        // This service builds the notification itself only when there is no app instance or no
        // current activity.
        if (utilitiesBaseApp != null && utilitiesBaseApp.getCurrentActivity() != null) {
            Activity activity = utilitiesBaseApp.getCurrentActivity();
            if (activity != null) {
                NotifUtil.sendNotification(activity, remoteMessage);
            }
        } else {
            // The icon is resolved from this service's context because no activity is available on
            // this path.
            int icon = NotifUtil.getIconRes(this);
            sendNotification(remoteMessage, icon);
        }

    }

    /**
     * Create and show a simple notification containing the received message.
     *
     */
    public void sendNotification(RemoteMessage remoteMessage, int icon) {
        String title = "";
        String body = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // A notification payload may lack a title or a body; those stay "".
        if (notification != null) {
            title = Objects.toString(remoteMessage.getNotification().getTitle(), "");
            body = Objects.toString(remoteMessage.getNotification().getBody(), "");
        }
        // Data values win, e.g. payload title Hi with data title Sale gives Sale, while an empty
        // or absent data title keeps Hi.
        Map<String, String> data = remoteMessage.getData();
        // Without a type key no notification is built at all.
        if (data.containsKey("type")) {
            String type = data.get("type");
            // The type is matched ignoring case, so GOOGLEPLAY also lands here. The rateapp branch
            // runs the same steps.
            if (type.equalsIgnoreCase("googleplay")) {
                String bannerUrl = data.get("bannerUrl");
                String dataTitle = data.get("title");
                if (!TextUtils.isEmpty(dataTitle)) {
                    title = dataTitle;
                }
                String description = data.get("firebasemessage");
                if (!TextUtils.isEmpty(description)) {
                    body = description;
                }
                String packageName = data.get("packageName");
                showGooglePlayStoreNotification(title, body, packageName, bannerUrl, icon);
            } else if (type.equalsIgnoreCase("rateapp")){
                String bannerUrl = data.get("bannerUrl");
                String dataTitle = data.get("title");
                if (!TextUtils.isEmpty(dataTitle)) {
                    title = dataTitle;
                }
                String description = data.get("firebasemessage");
                if (!TextUtils.isEmpty(description)) {
                    body = description;
                }
                String packageName = data.get("packageName");
                showGooglePlayStoreNotification(title, body, packageName, bannerUrl, icon);
            } else {
                String dataTitle = data.get("title");
                if (!TextUtils.isEmpty(dataTitle)) {
                    title = dataTitle;
                }
                String description = data.get("firebasemessage");
                if (!TextUtils.isEmpty(description)) {
                    body = description;
                }
                // The body doubles as the expanded big text.
                showNotification(title, body, body, icon);
            }
        }
    }

    private void showGooglePlayStoreNotification(String title, String body, String packageName, String bannerUrl, int icon) {
        // Both must be non-empty, so a message left without a title or body shows nothing.
        if (title.length() > 0 && body.length() > 0) {
            // The package name goes both to open, with UtilitiesBaseActivity, and to
            // setPackageName. bannerUrl becomes the background, with a placeholder drawable.
            NotifCreator.with(this)
                    .load()
                    .title(title)
                    .setContext(MyFirebaseMessagingService.this)
                    .message(body)
                    .bigTextStyle(body)
                    .smallIcon(icon)
                    .largeIcon(icon)
                    .open(UtilitiesBaseActivity.class, packageName)
                    .color(android.R.color.background_dark)
                    .setPackageName(packageName)
                    .appNotification()
                    .background(bannerUrl)
                    .setPlaceholder(R.drawable.ic_notif_placeholder)
                    .build();
        }
    }

    public void showNotification(String title, String message, String bigtext, int icon) {

        if (title.length() > 0 && message.length() > 0) {
            Load load = NotifCreator.with(this)
                    .load()
                    .smallIcon(icon)
                    .autoCancel(true)
                    .largeIcon(icon)
                    .title(title)
                    .message(message)
                    .flags(Notification.DEFAULT_ALL);
            // build is called only here, so an empty bigtext shows nothing. From sendNotification,
            // bigtext is the body already checked non-empty above.
            if (bigtext.length() > 0) {
                load.bigTextStyle(bigtext, message).simple()
                        .build();
            }
        }
    }

}
