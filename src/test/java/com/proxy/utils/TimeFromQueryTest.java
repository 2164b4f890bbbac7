/*
 * Checks Utils.getTimeFromQuery against times built here. today() moves the current date by some
 * days, sets the hour and minute, and adds a day if that time is already past. time() prints both
 * sides to the minute ("%tF %<tR", yyyy-MM-dd HH:mm), so seconds and milliseconds never matter.
 */
package com.proxy.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class TimeFromQueryTest {

    static String time(Calendar calendar) {
        return String.format("%tF %<tR", calendar);
    }

    static Calendar today(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // a time already past today is tomorrow's
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    @Test
    public void readsTheTimeAndDayForms() {
        Utils utils = new Utils();
        // "o clock" always means the afternoon hour
        assertEquals(time(today(0, 19, 0)), time(utils.getTimeFromQuery("set an alarm at 7 o clock")));
        assertEquals(time(today(0, 19, 30)), time(utils.getTimeFromQuery("remind me at 7 30 pm")));
        assertEquals(time(today(2, 9, 15)), time(utils.getTimeFromQuery("remind me at 9 15 day after tomorrow")));
        // a weekday is the next one after today, a week ahead on that day itself
        int toFriday = (Calendar.FRIDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1;
        assertEquals(time(today(toFriday, 8, 45)), time(utils.getTimeFromQuery("remind me at 8 45 on friday")));
    }

    @Test
    public void aTimeAlreadyPastTodayIsTomorrow() {
        assertEquals(time(today(1, 0, 0)), time(new Utils().getTimeFromQuery("remind me at 00:00")));
    }
}
