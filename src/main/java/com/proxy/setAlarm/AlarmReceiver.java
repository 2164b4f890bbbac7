package com.proxy.setAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.proxy.eve.PlayAlarm;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		long timeInMillis=0;
		timeInMillis=intent.getExtras().getLong("alarmtime");
		Intent intent2 = new Intent(context, PlayAlarm.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.putExtra("isAlarm", true);
		intent2.putExtra("alarmtime", timeInMillis);
		context.startActivity(intent2);
	}
}
