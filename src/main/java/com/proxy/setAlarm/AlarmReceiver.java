/*
 * Turns an alarm broadcast into a PlayAlarm activity launch, passing on the "alarmtime" extra and
 * marking the launch with isAlarm set to true.
 */
package com.proxy.setAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.proxy.eve.PlayAlarm;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		long timeInMillis=0;
		// getLong gives 0 when the extras have no "alarmtime" entry.
		timeInMillis=intent.getExtras().getLong("alarmtime");
		Intent alarmIntent = new Intent(context, PlayAlarm.class);
		// The receiver's Context is not an Activity, so starting an activity from it needs a new
		// task.
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alarmIntent.putExtra("isAlarm", true);
		alarmIntent.putExtra("alarmtime", timeInMillis);
		context.startActivity(alarmIntent);
	}
}
