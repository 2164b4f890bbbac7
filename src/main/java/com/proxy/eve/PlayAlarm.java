/*
 * Shows the ringing screen for alarms and reminders, or otherwise passes straight through to the
 * main TalkToEve screen. onCreate reads the isAlarm and isReminder extras, drops them when the
 * activity is relaunched from recents, then builds a non-cancelable dialog that loops the default
 * alarm sound. Snooze and the repeating branch of Stop post message 7 with a ReminderData to
 * messageHandler. That handler passes it to Utils.setAlarm on the main looper after the click
 * handler returns. Without either extra it starts TalkToEve for request 501 and finishes once that
 * returns, and onDestroy releases both media players.
 */
package com.proxy.eve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.proxy.actions.ActionProviderFactory;
import com.proxy.businessobject.ServiceConnector;
import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;
import com.proxy.utils.ImageLoader;
import com.proxy.utils.ReminderData;
import com.proxy.utils.StringList;
import com.proxy.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class PlayAlarm extends Activity {

    public static final String SHARED_PREF_NAME = "talktoeve_settings";
    SharedPreferences.Editor prefsEditor;
    SharedPreferences settings;
    AlphaList AL = new AlphaList();
    double latitude = 0.0;
    double longitude = 0.0;
    Location locationValue = null;
    String speechinput = "null";
    String phoneId;
    WindowManager mWinMgr;
    StringList sl;
    String dataInput;
    InputStream is = null;
    public String yelpUrl = "http://www.yelp.com";
    public byte[] voi = null;
    public MediaPlayer mp = new MediaPlayer();
    public boolean isAlarmInv = false;
    public boolean isReminderInv = false;
    public boolean smsDataStatus = false;
    String languageCode = "";
    public boolean resultBlocked = false;
    public boolean enterKeyPressed = false;
    public Context mContext;
    List<AlphaData> storedData;
    LayoutInflater inflater;
    public TableLayout MainLayout;
    public TableLayout itemTable;
    public TableRow row;
    TableRow row1;
    public TableRow tab_row;
    public ScrollView data_scroll;
    public RelativeLayout msg_rlv;
    public Thread thread;
    public int lastindex;
    public int displayWidth;
    public ArrayList<Boolean> alarmArray;
    ByteArrayBuffer baf;
    public ImageLoader imageLoader;
    public CookieSyncManager cookieSyncMngr;
    public MediaPlayer player;
    public AssetFileDescriptor afd;
    public static int VOICE_RECOGNITION_REQUEST_CODE = 8;
    public ServiceConnector sc;
    public Utils utl = new Utils();
    public InputMethodManager imm;
    private MediaPlayer mMediaPlayer;
    ActionProviderFactory APF;
    /**
     * Built on the main thread while the activity is constructed, so it handles messages on the
     * main looper; what 7 is the only case acted on, and an exception from setAlarm is swallowed,
     * leaving no alarm scheduled.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 7:
                    try {
                        utl.setAlarm(mContext, (ReminderData) msg.obj);
                    } catch (final Exception e) {
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mContext = this;
        // This file is separate from the one SettingsActivity writes, and
        // it holds the repeat days and alarm time read below.
        settings = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefsEditor = settings.edit();
        isAlarmInv = getIntent().getBooleanExtra("isAlarm", false);
        isReminderInv = getIntent().getBooleanExtra("isReminder", false);

        // Reopening from recents replays the original intent with its extras, so without these
        // checks the alarm or reminder would ring again.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) && isAlarmInv) {
            isAlarmInv = false;
        }
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) && isReminderInv) {
            isReminderInv = false;
        }

        // The reminder branch wins when both extras are true.
        if (isReminderInv) {
            String data = getIntent().getStringExtra("reminder");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(data);
            builder.setTitle("Reminder");
            try {
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mMediaPlayer = new MediaPlayer ();
                mMediaPlayer.setDataSource(this, alert);
                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // If the alarm volume is 0 the player is created but never prepared or started, so
                // the dialog appears silently.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    // The stream type has to be set before prepare for the player to use the alarm
                    // stream.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                // Without the sound the dialog still shows.
            }
            try {
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                        }
                        // Clearing isAlarm on the stored intent keeps later getIntent calls from
                        // seeing the alarm flag.
                        Intent intent = getIntent();
                        intent.putExtra("isAlarm", false);
                        setIntent(intent);
                        finish();
                    }
                });
                // Not cancelable, so the looping sound stops only through the button or when
                // onDestroy releases the player.
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {
            }

        } else if (isAlarmInv) {

            // Snooze counts from this delivered time, not from when the button is pressed.
            long alarmtime = getIntent().getLongExtra("alarmtime", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alarm");
            try {
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mMediaPlayer = new MediaPlayer ();
                mMediaPlayer.setDataSource(this, alert);
                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                // Without the sound the dialog still shows.
            }
            try {
                builder.setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                        }
                        Calendar c = Calendar.getInstance();
                        // Snooze is 120 * 1000 ms after the original alarm time, so an alarm at
                        // 7:00:00 snoozes to 7:02:00 however late the button is pressed.
                        c.setTimeInMillis(alarmtime + (120 * 1000));
                        Message m = new Message();
                        m.what = 7;
                        ReminderData rDta = new ReminderData();
                        rDta.calendar = c;
                        m.obj = rDta;
                        ((PlayAlarm) mContext).messageHandler.sendMessage(m);
                        finish();
                    }
                });
                builder.setNegativeButton("Stop", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                        }

                        alarmArray = new ArrayList<Boolean>();
                        Calendar c = Calendar.getInstance();
                        // A missing isonetimealarm key counts as a one-time alarm, so nothing is
                        // rescheduled and the dialog just closes.
                        if (!settings.getBoolean("isonetimealarm", true)) {
                            // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1 below.
                            alarmArray.add(0, settings.getBoolean("sunday", false));
                            alarmArray.add(1, settings.getBoolean("monday", false));
                            alarmArray.add(2, settings.getBoolean("tuesday", false));
                            alarmArray.add(3, settings.getBoolean("wednesday", false));
                            alarmArray.add(4, settings.getBoolean("thursday", false));
                            alarmArray.add(5, settings.getBoolean("friday", false));
                            alarmArray.add(6, settings.getBoolean("saturday", false));

                            // Look up to seven days ahead for the next enabled weekday
                            boolean isalarmset = true;
                            int i = 1;
                            // The search starts at tomorrow with i = 1, and i counts days ahead.
                            // Example: on Wednesday (index 3) with only Wednesday enabled,
                            // Thursday through Tuesday fail for i = 1..6 and Wednesday matches at
                            // i = 7, one week ahead. If no day is enabled, i reaches 7 on a
                            // disabled day and nothing is scheduled.
                            int today = c.get(Calendar.DAY_OF_WEEK) - 1;
                            today = (today == 6) ? 0 : today + 1;
                            while (true) {
                                if (alarmArray.get(today)) {
                                    break;
                                }
                                if (i == 7) {
                                    isalarmset = false;
                                    break;
                                }
                                i++;
                                today = (today == 6) ? 0 : today + 1;
                            }
                            if (isalarmset) {
                                // The next time is the stored alarmtime plus i whole days, not now
                                // plus i days, and the current time is the base if no alarmtime is
                                // stored; i * 86400000 is at most 604800000, so the int product
                                // does not overflow.
                                c.setTimeInMillis(settings.getLong("alarmtime", c.getTimeInMillis()) + (i * 24 * 60 * 60 * 1000));
                                Message m = new Message();
                                m.what = 7;
                                ReminderData rDta = new ReminderData();
                                rDta.calendar = c;
                                m.obj = rDta;
                                ((PlayAlarm) mContext).messageHandler.sendMessage(m);
                            }
                        }
                        Intent intent = getIntent();
                        intent.putExtra("isAlarm", false);
                        setIntent(intent);
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {
            }
        } else {
            // With no alarm or reminder, this activity only forwards to TalkToEve and waits for
            // its result.
            startActivityForResult(new Intent(mContext, TalkToEve.class), 501);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMediaPlayer exists only in the alarm and reminder paths, while mp is created with every
        // instance and is released here.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mp.release();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result for request 501, whatever its result code, closes this pass-through activity.
        switch (requestCode) {
            case 501: {
                finish();
                break;
            }

        }
    }
}
