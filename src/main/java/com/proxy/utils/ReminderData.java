package com.proxy.utils;

import java.util.Calendar;

/**
 * The time and subject of a reminder or alarm to schedule.
 */
public class ReminderData {
    public Calendar calendar;
    public String message;
}
