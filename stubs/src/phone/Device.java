package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.proxy.eve.TalkToEve;

import server.StubServer;

/**
 * Stand-in for the phone that the app runs on, under Robolectric: it opens the app's activities
 * and services as the system would, takes a person's steps (typing, taps, back, coming back from
 * another app), and reports what the person would see: the assistant's new rows, dialogs, toasts,
 * sound, and each activity or service that the app starts. Before each report it lets the main
 * looper run and waits until the app's worker threads are quiet.
 */
public class Device {

    /** An open activity of the app, or another app that the app opened (controller == null). */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen caller;

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final String pkg = app.getPackageName();
    final List<Screen> stack = new ArrayList<>();
    final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    final Map<String, Consumer<String>> commands = new LinkedHashMap<>();
    final List<String> output = new ArrayList<>();
    final Map<Object, String> shown = new IdentityHashMap<>();
    /** Milliseconds of the audio files on the phone, by path; other audio plays for 1 s. */
    final Map<String, Integer> durations = new java.util.HashMap<>();
    /** The phone parts' own reports, run after each step (see report()). */
    final List<Runnable> reporters = new ArrayList<>();
    int toasts = 0;
    String upperField = "";
    boolean echo = false;
    /** The phone parts' own work in each round of settle(); each says whether it acted. */
    final List<java.util.function.BooleanSupplier> rounds = new ArrayList<>();

    /** Starts the service stand-ins once and points the app's settings at them. */
    public static String services() throws Exception {
        return StubServer.pointAppAt();
    }

