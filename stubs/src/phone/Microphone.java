package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's speech recogniser app and its microphone. ":recognizer on|off" adds or
 * takes away a recogniser app (its recognition service and its RECOGNIZE_SPEECH activity; the
 * phone starts without one). ":mic" presses the app's microphone button. ":say WORDS" answers the
 * recogniser activity that the app opened with WORDS; with none open, the microphone hears the
 * WAV file named, or else WORDS spoken by espeak-ng, as 16-bit mono 16000 Hz sound (sox converts
 * it), in real time and silence after it, and the step lasts until it has been heard. The app's
 * files have 1 GiB of free room.
 */
public class Microphone {

    static final ComponentName SERVICE = new ComponentName("recogniser", "recogniser.Service");
    static final ComponentName ACTIVITY = new ComponentName("recogniser", "recogniser.Listen");
    static ByteBuffer heard = ByteBuffer.allocate(0);

    static void install(Device device) {
        // The recording's room: 1 GiB free where the app keeps its files.
        ShadowStatFs.registerStats(device.app.getFilesDir(), 262144, 262144, 262144);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Device.sleep(size / 32);
                synchronized (Microphone.class) {
                    int sound = Math.min(size, heard.remaining());
                    heard.get(data, offset, sound);
                    Arrays.fill(data, offset + sound, offset + size, (byte) 0);
                }
                return size;
            }
        });
        device.commands.put(":recognizer", arg -> recognizer(device, arg.trim().equals("on")));
        device.commands.put(":mic", arg -> device.press("Microphone"));
        device.commands.put(":say", arg -> say(device, arg.trim()));
    }

    static void recognizer(Device device, boolean on) {
        ShadowPackageManager packages = shadowOf(device.app.getPackageManager());
        if (!on) {
            packages.removeService(SERVICE);
            packages.removeActivity(ACTIVITY);
            return;
        }
        try {
            packages.addServiceIfNotPresent(SERVICE);
            packages.addIntentFilterForService(SERVICE, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
            packages.addActivityIfNotPresent(ACTIVITY);
            packages.addIntentFilterForActivity(ACTIVITY, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void say(Device device, String words) {
        Device.Screen screen = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1);
        if (screen != null && screen.controller == null
                && RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(screen.intent.getAction())) {
            device.comeBack(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(List.of(words))));
            return;
        }
        byte[] sound = sound(words);
        device.say(String.format("[phone] the microphone hears %.1f s of sound", sound.length / 32000.0));
        synchronized (Microphone.class) {
            heard = ByteBuffer.wrap(sound);
        }
        long deadline = System.currentTimeMillis() + sound.length / 32 + 2000;
        while (heard.hasRemaining() && System.currentTimeMillis() < deadline) {
            Device.sleep(20);
        }
        synchronized (Microphone.class) {
            if (heard.hasRemaining()) {
                device.say("[phone] nothing was recording");
                heard = ByteBuffer.allocate(0);
            }
        }
    }

    /** The WAV file, or the words spoken by espeak-ng, as raw 16-bit mono 16000 Hz sound. */
    static byte[] sound(String fileOrWords) {
        try {
            File file = new File(fileOrWords);
            if (!file.isFile()) {
                file = File.createTempFile("said", ".wav");
                file.deleteOnExit();
                new ProcessBuilder("espeak-ng", "-v", "en-us+klatt", "-s", "140", "-w", file.getPath(), fileOrWords)
                        .redirectErrorStream(true).start().waitFor();
            }
            Process sox = new ProcessBuilder("sox", file.getPath(), "-t", "raw", "-r", "16000", "-c", "1",
                    "-b", "16", "-e", "signed-integer", "-L", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            return sox.getInputStream().readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
