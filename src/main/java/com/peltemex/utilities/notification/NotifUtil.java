/*
 * Turns a push payload into a promotional MaterialDialog shown over an activity. The payload comes
 * either as a launch Bundle or as a Firebase RemoteMessage, and its fields are copied into plain
 * strings that default to empty. loadImageIfNecessory then fetches the banner through Glide on the
 * main looper when a URL is present and passes the bitmap, or null, to buildNotificationDialog.
 * That method picks a dialog layout by the type string, fills it on the UI thread, and hands it to
 * showNotificationDialog, which logs the open and removes the "firebasemessage" extra from the
 * activity's intent before showing it.
 */
package com.peltemex.utilities.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.RemoteMessage;
import com.peltemex.utilities.R;
import com.peltemex.utilities.UtilitiesBaseActivity;
import com.peltemex.utilities.customviews.CustomAspectRatioView;

import java.util.Map;

/**
 * <p>
 * Notification but it will be an promotional material dialog that is displayed
 * how to use it :
 * Call showNotification from the mainactivity bundle
 * data like title, description, image, buttontext and
 * notification type as parameters.
 * </p>
 */
public class NotifUtil {

    /**
     * Does nothing when the bundle is null or lacks "firebasemessage", so that key gates the whole
     * flow. A key missing from the bundle leaves its field as "". If "type" is missing, for
     * example, notificationType stays "", no branch in buildNotificationDialog matches, and no
     * dialog appears.
     */
    public static void showNotification(final Activity mActivity, final Bundle notificationData) {
        if (notificationData != null &&
                notificationData.containsKey("firebasemessage")) {
            // Empty-string defaults mean the later TextUtils.isEmpty checks and equalsIgnoreCase
            // calls see "" rather than null for any key the bundle does not contain.
            String title = "";
            String description = "";
            String buttontext = "";
            String packageName = "";
            String imageurl = "";
            String weblinkurl = "";
            String notificationType = "";
            if (notificationData.containsKey("type")) {
                notificationType = notificationData.getString("type");
            }
            if (notificationData.containsKey("bannerUrl")) {
                imageurl = notificationData.getString("bannerUrl");
            }
            if (notificationData.containsKey("title")) {
                title = notificationData.getString("title");
            }

            // The dialog body is the same "firebasemessage" value whose presence let this method
            // run.
            if (notificationData.containsKey("firebasemessage")) {
                description = notificationData.getString("firebasemessage");
            }
            if (notificationData.containsKey("packageName")) {
                packageName = notificationData.getString("packageName");
            }
            if (notificationData.containsKey("link")) {
                weblinkurl = notificationData.getString("link");
            }
            if (notificationData.containsKey("button")) {
                buttontext = notificationData.getString("button");
            }
            loadImageIfNecessory(mActivity, imageurl, title, description, packageName,
                    weblinkurl, buttontext, notificationType);
        }
    }

