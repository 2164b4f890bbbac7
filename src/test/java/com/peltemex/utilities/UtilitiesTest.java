/*
 * Exercises the utilities library through its example app. Each test feeds script lines to one
 * Example and checks the lines it reports for push dialogs and notifications, launch extras with
 * banners, the rate prompt and its thresholds, ad loading, current-activity tracking and
 * permission results. The app runs as UtilitiesBaseApp with the library package instrumented, so
 * Robolectric shadows apply inside it. The steps helper creates the Example lazily and keeps it
 * for the whole test, so launch counts, elapsed days and the open activity carry across calls.
 */
package com.peltemex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import phone.Example;

/** The utilities library through its example app on the phone, one test a job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilitiesBaseApp.class, instrumentedPackages = "com.peltemex.utilities")
public class UtilitiesTest {

    /**
     * Whole rendering of the rate dialog: title, message and its three buttons in order.
     */
    static final String RATE = "[dialog] Rate Example | If you enjoy using Example, please take a moment to rate it. | Remind me later | No, thanks | Rate Example";

    Example example;

    /**
     * Runs each line through the same Example and concatenates every output. With no lines it only
     * creates the Example, which lets a test change the environment before the first launch.
     */
    List<String> steps(String... lines) throws Exception {
        if (example == null) {
            example = new Example();
        }
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(example.step(line));
        }
        return out;
    }

    void has(List<String> out, String line) {
        assertTrue(out.toString(), out.contains(line));
    }

    @Test
    public void pushShowsADialogOnTheCurrentActivityElseANotification() throws Exception {
        String game = ":push type=googleplay;title=Game;firebasemessage=Try it;packageName=com.example.game";
        has(steps(":launch", game), "[dialog] Game | Try it | GET NOW");
        // After backing out twice, the same push becomes a notification whose tap opens the store
        // listing, and a plain message push is posted as a notification too.
        List<String> out = steps(":back", ":back", game, ":push type=message;title=Hi;firebasemessage=Hello");
        has(out, "[notification] Game | Try it | big text: Try it | tap opens android.intent.action.VIEW market://details?id=com.example.game");
        has(out, "[notification] Hi | Hello | big text: Hello");
        // a notification payload without a title: nothing to post, and no crash
        assertFalse(steps(":push gcm.n.e=1;gcm.notification.body=Hello;type=message;firebasemessage=Hi").toString().contains("has stopped"));
    }

    @Test
    public void withoutAStoreAppRateOpensNothingAndANotificationOpensTheWebListing() throws Exception {
        steps();
        // Removing the store activity and enabling activity checks makes the store intent
        // unresolvable, so pressing Rate opens nothing and the notification falls back to the web
        // listing URL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(Example.STORE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        has(steps(":launch", ":days 3", ":launch", ":launch", ":launch", ":launch"), RATE);
        assertFalse(steps(":press Rate Example", ":launch").toString().contains("Rate Example"));
        has(steps(":back", ":back", ":push type=googleplay;title=Game;firebasemessage=Try it;packageName=com.example.game"),
                "[notification] Game | Try it | big text: Try it | tap opens android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.example.game");
    }

    @Test
    public void launchExtrasShowTheDialogWithItsBannerAndItsButtonOpensTheLink() throws Exception {
        List<String> out = steps(":launch type=weblink;title=News;firebasemessage=Read it;link=https://example.com/blog;bannerUrl={server}/banner?w=400&h=100");
        has(out, "[dialog] News | Read it | VISIT NOW");
        // The 400x100 banner is drawn at 264x66 px, keeping its 4:1 shape.
        has(out, "[banner] 264x66 px, image 400x100");
        // The launch extras are consumed, so the intent of the current activity no longer carries
        // firebasemessage after the dialog is shown.
        assertFalse(UtilitiesBaseApp.getInstance().getCurrentActivity().getIntent().hasExtra("firebasemessage"));
        out = steps(":press VISIT NOW");
        has(out, "[opens] android.intent.action.VIEW https://example.com/blog");
        has(out, "[log] Tracking: Click event: NotificationUrlOpened");
    }

    @Test
    public void ratePromptAfterLaunchesAndEventsOpensTheStoreOnRateAndStops() throws Exception {
        // Four launches and four events do not bring the prompt; one more event followed by a
        // launch does, with no days passed.
        assertFalse(steps(":launch", ":launch", ":launch", ":launch", ":press Event", ":press Event", ":press Event", ":press Event").contains(RATE));
        has(steps(":press Event", ":launch"), RATE);
        has(steps(":press Rate Example"), "[opens] android.intent.action.VIEW market://details?id=com.proxy.eve");
        // After Rate, the prompt does not return on later launches.
        assertFalse(steps(":back", ":launch").contains(RATE));
    }

    @Test
    public void rateThresholdsDaysAndLaterWaitTheReminderDaysAndNoStops() throws Exception {
        // Four launches spread over three days do not prompt; the fifth launch does.
        assertFalse(steps(":launch", ":days 3", ":launch", ":launch", ":launch").contains(RATE));
        has(steps(":launch"), RATE);
        // Remind me later defers the prompt: one day on it stays hidden, and two days on it
        // returns.
        assertFalse(steps(":press Remind me later", ":days 1", ":launch").contains(RATE));
        has(steps(":days 1", ":launch"), RATE);
        // No, thanks stops the prompt, even nine days later.
        assertFalse(steps(":press No, thanks", ":days 9", ":launch").contains(RATE));
    }

    @Test
    public void rateCountsStartOverWithANewVersion() throws Exception {
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com.proxy.eve.appirater", 0);
        // Counts stored under version code 7 are reset on launch, to 1 launch and 0 events, so no
        // prompt shows despite nine days and nine of each.
        prefs.edit().putInt("versioncode", 7).putLong("launch_count", 9).putLong("event_count", 9).putLong("date_firstlaunch", 1).commit();
        assertFalse(steps(":days 9", ":launch").contains(RATE));
        assertEquals(1, prefs.getLong("launch_count", -1));
        assertEquals(0, prefs.getLong("event_count", -1));
    }

    @Test
    public void bannerAndInterstitialLoadOnlyOnline() throws Exception {
        // Button row of the example activity; " | Ad" is appended while a banner ad is shown.
        String buttons = "[example] [Event] | [Interstitial] | [Refresh ad] | [Remove ad] | [Permissions] | [Crash]";
        // Offline, the interstitial does not load and a toast reports it.
        List<String> out = steps(":network off", ":launch", ":press Interstitial");
        has(out, buttons);
        has(out, "[toast] no interstitial ad");
        has(steps(":network on", ":press Refresh ad"), buttons + " | Ad");
        has(steps(":launch", ":press Interstitial"), "[toast] interstitial closed");
        has(steps(":press Remove ad"), buttons);
    }

    @Test
    public void baseActivityIsCurrentUntilClosedAndItsCrashesAreTracked() throws Exception {
        has(steps(":launch", ":press Crash"), "[log] Tracking: Click event: ForceClose");
        // A tracked crash leaves the activity current; only closing it with back sets the current
        // activity to null.
        assertTrue(UtilitiesBaseApp.getInstance().getCurrentActivity() instanceof example.ExampleActivity);
        steps(":back");
        assertNull(UtilitiesBaseApp.getInstance().getCurrentActivity());
    }

    @Test
    public void permissionsAreVerifiedOnlyWhenAllAreGranted() throws Exception {
        // A single denied answer gives the not-granted toast; both must be granted.
        has(steps(":launch", ":press Permissions", ":answer granted denied"), "[toast] permissions not granted");
        has(steps(":press Permissions", ":answer granted granted"), "[toast] permissions granted");
    }
}
