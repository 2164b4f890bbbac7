package com.proxy.setReminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.proxy.eve.PlayAlarm;
import com.proxy.persistence.DBAccess;

/**
 * Fires at a reminder's time: opens PlayAlarm's reminder dialog with the subject that
 * Utils.setReminder put in "title", and drops the finished row, found by its "setTime".
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent reminderIntent = new Intent(context, PlayAlarm.class);
        reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reminderIntent.putExtra("isReminder", true);
        reminderIntent.putExtra("reminder", intent.getStringExtra("title"));
        context.startActivity(reminderIntent);
        DBAccess.getInstance(context).deleteAlarmReminderFinished(intent.getStringExtra("setTime"));
    }
}
