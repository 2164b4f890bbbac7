/*
 * Sets reminders and alarms by sentence and lets time pass with ":wait" to see them go off. A
 * reminder shows its subject once and leaves no stored row; an alarm snoozes two minutes; a
 * stopped weekday alarm is set for its next day.
 */
package com.proxy.setAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.proxy.persistence.DBAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class RemindersAndAlarmsTest {

    Device device;

    @Before
    public void open() throws Exception {
        Device.services();
        device = new Device();
        device.launch();
    }

    @Test
    public void reminderIsSetAndShowsItsSubjectAtItsTime() {
        Calendar at = Calendar.getInstance();
        // 17 * 60 + 30 is 1050 minutes, which is 5:30 PM; at or past that time the reminder falls
        // tomorrow, so the expected date moves a day.
        if (at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) >= 17 * 60 + 30)
            at.add(Calendar.DATE, 1); // already past today: tomorrow
        List<String> screen = device.step("remind me to call mom at 5 30 pm");
        assertTrue(screen.toString(), screen.contains("[eve] Reminder set at 05:30  PM on "
                + new SimpleDateFormat("dd/MM/yyyy").format(at.getTime())));
        screen = device.step(":wait");
        // The dialog shows the sentence up to "at", without the time.
        assertTrue(screen.toString(), screen.contains("[dialog] Reminder | remind me to call mom at | [Close]"));
        // Once the reminder has been shown, no row for it is left in the reminder table.
        assertEquals(0, DBAccess.getInstance(RuntimeEnvironment.getApplication()).getAlarmReminderDet().getCount());
        // Numbering the reminder closed the cursor that read the last id.
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> Arrays.stream(e.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals("getLastIdofSetId"))));
    }

    @Test
    public void alarmIsSetAndSnoozesTwoMinutesAfterItsTime() {
        device.step("set an alarm at 7 o clock");
        // "7 o clock" is read as 19:00, so the alarm shows 07:00 PM.
        assertTrue(device.step(":press Set").contains("[eve] Alarm set at 07:00 PM"));
        String first = wait(device);
        device.step(":press Snooze");
        // The next fire line is the first with the minute moved on by two, so "… 19:00 goes off"
        // becomes "… 19:02 goes off".
        assertEquals(first.replace(":00 goes", ":02 goes"), wait(device));
    }

    @Test
    public void stopSetsTheNextChosenWeekday() throws Exception {
        // Stopped today, an alarm that repeats only on the weekday three days ahead is set again
        // three days after its time (the day after tomorrow was checked first, or Saturday threw).
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        device.step("set an alarm at 7 o clock");
        device.step(":press One time");
        device.step(":press " + new SimpleDateFormat("EEE").format(day.getTime()));
        device.step(":press Set");
        String first = wait(device);
        device.step(":press Stop");
        SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM/yyyy HH:mm");
        Calendar next = Calendar.getInstance();
        // The regex keeps the "EEE dd/MM/yyyy HH:mm" text between "set for " and " goes off", and
        // three days are added to it: a Tue 19:00 fire expects Fri 19:00 next.
        next.setTime(format.parse(first.replaceAll(".*set for (.*) goes off", "$1")));
        next.add(Calendar.DATE, 3);
        assertEquals("[phone] time passes: the alarm set for " + format.format(next.getTime()) + " goes off", wait(device));
    }

    static String wait(Device device) {
        // Each fire must show the Alarm dialog; the first line returned is the "time passes" line
        // with the alarm's date and time.
        List<String> screen = device.step(":wait");
        assertTrue(screen.toString(), screen.contains("[dialog] Alarm | [Stop] | [Snooze]"));
        return screen.get(0);
    }
}
