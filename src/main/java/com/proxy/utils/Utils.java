/*
 * Collects stateless helpers for device checks, speech audio download, alarm and reminder
 * scheduling, and reading a time and a subject out of free text. getTimeFromQuery turns a query
 * into a Calendar, using isNumeric to find number tokens and getCalculatedHours to turn day words
 * into extra hours. getSubjectFromQuery removes the first hour and minute pair from a query.
 * setReminder and setAlarm take the Calendar inside a ReminderData, schedule a broadcast through
 * AlarmManager and return a confirmation sentence; setReminder also stores the reminder through
 * DBAccess. getvoiceData joins the audio bytes that ServiceConnector streams for a text.
 */
package com.proxy.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.proxy.businessobject.ServiceConnector;
import com.proxy.persistence.DBAccess;
import com.proxy.setAlarm.AlarmReceiver;
import com.proxy.setReminder.ReminderReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class Utils {

    /**
     * Log tag used by the debug line in getvoiceData.
     */
    private static final String TAG = "Utils";

    /**
     * Returns false when there is no active network, otherwise whether that network reports itself
     * connected; getActiveNetworkInfo needs the network state permission.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isConnected();
    }

    /**
     * Fetches speech audio for the text and returns all received bytes in one array. Text over 100
     * characters is sent in pieces unless voiceType is 1. The result is null when the last
     * request gave no stream.
     */
    public byte[] getvoiceData(String response, String voicelanguage, int voiceType) {
        int offset = 0;
        String inp_str ;
        byte[] data = null;
        Log.d(TAG, "getvoiceData: " + voiceType);

        // A null or empty language falls back to "en".
        if (voicelanguage == null || voicelanguage.equals("")) {
            voicelanguage = "en";
        }


        String phrase = "";
        String nextPhrase = "";

        InputStream input = null;
        ServiceConnector sconnector = new ServiceConnector();
        // Shared by every piece, so the audio of all pieces is joined in request order; it grows
        // past its initial 500 bytes as needed.
        ByteArrayBuffer baf = new ByteArrayBuffer(500);

        // The piece count rounds up, so 250 characters give 3 passes. Each non-final piece ends at
        // the last space in its 100-character window, so words are not cut; a window without a
        // space is sent whole.
        if ((response.length() > 100) && (voiceType != 1)) {
            phrase = response.substring(0, 100);
            phrase = phrase.trim();
            int count = response.length() / 100;
            if (response.length() % 100 > 0) {
                count++;
            }

            // spaceLocation is an index into the trimmed window and decides both where the piece
            // ends and how far offset then moves.
            int spaceLocation = phrase.lastIndexOf(" ");
            int i=1;
            while (i <= count) {

                // The last pass sends everything from offset to the end of the text, whatever its
                // length.
                if (i == count) {
                    phrase = response.substring(offset);
                    inp_str = phrase;
                } else {
                    //Need to find next occurance of space. so getting substring
                    nextPhrase = response.substring(offset, offset + (spaceLocation < 0 ? phrase.length() : spaceLocation));
                    inp_str = nextPhrase;
                }

                // A failed request is only printed, so input keeps its value from the previous
                // pass, or null on the first.
                try {
                    input = sconnector.getResponseSpeech(inp_str, voicelanguage, voiceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BufferedInputStream bis = new BufferedInputStream(input);
                int current = 0;
                // try-with-resources closes the stream after each piece; a read error stops all
                // passes and returns the bytes gathered so far.
                try (bis) {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } catch (IOException e) {
                    return baf.toByteArray();
                }

                // Moves past the space that ended the piece; a window without a space advances by
                // its trimmed length. Example: if the first window's last space is at index 95,
                // characters 0 to 94 are sent and the next window starts at 96.
                offset += spaceLocation < 0 ? phrase.length() : spaceLocation + 1;

                int end = 0;
                // Just before the final pass the window reaches the end of the text instead of 100
                // characters on, since that pass takes the rest anyway.
                if (i == (count-1)) {
                    end = response.length();

                } else {
                    end = offset + 100;
                }

                // After the final pass no new window is cut.
                if (i != count) {
                    phrase = response.substring(offset, end);
                    phrase = phrase.trim();

                    spaceLocation = phrase.lastIndexOf(" ");
                }
                i++;
            }

            if (input != null) {
                data = baf.toByteArray();
            }
            return data;
        } else {

            // Text of 100 characters or fewer, or any text when voiceType is 1, goes in a single
            // request.
            try {
                input = sconnector.getResponseSpeech(response, voicelanguage, voiceType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (input != null) {


                BufferedInputStream bis = new BufferedInputStream(input);
                int current = 0;
                try (bis) {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } catch (IOException e) {
                    // A read error is only printed; the bytes read before it are still returned.
                    e.printStackTrace();
                }


                data = baf.toByteArray();
            }

            return data;
        }

    }

    //function to copy stream
    public static void CopyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte blocks until end of stream. Any exception ends the copy and is
        // rethrown unchecked, so a partial copy is not taken for a full one. Neither stream is
        // closed here.
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                //Read bytes from input stream

                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;

                //Write bytes to output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    //dp to pixcel conversion
    public int dip(Context cxt, int dp) {
        float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * scale + 0.5f);
    }


     /*
   * set reminder service. send reminder time
   * store reminder in sql lite and set reminder
   */


    public String setReminder(Context cxt, ReminderData reminderRequest) {
        DBAccess db = DBAccess.getInstance(cxt);
        Calendar calendar=reminderRequest.calendar;
        // Clears milliseconds on the caller's Calendar, which is changed in place; this same time
        // is sent as the setTime extra, stored and used for the alarm.
        calendar.set(Calendar.MILLISECOND, 0);
        long when = calendar.getTimeInMillis();
        Intent intent = new Intent(cxt.getApplicationContext(), ReminderReceiver.class);
        intent.putExtra("title", reminderRequest.message);
        intent.putExtra("setTime", String.valueOf(when));
        // The id after the last stored one becomes the PendingIntent request code and is stored
        // with the reminder row, so each reminder gets its own broadcast instead of replacing an
        // earlier one.
        int setid = db.getLastIdofSetId();
        int pendingIntentId = setid + 1;
        PendingIntent pendingIntent;
        // From API 23 the PendingIntent is made immutable; FLAG_UPDATE_CURRENT swaps in these
        // extras when one with the same request code and intent already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(cxt.getApplicationContext(),
                    pendingIntentId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | Intent.FILL_IN_DATA);
        } else {
            pendingIntent = PendingIntent.getBroadcast(cxt.getApplicationContext(),
                    pendingIntentId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        }
        db.insertAlarmReminderDet(pendingIntentId, "rem", String.valueOf(when), reminderRequest.message);

        AlarmManager alarmManager = (AlarmManager) cxt.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP fires at the wall-clock time and wakes the device; on newer API levels set
        // may deliver somewhat later than the exact time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        String month = "";
        String date = "";
        String hour = "";
        String min = "";
        String ampm = "";
        String reminder = "";
        if (reminderRequest.calendar != null) {

            date += reminderRequest.calendar.get(Calendar.DATE);
            // MONTH is zero-based, so 1 is added.
            month += (reminderRequest.calendar.get(Calendar.MONTH) + 1);
            // HOUR is the 12-hour field, 0 to 11; its 0, noon or midnight, shows as 12.
            int hours = reminderRequest.calendar.get(Calendar.HOUR);
            if (hours == 0)
                hours = 12;
            int mins = reminderRequest.calendar.get(Calendar.MINUTE);
            // Hour and minute are zero-padded to two digits. Example: 9:05 in the evening gives
            // hour 09, min 05 and ampm " PM", so the text reads "Reminder set at 09:05  PM on "
            // followed by day/month/year, with day and month also padded.
            if (hours < 10) {
                hour = "0" + hours;
            } else {
                hour = "" + hours;
            }
            if (mins < 10) {
                min = "0" + mins;
            } else {
                min = "" + mins;
            }
            int amPm = reminderRequest.calendar.get(Calendar.AM_PM);
            if (amPm == Calendar.AM) {
                ampm = " AM";
            } else {
                ampm = " PM";
            }
            if ((reminderRequest.calendar.get(Calendar.MONTH) + 1) < 10) {
                month = "0" + (reminderRequest.calendar.get(Calendar.MONTH) + 1);
            }
            if (reminderRequest.calendar.get(Calendar.DATE) < 10) {
                date = "0" + reminderRequest.calendar.get(Calendar.DATE);
            }
            reminder = "Reminder set at " + hour + ":" + min + " " + ampm + " on " + date + "/" + month + "/" + reminderRequest.calendar.get(Calendar.YEAR);
        }
        return reminder;
    }

    /*\
      Set Alarm
    */

    public String setAlarm(Context cxt, ReminderData reminderRequest) {
        Calendar cal = reminderRequest.calendar;

        // The alarm time goes out as a long extra named alarmtime.
        Intent intent = new Intent(cxt, AlarmReceiver.class);
        intent.putExtra("alarmtime", cal.getTimeInMillis());

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A fixed request code of 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on
            // every call, so setting a new alarm replaces the one set before.
            pendingIntent = PendingIntent.getBroadcast(cxt,
                    1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | Intent.FILL_IN_DATA);
        } else {
            pendingIntent = PendingIntent.getBroadcast(cxt,
                    1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        }

        // cxt must be an Activity here, or the cast throws ClassCastException.
        AlarmManager alarmManager = (AlarmManager) ((Activity) cxt)
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        String hour = "";
        String min = "";
        String alarmset = "";
        if (reminderRequest.calendar != null) {
            // Same 12-hour, zero-padded formatting as setReminder but without the date: 7:30 in
            // the morning gives "Alarm set at 07:30 AM".
            int hours = reminderRequest.calendar.get(Calendar.HOUR);
            if (hours == 0)
                hours = 12;
            int mins = reminderRequest.calendar.get(Calendar.MINUTE);
            if (hours < 10) {
                hour = "0" + hours;
            } else {
                hour = "" + hours;
            }
            if (mins < 10) {
                min = "0" + mins;
            } else {
                min = "" + mins;
            }

            int amPm = reminderRequest.calendar.get(Calendar.AM_PM);
            if (amPm == Calendar.AM) {
                alarmset = "Alarm set at " + hour + ":" + min + " AM";
            } else {
                alarmset = "Alarm set at " + hour + ":" + min + " PM";
            }
        }
        return alarmset;
    }

    /*
     * Returns true if every character of the string is a digit
     */
    public boolean isNumeric(String str) {
        // An empty string has no characters to test and so returns true; Character.isDigit also
        // accepts non-ASCII digits.
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    /**
     * Returns null when no time is found. Two forms are read: "N o clock", always taken as PM, and
     * a number followed by a number, "pm" or both; day words after the time push it forward
     * through getCalculatedHours.
     */
    public Calendar getTimeFromQuery(String query) {
        Calendar calendar = null;

        query = query.replaceAll("[ ]+", " ");
        // Every character that is not a lowercase letter, a digit or '^' becomes a space, so
        // uppercase letters are dropped and "5:30" becomes "5 30".
        query = query.replaceAll("[^a-z^0-9]", " ");
        query = query.replaceAll("[ ]+", " ");
        // The padding lets the " word " checks in getCalculatedHours match at the very start or
        // end of the query.
        query = " " + query + " ";

        //TIME AND DAY

        if (query.matches("[ a-z0-9]* [0-9]+ o clock .*")) {
            final String timePattern = " o clock";
            int clockIdx = query.indexOf(timePattern);
            String dayString = query.substring(clockIdx + timePattern.length(), query.length());
            dayString = dayString + " ";
            query = query.substring(0, clockIdx + timePattern.length());
            String hourString = query.substring(0, clockIdx);
            int i = hourString.lastIndexOf(" ");
            int hh = 0;
            try {
                // A number too large for int is caught here and leaves hh at 0.
                hh = Integer.parseInt(hourString.substring(i + 1, clockIdx));
            } catch (Exception e) {
            }

            calendar = Calendar.getInstance();
            // HOUR above 11 relies on the lenient Calendar rolling over; since AM_PM is set to PM
            // last, 5 plus 24 resolves to 5 PM tomorrow.
            calendar.set(Calendar.HOUR, getCalculatedHours(dayString, hh, calendar.get(Calendar.DAY_OF_WEEK)));
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, Calendar.PM);
            // A time already past today is meant for tomorrow.
            if (calendar.before(Calendar.getInstance()))
                calendar.add(Calendar.DATE, 1);

            return calendar;
        }

        boolean isnumber = false;
        int hour = 0, minute = 0;
        // index of the time in the query; the day is searched from here on
        int start = 0;
        // After the normalising above only spaces separate tokens, so this yields plain words and
        // digit runs.
        String[] splits = query.trim().split("[,\\s\\-:\\?\\.\\'']");
        if (splits.length > 1) {
            for (int i = 0; i < splits.length; i++) {
                // Only a number followed by another token counts; a number at the very end is
                // ignored.
                if (isNumeric(splits[i])) {
                    if (i + 1 < splits.length) {
                        // Hour and minute, as in "5 30 pm" from "5:30 pm", giving 17:30; a
                        // following "pm" adds 12 only to hours below 12.
                        if (isNumeric(splits[i + 1])) {
                            isnumber = true;
                            start = i;
                            hour = Integer.parseInt(splits[i]);
                            if (i + 2 < splits.length) {
                                if (hour < 12 && splits[i + 2].toLowerCase().equals("pm")) {
                                    hour += 12;
                                }
                            }
                            minute = Integer.parseInt(splits[i + 1]);
                            break;
                        } else if (splits[i + 1].equals("pm")) {
                            isnumber = true;
                            start = i;
                            hour = Integer.parseInt(splits[i]);
                            if (hour < 12) {
                                hour += 12;
                            }
                            break;
                        } else {
                            // A lone number without pm is kept as the hour but the scan goes on,
                            // so any later match replaces it.
                            hour = Integer.parseInt(splits[i]);
                            start = i;
                            isnumber = true;
                        }
                    }
                }
            }
        }

        if (isnumber) {

            String day = " ";
            // The day text starts at the time token, so a day word before the time is not seen.
            for (int i = start; i < splits.length; i++)
                day += splits[i] + " ";

            calendar = Calendar.getInstance();
            // HOUR_OF_DAY gets the hour plus any day offset; the lenient Calendar turns, say, 17 +
            // 48 into 17:00 two days on.
            calendar.set(Calendar.HOUR_OF_DAY, getCalculatedHours(day, hour, calendar.get(Calendar.DAY_OF_WEEK)));
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            // A time already past today is meant for tomorrow.
            if (calendar.before(Calendar.getInstance()))
                calendar.add(Calendar.DATE, 1);

            Calendar.getInstance().set(Calendar.SECOND, 0);
        }

        return calendar;
    }

    // utility for reminder/alarm 
    public int getCalculatedHours(String day, int hours, int currentdayofweek) {

        // The longer phrase is checked first because " tomorrow " also occurs inside " day after
        // tomorrow ".
        if (day.contains(" day after tomorrow ")) {
            hours += 48;
        } else if (day.contains(" tomorrow ")) {
            hours += 24;
        } else if (day.contains(" monday ")) {
            /**
             * if current day of week is monday return hours + 168 hours -> 24 * 7 days = 1 week
             */
            if (currentdayofweek == Calendar.MONDAY)
                return hours + 168;
            /**
             * if current day of week is before monday, (currentdayofweek - monday) gives negative value
             * return hours + 24 * abs(currentdayofweek - monday)
             */
            else if ((currentdayofweek - Calendar.MONDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.MONDAY);
            /**
             * if current day of week is after monday,
             * return hours + 24 * (7 - (currentdayofweek - monday))
             */
            return hours + 24 * (7 - (currentdayofweek - Calendar.MONDAY));
        } else if (day.contains(" tuesday ")) {
            // Same rule for each weekday, with Calendar.SUNDAY as 1 up to SATURDAY as 7: asking
            // for tuesday on a Thursday (5) adds 24 * (7 - 2) = 120 hours, on a Monday (2) adds
            // 24, and on a Tuesday a full week, 168.
            if (currentdayofweek == Calendar.TUESDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.TUESDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.TUESDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.TUESDAY));
        } else if (day.contains(" wednesday ")) {
            if (currentdayofweek == Calendar.WEDNESDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.WEDNESDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.WEDNESDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.WEDNESDAY));
        } else if (day.contains(" thursday ")) {
            if (currentdayofweek == Calendar.THURSDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.THURSDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.THURSDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.THURSDAY));
        } else if (day.contains(" friday ")) {
            if (currentdayofweek == Calendar.FRIDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.FRIDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.FRIDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.FRIDAY));
        } else if (day.contains(" saturday ")) {
            if (currentdayofweek == Calendar.SATURDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.SATURDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.SATURDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.SATURDAY));
        } else if (day.contains(" sunday ")) {
            if (currentdayofweek == Calendar.SUNDAY)
                return hours + 168;
            else if ((currentdayofweek - Calendar.SUNDAY) < 0)
                return hours + 24 * Math.abs(currentdayofweek - Calendar.SUNDAY);
            return hours + 24 * (7 - (currentdayofweek - Calendar.SUNDAY));
        }
        // Without a day word the hours come back unchanged.
        return hours;
    }

    /**
     * Rebuilds the query as space-joined tokens and removes the first hour and minute pair with an
     * optional am or pm. Example: "call mom at 5:30 pm" gives subject " call mom at 5 30 pm" and
     * timeStr " 5 30 pm", leaving " call mom at" with its leading space.
     */
    public String getSubjectFromQuery(String query) {
        String timeStr = "";
        String subject = "";
        boolean isnumber = false;
        // Unlike getTimeFromQuery no normalising is done first, so repeated separators give empty
        // tokens, which isNumeric accepts.
        String[] splits = query.split("[,\\s\\-:\\?\\.\\'']");
        if (splits.length > 1) {
            for (int i = 0; i < splits.length; i++) {
                subject += " " + splits[i];
                if (isNumeric(splits[i])) {
                    // Only the first pair found becomes the time; later numbers stay in the
                    // subject.
                    if (!isnumber) {
                        if (i + 1 < splits.length) {
                            if (isNumeric(splits[i + 1])) {
                                isnumber = true;
                                timeStr += " " + splits[i] + " " + splits[i + 1];
                                if (i + 2 < splits.length) {
                                    if (splits[i + 2].toLowerCase().equals("pm") || splits[i + 2].toLowerCase().equals("am")) {
                                        timeStr += " " + splits[i + 2];
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // timeStr is used as a regular expression; it holds only digits, spaces and an am or pm,
        // so it matches literally. With no pair found it is empty and the subject comes back
        // unchanged.
        subject = subject.replaceAll(timeStr, "");
        return subject;
    }

    public boolean isSdCardPresent() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean sdCardFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to double before multiplying keeps block count times block size from overflowing
        // int.
        double sdAvailSize = (double) stat.getAvailableBlocks()
                * (double) stat.getBlockSize();
        // More than 256 KB, that is 262144 bytes, must be free.
        if (sdAvailSize > 256 * 1024) {
            return true;
        }
        return false;

    }

}
