package com.peltemex.utilities.apprater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.peltemex.utilities.R;

/**
 * It captures user behaviour's stats and ask to rate after certain amount of activity
 */
public class Appirater {

    /**
     * These key strings name values already stored on users' devices; renaming one drops its
     * stored value and restarts that counter or flag.
     */
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_EVENT_COUNT = "event_count";
    private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private static final String PREF_RATE_CLICKED = "rateclicked";
    private static final String PREF_DONT_SHOW = "dontshow";
    private static final String PREF_APP_VERSION_CODE = "versioncode"; 

    /**
     * Call this at the end of your activity's onCreate() method; this is what triggers the check
     * to see whether or not the rate-me prompt should appear.
     *
     * @param mContext
     */
    public static void appLaunched(final Context mContext, final String appName) {
        //for simulating rating when needed
	    boolean forceShow = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        // The file name is the package name plus ".appirater", and rateApp and significantEvent
        // open the same file, so all three must change together.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // Test mode skips both stop flags, so the prompt keeps appearing even after the user has
        // rated or declined.
        if (forceShow || (!prefs.getBoolean(PREF_DONT_SHOW, false) && !prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            SharedPreferences.Editor editor = prefs.edit();
            
            // In test mode the counters are left untouched; only the button the user presses
            // writes anything, through its own commit.
            if (forceShow) {
                showRateMaterialDialog(mContext, editor, appName);
                return;
            }

            // Increment launch counter
            long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
            
            // These are read before the version check, so a reset below has to overwrite these
            // locals as well as the stored values.
            long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
            long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
            long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
            // Check the existing Version, if different reset the counters
            try{
	            //Added to check if this session is for new versionCode
	            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	            int versionCode = packageInfo.versionCode;
	            int oldVersionCode = prefs.getInt(PREF_APP_VERSION_CODE, 0);
	            // On the very first run the stored code is 0, so this branch runs while the counts
	            // are already 0. The first-launch date and the reminder date survive a version
	            // change, so only the counts start over.
	            if (oldVersionCode != versionCode) {
	            	//reset values
	            	event_count = launch_count = 0; 
	                editor.putLong(PREF_EVENT_COUNT, 0);
	            }
	            editor.putInt(PREF_APP_VERSION_CODE, versionCode);
            }catch (Exception e){
            	// version lookup failed, keep the stored counters
            }

            // This launch is counted, so the first call ever stores 1.
            launch_count++;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);

            // Get date of first launch
            if (date_firstLaunch == 0) {
                // A stored 0 means "not yet set", so the first launch to get here fixes the date
                // for good.
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
            }
            // Wait for at least the number of launches or the number of days used
            // until prompt
            if (launch_count >= mContext.getResources().getInteger(R.integer.appirator_launches_until_prompt)){
                // The first three multiplications are done in int, and the L only widens the last
                // step. For example, 3 days gives 3*86400 = 259200, then 259,200,000 ms.
                long daysMS = mContext.getResources().getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L;
                // The launch threshold must always be met. After that, either enough days since
                // first launch or enough significant events is sufficient.
                if (System.currentTimeMillis() >= date_firstLaunch + daysMS || 
                    event_count >= mContext.getResources().getInteger(R.integer.appirator_events_until_prompt)) {
                    // A stored 0 means "Remind me later" was never pressed.
                    if (date_reminder_pressed == 0) {
                        //means not pressed Remind me later
                        showRateMaterialDialog(mContext, editor, appName);
                    } else {
                        int days_before_reminding = mContext.getResources()
                                .getInteger(R.integer.appirator_days_before_reminding);
                        long day_before_reminding_ms = days_before_reminding * 24 * 60 * 60 * 1000L;
                        // Once a reminder is set, the wait is measured from the press time and no
                        // longer from first launch.
                        if (System.currentTimeMillis() >= date_reminder_pressed +
                                day_before_reminding_ms) {
                            showRateMaterialDialog(mContext, editor, appName);
                        }
                    }
                }
            }
            // Counters are committed after the dialog is shown. show() returns at once, so this
            // commit lands before any button callback commits on the same editor.
            editor.commit();
        }
    }

    /**
     * Manually call the code for rating the app
     * @param mContext android Context
     */
    public static void rateApp(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        rateApp(mContext, editor);
    }

    /**
     * Call this to indicate that the user has performed a significant event. A significant event is
     * whatever you want it to be. If you're app is used to make VoIP calls, then you might want
     * to call this method whenever the user places a call. If you're app is a game, you might want
     * to call this whenever the user beats a level boss.
     * <p/>
     * In either case, the point is that you want Appirater to print the prompt asking the user
     * to rate your app, not when they first open the app, but after they've made some
     * investment into using it. That's what the significant event is for.
     *
     * @param mContext android Context
     */
    public static void significantEvent(Context mContext) {
        //for simulating rating when needed
        boolean forceShow = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // Events stop counting once the user has rated or declined, unless test mode is on.
        if (!forceShow && (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
            return;
    	}
        long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
        event_count++;
        // apply() writes in the background, unlike the commit() calls elsewhere in this class.
        prefs.edit().putLong(PREF_EVENT_COUNT, event_count).apply();
    }


    private static void rateApp(final Context mContext, final SharedPreferences.Editor editor) {
        // The market URL resource is a format string that takes the package name as its only
        // argument.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(mContext.getString(R.string.appirator_market_url),
                        mContext.getPackageName())));
        // If no activity can open the URI, nothing opens, and the rate flag below is still written.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device opens the store link
        }
        // The public overload always passes an editor, so the flag is recorded. A null editor
        // opens the store and records nothing.
        if (editor != null) {
            editor.putBoolean(PREF_RATE_CLICKED, true);
            editor.commit();
        }
    }

    /**
     * Each button records one outcome on the caller's editor. Closing the dialog without pressing
     * a button records nothing, so the prompt can return on the next qualifying launch.
     */
    private static void showRateMaterialDialog(final Context mContext, final SharedPreferences.Editor editor, final String appName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.theme( Theme.LIGHT)
                .title(String.format(mContext.getString(R.string.rate_title), appName))
                .content(String.format(mContext.getString(R.string.rate_message), appName))
                .positiveText(String.format(mContext.getString(R.string.rate), appName))
                .negativeText(mContext.getString(R.string.rate_cancel))
                .neutralText(mContext.getString(R.string.rate_later))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Rating sets rateclicked, which stops both the prompt and event counting.
                        rateApp(mContext, editor); 
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (editor != null) {
                            editor.putBoolean(PREF_DONT_SHOW, true);
                            editor.commit();
                        }
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //remind me later
                        if (editor != null) {
                            // Only the press time is stored. The launch threshold is still checked
                            // on later launches.
                            editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                            editor.commit();
                        }
                    }
                })
                .build();
        builder.show();
    }


}
