/*
 * Shows a dialog where the user picks an alarm time and chooses either a one-time alarm or repeat
 * days. Set saves the choice and the next occurrence in milliseconds, then posts message 6
 * carrying a ReminderData to the activity's handler. Cancel posts message 8 with a text instead.
 */
package com.proxy.setAlarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.proxy.eve.R;
import com.proxy.eve.TalkToEve;
import com.proxy.utils.ReminderData;

import java.util.Calendar;

/**
 * The context must be a TalkToEve activity, because it is cast for the inflater and the message
 * handler. Choices are saved in the "talktoeve_settings" preferences, which PlayAlarm reads.
 */
public class SetAlarm {

	public Context mContext;
	public Calendar cal;
	public Calendar calendarAlarm = null;
	SharedPreferences settings;
	SharedPreferences.Editor preferenceEditor;
	private CheckBox oneTimeAlarmCheckBox;
	private LinearLayout daysContainer_first;
	private LinearLayout daysContainer_second;
	
	public SetAlarm(Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences("talktoeve_settings", Context.MODE_PRIVATE);
		preferenceEditor = settings.edit();
	
	}

	public void showDateTimeDialog(Calendar calendar) {
		this.calendarAlarm = calendar;
		final Dialog mDateTimeDialog = new Dialog(mContext);
		mDateTimeDialog.setCancelable(false);
		RelativeLayout mDateTimeDialogView = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(R.layout.set_alarm_dialog, null);
		
		daysContainer_first=(LinearLayout)mDateTimeDialogView.findViewById(R.id.periodic_days_container_layout_first);
		daysContainer_second=(LinearLayout)mDateTimeDialogView.findViewById(R.id.periodic_days_container_layout_second);
		oneTimeAlarmCheckBox=(CheckBox)mDateTimeDialogView.findViewById(R.id.one_time_alarm_checkbox);
		// The dialog opens in one-time mode, so the day checkboxes start disabled to match.
		oneTimeAlarmCheckBox.setChecked(true);
		for(int z=0;z<daysContainer_first.getChildCount();z++)
		{
			daysContainer_first.getChildAt(z).setEnabled(false);
		}
		for(int z=0;z<daysContainer_second.getChildCount();z++)
		{
			daysContainer_second.getChildAt(z).setEnabled(false);
		}
		
		oneTimeAlarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one-time also unticks every day box, so switching back to repeat mode
				// starts with no days selected.
				if(isChecked)
					{
						for(int z=0;z<daysContainer_first.getChildCount();z++)
						{
							daysContainer_first.getChildAt(z).setEnabled(false);
							((CheckBox)daysContainer_first.getChildAt(z)).setChecked(false);
						}
						for(int z=0;z<daysContainer_second.getChildCount();z++)
						{
							daysContainer_second.getChildAt(z).setEnabled(false);
							((CheckBox)daysContainer_second.getChildAt(z)).setChecked(false);
						}
					}
				else {
						
							daysContainer_first.setEnabled(true);
							daysContainer_second.setEnabled(true);
							for(int z=0;z<daysContainer_first.getChildCount();z++)
							{
								daysContainer_first.getChildAt(z).setEnabled(true);
								
							}
							for(int z=0;z<daysContainer_second.getChildCount();z++)
							{
								daysContainer_second.getChildAt(z).setEnabled(true);
								
							}
							
					}
			}
		});
		
		final TimePicker timePicker = (TimePicker) mDateTimeDialogView
				.findViewById(R.id.alarm_timepicker);
		String usrPrefTimeFmt = Settings.System.getString(((Activity) mContext)
				.getContentResolver(), Settings.System.TIME_12_24);
		// A null or "12" system setting gives a 12-hour picker; any other value gives a 24-hour
		// one.
		boolean is24Hr = usrPrefTimeFmt == null
				|| usrPrefTimeFmt.equals("12") ? false : true;
		// A passed calendar prefills the picker's hour and minute; with null, the picker keeps its
		// own default.
		if (calendar != null) {
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}

		((Button) mDateTimeDialogView.findViewById(R.id.SetAlarmTime))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// In one-time mode only the flag is written, so the day keys keep whatever
						// values an earlier repeat save stored.
						if(oneTimeAlarmCheckBox.isChecked())
							{
								preferenceEditor
										.putBoolean("isonetimealarm", true);
								preferenceEditor.commit();
							}
						else
							{
								preferenceEditor
										.putBoolean("isonetimealarm", false);
								// Days map to child positions: the first container holds Sunday to
								// Wednesday at 0 to 3, and the second holds Thursday to Saturday
								// at 0 to 2. Reordering the layout changes which key each box
								// sets.
								preferenceEditor.putBoolean("sunday", ((CheckBox)daysContainer_first.getChildAt(0)).isChecked());
								preferenceEditor.putBoolean("monday", ((CheckBox)daysContainer_first.getChildAt(1)).isChecked());
								preferenceEditor.putBoolean("tuesday", ((CheckBox)daysContainer_first.getChildAt(2)).isChecked());
								preferenceEditor.putBoolean("wednesday", ((CheckBox)daysContainer_first.getChildAt(3)).isChecked());
								
								preferenceEditor.putBoolean("thursday", ((CheckBox)daysContainer_second.getChildAt(0)).isChecked());
								preferenceEditor.putBoolean("friday", ((CheckBox)daysContainer_second.getChildAt(1)).isChecked());
								preferenceEditor.putBoolean("saturday", ((CheckBox)daysContainer_second.getChildAt(2)).isChecked());
								
								preferenceEditor.commit();
							}
						
						
						cal = Calendar.getInstance();
						cal.set(Calendar.HOUR_OF_DAY,
								timePicker.getCurrentHour());
						cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						cal.set(Calendar.SECOND, 0);
						Calendar currTime = Calendar.getInstance();
						currTime.set(Calendar.SECOND, 0);

						// A time at or before now moves to the next day, because the lenient
						// Calendar carries hour overflow into the date. For example, at 14:30 a
						// choice of 09:15 sets hour 33, which becomes 09:15 tomorrow.
						if (cal.getTimeInMillis() <= currTime.getTimeInMillis()) {
							cal.set(Calendar.HOUR_OF_DAY,
									timePicker.getCurrentHour() + 24);
						}

						// The absolute time is saved as well, for PlayAlarm to read.
						preferenceEditor.putLong("alarmtime", cal.getTimeInMillis());
						preferenceEditor.commit();
						
						Message msg = new Message();
						msg.what = 6;
						ReminderData d = new ReminderData();
						d.calendar = cal;
						msg.obj = d;
						((TalkToEve) mContext).messageHandler.sendMessage(msg);
						
						mDateTimeDialog.dismiss();

					}
				});

		((Button) mDateTimeDialogView.findViewById(R.id.CancelAlarmDialog))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDateTimeDialog.cancel();
						// The message is sent after the dialog is cancelled, so the activity
						// receives code 8 and the "Alarm Cancelled" text.
						Message msg = new Message();
						msg.obj = "Alarm Cancelled";
						msg.what = 8;
						((TalkToEve) mContext).messageHandler.sendMessage(msg);
					}
				});

		// The 12/24-hour mode is applied after the hour has been prefilled, and the title feature
		// is requested before setContentView, as Dialog requires.
		timePicker.setIs24HourView(is24Hr);
		// Remove the dialog title
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();

	}
}
