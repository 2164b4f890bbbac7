/*
 * Runs the library's example activity on the console phone under Robolectric. main runs the JUnit
 * test, which builds a new Example and feeds each line of standard input to step. The constructor
 * resets Glide onto a counted thread pool, registers a store activity for market: links, and adds
 * :launch, :push, :answer and :days to the Device's commands. step hands the line to Device,
 * settles until no Glide job is pending, then report adds changed screen text, a newly visible
 * dialog banner's size and new Tracking or InterstitialAd log lines.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.peltemex.utilities.R;
import com.peltemex.utilities.UtilitiesBaseApp;
import com.peltemex.utilities.pushnotification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import example.ExampleActivity;

/**
 * The utilities library's example app on the console phone: the library's UtilitiesBaseApp with
 * example.ExampleActivity. Reads steps from standard input like Phone (Device's steps, plus
 * :launch, :push, :answer and :days) and prints what shows, with the banner of a dialog, the
 * Tracking log and the interstitial ad.
 */
@RunWith(RobolectricTestRunner.class)
// The library is instrumented so that its System.currentTimeMillis() reads the phone's clock (:days).
@Config(sdk = 35, application = UtilitiesBaseApp.class, instrumentedPackages = "com.peltemex.utilities")
public class Example {

    /** The phone's store app, which opens market: links. */
    public static final ComponentName STORE = new ComponentName("store", "store.Listing");

    final Device device = new Device();
    final String root;
    final AtomicInteger glideJobs = new AtomicInteger();
    int logs = 0;
    String screen = "";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Example example = new Example();
        example.device.echo = true;
        System.out.println("[phone] service stand-ins at " + example.root);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            example.step(line);
        }
    }

    public Example() throws Exception {
        root = Device.services();
        // Glide (one per process, set up afresh for each example) loads on a pool that the phone
        // counts, so that a step waits for the banner.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable command) {
                glideJobs.incrementAndGet();
                super.execute(command);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                glideJobs.decrementAndGet();
            }
        };
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Glide.setup(new GlideBuilder(device.app).setDiskCacheService(pool).setResizeService(pool));
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(STORE);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(STORE, market);
        device.commands.put(":launch", this::launch);
        device.commands.put(":push", this::push);
        device.commands.put(":answer", this::answer);
        device.commands.put(":days", arg -> ShadowSystemClock.advanceBy(Duration.ofDays(Long.parseLong(arg.trim()))));
    }

    /** One step of a person; returns what showed. */
    public List<String> step(String line) {
        List<String> out = new ArrayList<>(device.step(line));
        boolean busy;
        // The count rises in execute and falls in afterExecute, so a job queued while settling
        // forces another 20 ms round; once busy is false the loop settles one last time without
        // sleeping.
        do {
            busy = glideJobs.get() > 0;
            Device.sleep(busy ? 20 : 0);
            out.addAll(device.settle());
        } while (busy);
        report();
        out.addAll(device.output);
        device.output.clear();
        return out;
    }

    /** Opens the example from the launcher, with the extras "key=value;key=value" if any. */
    void launch(String extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(device.app, ExampleActivity.class);
        for (String[] pair : pairs(extras)) {
            intent.putExtra(pair[0], pair[1]);
        }
        device.open(intent, null, -1);
    }

    /** Delivers a data message "key=value;key=value" as the messaging service does, on its thread. */
    void push(String data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (String[] pair : pairs(data)) {
            intent.putExtra(pair[0], pair[1]);
        }
        device.say("[push] " + Device.describe(intent));
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class, intent).create();
        Thread thread = new Thread(() -> service.get().handleIntent(intent), "messaging");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        service.destroy();
    }

    /** Answers the permission request in front: "granted denied ..." in the order asked. */
    void answer(String answers) {
        Device.Screen screen = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1);
        String[] names = screen == null ? null : screen.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (names == null) {
            device.say("[phone] no permission request");
            return;
        }
        String[] words = answers.trim().split("\\s+");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Answers missing at the end count as denied: two names with the answer "granted" give
            // GRANTED, DENIED.
            boolean granted = i < words.length && words[i].equals("granted");
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                shadowOf(device.app).grantPermissions(names[i]);
            }
        }
        device.comeBack(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    List<String[]> pairs(String text) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : text.split(";")) {
            if (pair.contains("=")) {
                pairs.add(pair.trim().replace("{server}", root).split("=", 2));
            }
        }
        return pairs;
    }

    /** The example's screen, the banner of the dialog in front, and the Tracking and ads log. */
    void report() {
        Activity activity = device.top();
        String now = activity == null ? "" : String.join(" | ", device.texts(activity.findViewById(android.R.id.content), new ArrayList<>()));
        if (!now.equals(screen) && !now.isEmpty()) {
            device.say("[example] " + now);
        }
        screen = now;
        android.app.Dialog dialog = device.topDialog();
        View banner = dialog == null ? null : dialog.findViewById(R.id.md_styled_header_color);
        if (banner != null && banner.getVisibility() == View.VISIBLE && !device.shown.containsKey(banner)) {
            device.shown.put(banner, "");
            android.graphics.drawable.Drawable image = ((android.widget.ImageView) dialog.findViewById(R.id.md_styled_header)).getDrawable();
            device.say("[banner] " + banner.getWidth() + "x" + banner.getHeight() + " px, image "
                    + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // logs carries the index of the next unread ShadowLog entry across steps, so each entry is
        // printed at most once.
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            if (item.tag.equals("Tracking") || item.tag.equals("InterstitialAd")) {
                device.say("[log] " + item.tag + ": " + item.msg);
            }
        }
    }
}
