package phone;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's speech recogniser app: ":say WORDS" answers the recogniser that the
 * app opened (RecognizerIntent.ACTION_RECOGNIZE_SPEECH) with WORDS as what it heard.
 */
public class Recognizer {

    public static void install(Device device) {
        device.commands.put(":say", arg -> {
            Device.Screen screen = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1);
            if (screen == null || screen.controller != null
                    || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(screen.intent.getAction())) {
                device.say("[phone] no recogniser is listening");
                return;
            }
            device.comeBack(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(List.of(arg.trim()))));
        });
    }
}