    /**
     * Fills fields from the notification part first, then lets data keys override them. With a
     * notification title "A" and a data "title" of "B", the dialog shows "B". No "button" key is
     * read here, so buttontext stays "" and each dialog type falls back to its default label.
     */
    public static void sendNotification(final Activity mActivity, RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = "";
        String description = "";
        String buttontext = "";
        String packageName = "";
        String imageurl = "";
        String weblinkurl = "";
        String notificationType = "";
        // Firebase returns a null notification for data-only messages; title and description then
        // stay "" unless the data map supplies them.
        if (notification != null) {
            title = notification.getTitle();
            description = notification.getBody();
        }
        // Only keys present in the data map replace the defaults; the type still decides which
        // dialog, if any, is built.
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("type")) {
            notificationType = data.get("type");
        }
        if (data.containsKey("bannerUrl")) {
            imageurl = data.get("bannerUrl");
        }
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("firebasemessage")) {
            description = data.get("firebasemessage");
        }
        if (data.containsKey("packageName")) {
            packageName = data.get("packageName");
        }
        if (data.containsKey("link")) {
            weblinkurl = data.get("link");
        }

        loadImageIfNecessory(mActivity, imageurl, title, description, packageName,
                weblinkurl, buttontext, notificationType);
    }

    /**
     * check notification contain any banner(image) url or not, If contain image then load from url and
     * build dialogue else build dialogue directly, if image can't fetch from link
     *
     * @param mActivity
     * @param bannerUrl
     * @param title
     * @param description
     * @param packageName
     * @param weblinkurl
     * @param buttonText
     * @param notificationType
     */
    public static void loadImageIfNecessory(final Activity mActivity, final String bannerUrl,
                                            final String title, final String description,
                                            final String packageName, final String weblinkurl,
                                            final String buttonText, final String notificationType) {
        //Check if there is an image in the notification
        if (!TextUtils.isEmpty(bannerUrl) && bannerUrl.trim().length() > 0) {
            // Glide requests are started from the main looper, so this method can be called from
            // any thread, for example a messaging service thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(mActivity)
                            .load(bannerUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    // The decoded banner bitmap is passed on, and it becomes the
                                    // dialog header.
                                    buildNotificationDialog(mActivity, resource, title, description, packageName, weblinkurl, buttonText,
                                            notificationType);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // The superclass call runs before the fallback so the target's
                                    // default failure handling still happens.
                                    super.onLoadFailed(e, errorDrawable);
                                    // On a failed load, the dialog is built without a banner.
                                    buildNotificationDialog(mActivity, null, title, description, packageName, weblinkurl, buttonText,
                                            notificationType);
                                }
                            });
                }
            });
        } else {
            // With no usable banner URL, the dialog is built at once with a null bitmap, which
            // hides the header container.
            buildNotificationDialog(mActivity, null, title, description, packageName, weblinkurl, buttonText,
                    notificationType);
        }
    }

    /**
     * Build dialogue from all notification parameter and dialogue parameters
     * then call showNotificationDialog() for show notification dialog
     *
     * @param mActivity
     * @param mBannerBitmap
     * @param title
     * @param description
     * @param packageName
     * @param weblinkurl
     * @param buttonText
     * @param notificationType
     */
    public static void buildNotificationDialog(final Activity mActivity, final Bitmap mBannerBitmap,
                                               final String title, final String description,
                                               final String packageName, final String weblinkurl,
                                               final String buttonText, final String notificationType) {

        // Both the direct path and the Glide callbacks end here, and runOnUiThread guarantees the
        // dialog is built and shown on the UI thread. It runs immediately when the caller is
        // already on it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialog notificationDialog = null;

                // The type is matched without regard to case against four values. Any other value
                // leaves notificationDialog null, and the guard below then skips showing anything.
                if (notificationType.equalsIgnoreCase("googleplay")) {

                    // Each branch uses the payload's button text when it is non-empty and
                    // otherwise uses its own default label.
                    String buttonLabel = "";
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonLabel = "GET NOW";
                    } else {
                        buttonLabel = buttonText;
                    }

                    // All four types share the same custom layout, white background and blue
                    // positive button. They differ only in the label, the logged event and the
                    // action on click.
                    notificationDialog = new MaterialDialog.Builder(mActivity)
                            .customView(R.layout.app_custom_message, true)
                            .backgroundColor(0xFFFFFFFF)
                            .positiveColor(mActivity.getResources().getColor(R.color.md_material_blue_800))
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The dialog is dismissed before navigating away, so it is not
                                    // left open behind the store or browser.
                                    dialog.dismiss();
                                    // Click tracking happens only when the host activity is a
                                    // UtilitiesBaseActivity; other activities still get the
                                    // navigation.
                                    if (mActivity instanceof UtilitiesBaseActivity)
                                        ((UtilitiesBaseActivity) mActivity).track().LogEventClick("NotificationPlaystoreOpened");
                                    // Opens the store page of the package named in the payload,
                                    // which is not necessarily this app.
                                    openPlaystore(mActivity, packageName);
                                }
                            })
                            .build();
                } else if (notificationType.equalsIgnoreCase("weblink")) {

                    String buttonLabel = "";
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonLabel = "VISIT NOW";
                    } else {
                        buttonLabel = buttonText;
                    }
                    notificationDialog = new MaterialDialog.Builder(mActivity)
                            .customView(R.layout.app_custom_message, true)
                            .backgroundColor(0xFFFFFFFF)
                            .positiveColor(mActivity.getResources().getColor(R.color.md_material_blue_800))
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    if (mActivity instanceof UtilitiesBaseActivity)
                                        ((UtilitiesBaseActivity) mActivity).track().LogEventClick("NotificationUrlOpened");
                                    // The link is opened as given, and failures are swallowed
                                    // inside openUrl.
                                    openUrl(mActivity, weblinkurl);
                                }
                            })
                            .build();
                } else if (notificationType.equalsIgnoreCase("message")) {

                    String buttonLabel = "";
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonLabel = "DISMISS";
                    } else {
                        buttonLabel = buttonText;
                    }
                    notificationDialog = new MaterialDialog.Builder(mActivity)
                            .customView(R.layout.app_custom_message, true)
                            .backgroundColor(0xFFFFFFFF)
                            .positiveColor(mActivity.getResources().getColor(R.color.md_material_blue_800))
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    // A message without a link only closes.
                                    if (TextUtils.isEmpty(weblinkurl))
                                        return;
                                    // The click is logged as a URL open only when a link exists,
                                    // because an empty link returns before this point.
                                    if (mActivity instanceof UtilitiesBaseActivity)
                                        ((UtilitiesBaseActivity) mActivity).track().LogEventClick("NotificationUrlOpened");
                                    openUrl(mActivity, weblinkurl);
                                }
                            })
                            .build();
                } else if (notificationType.equalsIgnoreCase("rateapp")) {
                    String buttonLabel = "";
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonLabel = "RATE NOW";
                    } else {
                        buttonLabel = buttonText;
                    }

                    // Rate-app behaves like the Play Store type, opening the payload's
                    // packageName, and differs only in its label.
                    notificationDialog = new MaterialDialog.Builder(mActivity)
                            .backgroundColor(0xFFFFFFFF)
                            .positiveColor(mActivity.getResources().getColor(R.color.md_material_blue_800))
                            .customView(R.layout.app_custom_message, true)
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    if (mActivity instanceof UtilitiesBaseActivity)
                                        ((UtilitiesBaseActivity) mActivity).track().LogEventClick("NotificationPlaystoreOpened");
                                    openPlaystore(mActivity, packageName);
                                }
                            })
                            .build();
                }

                // A null dialog here means the type was unrecognised, so nothing is laid out or
                // shown.
                if (notificationDialog != null) {
                    View v = notificationDialog.getCustomView();
                    if (v != null) {
                        // Removes padding from the custom view and its direct parent, leaving the
                        // layout's own contents to set the spacing.
                        int marginUnit = 0;
                        v.setPadding(marginUnit, marginUnit, marginUnit, marginUnit);
                        ViewParent viewParent = v.getParent();
                        if (viewParent instanceof ViewGroup) {
                            ((ViewGroup) viewParent).setPadding(marginUnit, marginUnit, marginUnit, marginUnit);
                        }
                    }

                    // findViewById is called on the dialog because the custom layout has been
                    // inflated into it. The casts rely on the layout declaring these ids with
                    // these view types.
                    CustomAspectRatioView md_styled_header_color = (CustomAspectRatioView) notificationDialog.findViewById(R.id.md_styled_header_color);
                    ImageView md_styled_header = (ImageView) notificationDialog.findViewById(R.id.md_styled_header);


                    // The banner container is shown only when a bitmap was loaded. GONE removes it
                    // from the layout entirely rather than leaving an empty gap.
                    if (mBannerBitmap != null) {
                        md_styled_header_color.setVisibility(View.VISIBLE);
                        md_styled_header.setImageBitmap(mBannerBitmap);
                    } else {
                        md_styled_header_color.setVisibility(View.GONE);
                    }

                    TextView titleText = (TextView) notificationDialog.findViewById(R.id.md_styled_dialog_title);
                    TextView descriptionText = (TextView) notificationDialog.findViewById(R.id.md_styled_dialog_description);

                    // Title and description share one text colour read from resources, applied
                    // after the text is set.
                    int textColor = mActivity.getResources().getColor(R.color.black_85);

                    titleText.setText(title);
                    descriptionText.setText(description);
                    titleText.setTextColor(textColor);
                    descriptionText.setTextColor(textColor);

                    // Display goes through the shared helper so the open is logged and the message
                    // extra is cleared.
                    showNotificationDialog(mActivity, notificationDialog);

                }
            }
        });
    }

    /**
     * check notification images found or not if found then load the image first then call
     * showNotificationDialog() from UI thread else directly call showNotificationDialog()
     *
     * @param mActivity
     * @param mNotificationDialog
     * @param bannerUrl
     * @param headerImageView
     */
    private static void displayNotificationDialog(final Activity mActivity, final MaterialDialog mNotificationDialog,
                                                  final String bannerUrl, final ImageView headerImageView) {
        //Check if there is an image in the notification
        if (!TextUtils.isEmpty(bannerUrl)) {
            // Loads the banner into an existing header view instead of building a new dialog. The
            // request goes through the main looper like the loading path above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(mActivity)
                            .load(bannerUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    headerImageView.setVisibility(View.VISIBLE);
                                    headerImageView.setImageBitmap(resource);
                                    // The dialog is shown only if the activity's intent still
                                    // carries "firebasemessage". Once showNotificationDialog has
                                    // removed that extra, a late image result shows nothing.
                                    Bundle bundle = mActivity.getIntent().getExtras();
                                    if (bundle != null && bundle.containsKey("firebasemessage")) {
                                        showNotificationDialog(mActivity, mNotificationDialog);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load hides the header view, but it still applies
                                    // the same intent check before showing.
                                    headerImageView.setVisibility(View.GONE);
                                    Bundle bundle = mActivity.getIntent().getExtras();
                                    if (bundle != null && bundle.containsKey("firebasemessage")) {
                                        showNotificationDialog(mActivity, mNotificationDialog);
                                    }
                                }
                            });
                }
            });
        } else {
            // Without a banner URL, the header is hidden and the dialog is shown with no intent
            // check.
            headerImageView.setVisibility(View.GONE);
            showNotificationDialog(mActivity, mNotificationDialog);
        }
    }

    /**
     * clear the notification message from the intent extras and show notification dialogue
     *
     * @param mActivity
     * @param mNotificationDialog
     */
    private static void showNotificationDialog(Activity mActivity, final MaterialDialog mNotificationDialog) {
        // A null dialog is ignored, so callers may pass the result of a build that matched no
        // type.
        if (mNotificationDialog != null) {
            Intent intent = mActivity.getIntent();
            // "NotificationOpened" is logged before the dialog appears, and only for
            // UtilitiesBaseActivity hosts.
            if (mActivity instanceof UtilitiesBaseActivity) {
                ((UtilitiesBaseActivity) mActivity).track().LogEventClick("NotificationOpened");
            }

            // Removing the extra from the activity's own intent means later reads of that intent's
            // extras no longer find the message. A second showNotification call with those extras
            // then does nothing.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("firebasemessage")) {
                intent.removeExtra("firebasemessage");
            }
            mNotificationDialog.show();
        }
    }

    /**
     * open app page in playstore from notification
     *
     * @param mActivity
     * @param packageName
     */
    private static void openPlaystore(Activity mActivity, String packageName) {
        // The market: scheme targets an installed store app first. The packageName is appended
        // unencoded.
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store activity out of the back stack. MULTIPLE_TASK together with
        // NEW_DOCUMENT opens it as a separate task or document.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException marketNotFound) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * load and show any url from notification on a page
     *
     * @param mActivity
     * @param url
     */
    private static void openUrl(Activity mActivity, String url) {
        // Any exception from parsing or launching, including a missing handler, is caught and only
        // printed, so a bad link leaves the user on the current screen.
        try {
            Uri uri = Uri.parse(url);
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Returns a launcher icon resource id, preferring mipmap/ic_launcher, then
     * drawable/ic_launcher, then the platform default icon. getIdentifier returns 0 when a name is
     * not found. An app with only drawable/ic_launcher gets id 0 and iddrawable above 0, so the
     * drawable id is returned.
     */
    public static int getIconRes(Context context) {
        Resources resources = context.getResources();
        final int id = resources.getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        final int iddrawable = resources.getIdentifier("ic_launcher", "drawable", context.getPackageName());
        if (id > 0) {
            return id;
        } else {
            if (iddrawable > 0) {
                return iddrawable;
            } else {
                return android.R.drawable.sym_def_app_icon;
            }
        }
    }
}