    public Device() {
        // The system's part when the app crashes: the phone shows it and takes the place of the
        // handler that ACRA installed, whose report toast cannot show from its thread here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Unlike Android, where an uncaught exception ends the app's process, the exception
            // here is only printed, and the app and the other threads keep running.
            say("[phone] the app has stopped: " + e);
            e.printStackTrace();
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            Activity activity = stack.isEmpty() ? null : top();
            say("[sound] plays " + name + (name.startsWith("speech audio") && activity instanceof TalkToEve
                    ? " saying \"" + ((TalkToEve) activity).ttsTextInput + "\"" : ""));
            return new ShadowMediaPlayer.MediaInfo(durations.getOrDefault(name, 1000), 0);
        });
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String name = "speech audio (" + audioLength(fd) + ")";
            durations.put(name, audioMillis);
            return name;
        });
        commands.put(":back", arg -> back());
        commands.put(":tap", arg -> tapRow(Integer.parseInt(arg.trim())));
        commands.put(":press", this::press);
        commands.put(":item", arg -> item(Integer.parseInt(arg.trim())));
        commands.put(":settings", arg -> press("Settings"));
        commands.put(":network", arg -> shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(arg.trim().equals("off") ? null
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        Contacts.install(this);
        Permissions.install(this);
        Places.install(this);
        Music.install(this);
        Settings.install(this);
        com.facebook.android.Facebook.console = this::say;
        Browser.install(this);
        Alarms.install(this);
        Microphone.install(this);
    }

    /** Opens the app from the launcher and returns what the screen shows. */
    public List<String> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        open(intent, null, -1);
        return settle();
    }

    /** One step of a person: a command (":name argument") or a line typed and sent with enter. */
    public List<String> step(String line) {
        if (echo) {
            System.out.println("> " + line);
        }
        String name = line.trim().split("\\s+", 2)[0];
        if (commands.containsKey(name)) {
            commands.get(name).accept(line.trim().substring(name.length()));
        } else if (!line.trim().isEmpty()) {
            type(line);
        }
        return settle();
    }

    // ---- what a person does ----

    void type(String text) {
        Activity activity = top();
        EditText field = activity.findViewById(id("textfield"));
        if (field == null) {
            say("[phone] no text field on this screen");
            return;
        }
        field.setText(text);
        field.setSelection(field.getText().length());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        if (!field.dispatchKeyEvent(down)) {
            // The key listener took no action: enter puts a line break into the multi-line field.
            field.getText().insert(field.getSelectionEnd(), "\n");
        }
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    void back() {
        Dialog dialog = topDialog();
        Screen screen = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (screen != null && screen.controller == null) {
            comeBack(Activity.RESULT_CANCELED, null);
        } else if (screen != null) {
            screen.activity().onBackPressed();
        }
    }

    /** Leaves the other app that the app opened and returns to the app with a result. */
    public void comeBack(int resultCode, Intent data) {
        Screen away = stack.remove(stack.size() - 1);
        say("[phone] back from " + away.intent.getAction());
        finishResult(away, resultCode, data);
    }

    /** Taps row number n (as numbered on the screen) of the newest answer. */
    void tapRow(int n) {
        TableLayout answer = newestAnswer();
        if (answer == null || n < 1 || n >= answer.getChildCount()) {
            say("[phone] no row " + n);
            return;
        }
        int row = 0;
        for (int i = 1; i < answer.getChildCount(); i++) {
            View child = ((ViewGroup) answer.getChildAt(i)).getChildAt(0);
            if (child instanceof TextView && child.hasOnClickListeners() && ++row == n) {
                child.performClick();
                return;
            }
        }
        say("[phone] no row " + n);
    }

    /** Presses the view that shows this text: on the dialog in front, else on the screen. */
    void press(String text) {
        String wanted = text.trim();
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = find(root, wanted);
        if (view == null) {
            say("[phone] nothing shows \"" + wanted + "\"");
        } else {
            view.performClick();
        }
    }

    /** Taps item n of the list on the dialog in front. */
    void item(int n) {
        Dialog dialog = topDialog();
        AdapterView<?> list = dialog == null ? null : findList(dialog.getWindow().getDecorView());
        if (list == null || n < 1 || n > list.getCount()) {
            say("[phone] no item " + n);
            return;
        }
        list.performItemClick(list.getAdapter().getView(n - 1, null, list), n - 1, list.getItemIdAtPosition(n - 1));
    }

    // ---- the system's part ----

    /** Runs the app until it is quiet, as a person waits, and returns what showed meanwhile. */
    public List<String> settle() {
        long deadline = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = startActivities() | startServices() | finishActivities();
            for (java.util.function.BooleanSupplier round : rounds) {
                acted |= round.getAsBoolean();
            }
            if (acted || appBusy()) {
                quiet = 0;
                if (System.currentTimeMillis() > deadline) {
                    say("[phone] the app is still busy");
                    break;
                }
            } else {
                quiet++;
            }
            sleep(20); // also between quiet looks, so that a task just handed to a worker thread shows
        }
        report();
        synchronized (this) {
            List<String> lines = new ArrayList<>(output);
            output.clear();
            return lines;
        }
    }

    boolean startActivities() {
        boolean acted = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            acted = true;
            Screen caller = started.requestCode >= 0 && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            open(started.intent, caller, started.requestCode);
        }
        return acted;
    }

    void open(Intent intent, Screen caller, int requestCode) {
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = caller;
        Class<? extends Activity> cls = appActivity(intent);
        if (caller != null && caller.controller != null) {
            // The opener is paused and stopped before the new activity is created. On Android, the
            // opener is paused first, the new activity is created, started and resumed, and only
            // then is the opener stopped. Code that counts on the opener's onStop coming after the
            // new screen's onCreate sees a different order here.
            caller.controller.pause().stop();
        }
        stack.add(screen);
        if (cls == null) {
            say("[opens] " + describe(intent));
            return;
        }
        say("[screen] " + cls.getSimpleName());
        screen.controller = Robolectric.buildActivity(cls, intent);
        if (caller != null && caller.activity() != null) {
            shadowOf(screen.controller.get()).setCallingActivity(caller.activity().getComponentName());
        }
        screen.controller.setup();
    }

    boolean finishActivities() {
        boolean acted = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity() != null && screen.activity().isFinishing()) {
                acted = true;
                stack.remove(i);
                ShadowActivity shadow = shadowOf(screen.activity());
                // The closing activity is paused, stopped and destroyed before its opener gets the
                // result and comes back to the front. On Android, the opener gets onActivityResult
                // and is restarted and resumed before the closing activity's onStop and onDestroy
                // run.
                screen.controller.pause().stop().destroy();
                say("[screen] " + screen.activity().getClass().getSimpleName() + " closed");
                finishResult(screen, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        return acted;
    }

    /** Hands a closed screen's result to the screen that opened it, which comes to the front. */
    void finishResult(Screen closed, int resultCode, Intent data) {
        Screen caller = closed.caller;
        if (caller == null || caller.controller == null || !stack.contains(caller)) {
            return;
        }
        if (closed.requestCode >= 0) {
            shadowOf(caller.activity()).receiveResult(closed.intent, resultCode, data);
        }
        if (stack.get(stack.size() - 1) == caller) {
            caller.controller.restart().resume();
        }
    }

    boolean startServices() {
        boolean acted = false;
        Intent intent;
        // Stops first: the app stops a service before it starts it again, and both can wait here.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            acted = true;
            Class<? extends Service> cls = appClass(intent.getComponent(), Service.class);
            ServiceController<? extends Service> controller = services.remove(cls);
            if (controller != null) {
                say("[service] stops " + cls.getSimpleName());
                controller.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            acted = true;
            Class<? extends Service> cls = appClass(intent.getComponent(), Service.class);
            if (cls == null) {
                say("[service] " + describe(intent));
                continue;
            }
            say("[service] starts " + cls.getSimpleName() + " " + describe(intent));
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            // The start id passed is the number of services that are now running (the size of
            // services). Android instead gives each start request of a service its own increasing
            // id. With this code, two starts of the same service in a row can get the same id.
            controller.withIntent(intent).startCommand(0, services.size());
        }
        Music.listServices(this);
        return acted;
    }

    /** True while a thread other than this one runs the app's own code. */
    boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || !thread.getKey().isAlive()) {
                continue;
            }
            if (thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-")) {
                return true; // a thread that the app has just started and that runs no code yet
            }
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.equals("android.media.AudioRecord")) {
                    break; // a recording waiting for the microphone's sound is idle
                }
                if (cls.startsWith("com.proxy.") || cls.startsWith("com.facebook.android.")
                        || cls.startsWith("com.peltemex.") || cls.startsWith("twitter4j.")) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- what a person sees ----

    void report() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog shows again when its texts change (a field that the app filled in).
            String text = dialog.isShowing() ? String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<>())) : null;
            if (text != null && !text.equals(shown.put(dialog, text))) {
                say("[dialog] " + text);
            }
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!shown.containsKey(n)) {
                shown.put(n, "");
                say("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (n.extras.containsKey(Notification.EXTRA_BIG_TEXT) ? " | big text: " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) : "")
                        + (n.contentIntent == null ? "" : " | tap opens " + describe(shadowOf(n.contentIntent).getSavedIntent())));
            }
        }
        if (toasts < ShadowToast.shownToastCount()) {
            // When several toasts were shown since the last report, only the newest one's text is
            // printed. A phone shows each queued toast in turn.
            toasts = ShadowToast.shownToastCount();
            say("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        reporters.forEach(Runnable::run);
        Activity activity = stack.isEmpty() ? null : top();
        if (activity == null) {
            return;
        }
        TextView upper = activity.findViewById(id("va_edittext"));
        if (upper != null && !upper.getText().toString().equals(upperField)) {
            upperField = upper.getText().toString();
            if (!upperField.isEmpty()) {
                say("[upper field] " + upperField);
            }
        }
        ViewGroup main = activity.findViewById(id("mainLayout"));
        if (main == null) {
            return;
        }
        for (int t = 0; t < main.getChildCount(); t++) {
            ViewGroup answer = (ViewGroup) main.getChildAt(t);
            for (int r = 0; r < answer.getChildCount(); r++) {
                if (answer.getChildAt(r) instanceof TableRow) {
                    reportRow((TableRow) answer.getChildAt(r), r == 0);
                }
            }
        }
    }

    void reportRow(TableRow row, boolean question) {
        List<String> texts = texts(row, new ArrayList<>());
        String text = String.join(" | ", texts);
        if (text.isEmpty() || text.equals(shown.get(row))) {
            return;
        }
        shown.put(row, text);
        say((question ? "[you] " : "[eve] ") + text);
    }

    /** The visible texts of a view tree as a person reads them, with buttons in brackets. */
    List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TimePicker) {
            TimePicker picker = (TimePicker) view;
            texts.add(String.format("time %02d:%02d", picker.getHour(), picker.getMinute()));
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                List<String> item = texts(list.getAdapter().getView(i, null, (ViewGroup) list), new ArrayList<>());
                texts.add((i + 1) + ") " + String.join(" ", item));
            }
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            texts.add((box.isChecked() ? "[x] " : "[ ] ") + box.getText() + (box.isEnabled() ? "" : " (off)"));
        } else if (view instanceof EditText) {
            texts.add("field: " + ((EditText) view).getText().toString().trim());
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(view.isClickable() && view instanceof android.widget.Button ? "[" + text + "]" : text);
            }
        } else if (view instanceof ImageView && Places.image(this, (ImageView) view) != null) {
            texts.add(Places.image(this, (ImageView) view));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && (view.getParent() instanceof TableRow
                || view.getId() == View.NO_ID && view.getParent().getParent() instanceof TableRow)) {
            texts.add("[image]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }

    // ---- helpers ----

    synchronized void say(String line) {
        output.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity() != null) {
                return stack.get(i).activity();
            }
        }
        return null;
    }

    Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    TableLayout newestAnswer() {
        ViewGroup main = top().findViewById(id("mainLayout"));
        return main == null || main.getChildCount() == 0 ? null : (TableLayout) main.getChildAt(main.getChildCount() - 1);
    }

    View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.toString().equalsIgnoreCase(text)) {
            return view;
        }
        View label = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    found = found.isClickable() || !(found.getParent() instanceof View) ? found : clickableAncestor(found);
                    if (found.isClickable()) {
                        return found;
                    }
                    // A title may show the same text as a button after it: the button is pressed.
                    label = label == null ? found : label;
                }
            }
        }
        return label;
    }

    static View clickableAncestor(View view) {
        View at = view;
        while (!at.isClickable() && at.getParent() instanceof View) {
            at = (View) at.getParent();
        }
        return at.isClickable() ? at : view;
    }

    static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", pkg);
    }

    Class<? extends Activity> appActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                component = new ComponentName(pkg, info.activityInfo.name);
            }
        }
        return appClass(component, Activity.class);
    }

    <T> Class<? extends T> appClass(ComponentName component, Class<T> type) {
        if (component == null || !pkg.equals(component.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName(), false, app.getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** An intent as the phone prints it: action, data, type and extras. */
    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getAction() == null ? "" : intent.getAction());
        if (intent.getData() != null) {
            text.append(" ").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) {
                    value = "[" + describe((Intent) value) + "]";
                } else if (value instanceof Object[]) {
                    value = java.util.Arrays.toString((Object[]) value);
                }
                text.append(" ").append(key).append("=").append(value);
            }
        }
        return text.toString().replaceFirst("^ ", "");
    }

    /** The length of the last audio file read by audioLength, which the media player reports. */
    static int audioMillis = 1000;

    /** Bytes and, for a WAV file, seconds of audio behind a file descriptor that the app plays. */
    static String audioLength(java.io.FileDescriptor fd) {
        try {
            audioMillis = 1000;
            FileChannel channel = new FileInputStream(fd).getChannel();
            long size = channel.size();
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(header, 0);
            if (size >= 44 && header.getInt(0) == 0x46464952) {
                audioMillis = (int) ((size - 44) * 1000 / header.getInt(28));
                return size + " bytes, " + String.format("%.1f s", (size - 44) / (double) header.getInt(28));
            }
            return size + " bytes";
        } catch (Exception e) {
            return "unreadable";
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
