package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.media.AudioManager;

import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the phone's alarm clock: the alarms that the app sets stay in Robolectric's
 * AlarmManager, and ":wait" lets time pass until the next one goes off, whose broadcast then
 * reaches the app's receiver. The alarm volume is up, so the alarm sound plays.
 */
public class Alarms {

    public static void install(Device device) {
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        device.commands.put(":wait", arg -> {
            ShadowAlarmManager alarms = shadowOf(device.app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            if (next == null) {
                device.say("[phone] no alarm is set");
                return;
            }
            // The app reads the time from the host's clock, which the phone cannot move: the alarm
            // goes off now, and the phone tells the time that it was set for.
            device.say("[phone] time passes: the alarm set for "
                    + new SimpleDateFormat("EEE dd/MM/yyyy HH:mm").format(new Date(next.triggerAtTime)) + " goes off");
            alarms.fireAlarm(next);
        });
    }
}
