/*
 * Settings screen for voice type, ad removal and history deletion, which reports its outcome to
 * the caller through activity results. The voice toggle maps checked to voicetype 1 and unchecked
 * to 2 in the talktoeve_preference file, saved on each click and again on leaving. Choosing voice
 * 2 while text-to-speech data is known to be missing offers a download. onResume then rechecks the
 * data with request 136, and that result sets the stored voice type and the toggle. Leaving by
 * either back path returns result code 848 with ad removal as "true" or "false", while confirming
 * history deletion returns RESULT_OK.
 */
package com.proxy.eve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.proxy.TalkToEveInAppRepository;
import com.proxy.persistence.PreferenceManager;

public class SettingsActivity extends AppCompatActivity {


    private static final String TAG = "SettingsActivity";

    /**
     * A different file from the one PlayAlarm reads.
     */
    public static final String SHARED_PREF_NAME = "talktoeve_preference";
    /**
     * Passed to setResult as a result code, not used as a request code.
     */
    private static final int purchase_requestCode = 848;
    RelativeLayout advtlayout;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    public Intent Receive;
    public int listcount;
    public final String PREF_KEY_UNITS = "units_preference";
    public int voiceType = 1;
    public boolean ttsStatus = true;
    public boolean dialogDisp = false;
    public boolean resFlag = true;
    private AdLoader adLoader;
    FrameLayout back_Button;
    ToggleButton voiceTypeToggle;
    RelativeLayout rlv_delete, rlv_purchase;
    private PreferenceManager preferenceManager;
    private LinearLayout templateNativeAdView;
    private TemplateView templateView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        preferenceManager = new PreferenceManager (this);
        advtlayout = (RelativeLayout) findViewById(R.id.adv_rlv);
        checkProductPurchased();
        // Writes flag = true to the trial file on every open; the commit result is only logged.
        editor = getSharedPreferences("trial", 0).edit();
        editor.putBoolean("flag", true);
        Log.d(TAG, "onCreate: trialflag" + editor.commit());

        voiceTypeToggle = (ToggleButton) findViewById(R.id.toggleVoiceType);
        back_Button = (FrameLayout) findViewById(R.id.back_button);
        rlv_delete = (RelativeLayout) findViewById(R.id.rlv_del_his);
        rlv_purchase = (RelativeLayout) findViewById(R.id.rlv_purchase_set);
        templateView = findViewById(R.id.template_native_adView);
        templateNativeAdView =  findViewById(R.id.llTemplateAdsContainer);
        Receive = getIntent();
        Bundle extract = Receive.getExtras();
        // Number of history entries passed in by the caller; the delete row does nothing when it
        // is 0.
        listcount = extract.getInt("listcount");
        settings = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        prefsEditor = settings.edit();

        // Defaults to 2 when nothing is stored, the voice that TalkToEve speaks with then.
        voiceType = settings.getInt("voicetype", 2);

        Log.d(TAG, "onCreate:Voice type inside Settings " + voiceType);
        // Any stored value other than 1 leaves the toggle unchecked.
        if (voiceType == 1) {
            voiceTypeToggle.setChecked(true);
        } else {
            voiceTypeToggle.setChecked(false);
        }

        voiceTypeToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "onClick: was clicked");
                if (voiceTypeToggle.isChecked()) {
                    prefsEditor.putInt("voicetype", 1);
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("voicetype", 2);
                    prefsEditor.commit();
                    // ttsStatus starts true, so the prompt only appears after a TTS check result
                    // has set it false; dialogDisp blocks a second prompt while one is open, and
                    // resFlag = false makes onResume run the recheck once.
                    if ((ttsStatus == false) && (dialogDisp == false)) {
                        dialogDisp = true;
                        resFlag = false;
                        downloadVoiceData();
                    }
                }

            }
        });

        back_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                //close the setting layout

                Intent returnIntent = new Intent();
                // Ad removal goes back in the result data as the string "true" or "false", under
                // result code 848.
                if (preferenceManager.isAddRemoved()) {
                    returnIntent.setData(Uri.parse("true"));
                } else {
                    returnIntent.setData(Uri.parse("false"));
                }
                setResult(purchase_requestCode, returnIntent);
                // Saves the toggle again on leaving; unlike onBackPressed, this path never offers
                // the voice download.
                if (!voiceTypeToggle.isChecked()) {
                    prefsEditor.putInt("voicetype", 2);
                } else {
                    prefsEditor.putInt("voicetype", 1);
                }
                prefsEditor.commit();
                finish();
            }
        });


        rlv_purchase.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Log.d(TAG, "onClick: purchase btn clicked");
                // Starts the purchase flow for the adsfree product; the purchase row is hidden
                // later by the observer in checkProductPurchased, not here.
                TalkToEveInAppRepository.buySku (SettingsActivity.this, "adsfree");

            }
        });

        rlv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no history there is nothing to delete, so the tap is ignored.
                if (listcount > 0)
                {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(R.string.datadelete);
                    alertDialog.setInverseBackgroundForced(true);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Confirming returns RESULT_OK with no data, a different result code
                            // from the 848 of the back paths.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    final AlertDialog alert = alertDialog.create();
                    alert.show();

                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        if (preferenceManager.isAddRemoved()) {
            returnIntent.setData(Uri.parse("true"));
        } else {
            returnIntent.setData(Uri.parse("false"));
        }
        // Same result as the back button, set before super.onBackPressed finishes the activity.
        setResult(purchase_requestCode, returnIntent);
//if voice type in toggle button is checked set the preference to 1 if in unchecked then 2.commit it
        if (voiceTypeToggle.isChecked()) {
            prefsEditor.putInt("voicetype", 1);
            prefsEditor.commit();
        } else {
            prefsEditor.putInt("voicetype", 2);
            prefsEditor.commit();
            // Same download check as the toggle click.
            if ((ttsStatus == false) && (dialogDisp == false)) {
                dialogDisp = true;
                resFlag = false;
                downloadVoiceData();
            }
        }

        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 91524 is ignored, and 153 and 136 only update TTS state.
        if (requestCode != 91524) {
            if (requestCode == 153) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    ttsStatus = true;
                } else {
                    ttsStatus = false;
                }
            } else if (requestCode == 136) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    ttsStatus = true;
                    prefsEditor.putInt("voicetype", 2);
                    prefsEditor.commit();
                } else {
                    ttsStatus = false;
                    prefsEditor.putInt("voicetype", 1);
                    prefsEditor.commit();
                    voiceTypeToggle.setChecked(true);
                }
            }
        }

    }


    private void checkProductPurchased() {

        // The observer is tied to this activity; a true value persists ad removal, and the row is
        // hidden only after the stored flag reads back as removed.
        TalkToEveInAppRepository.isPurchased("adsfree").observe(this, isPurchased -> {
            if (isPurchased) {
                preferenceManager.setAddRemoved ();
                if (preferenceManager.isAddRemoved()) {
                    rlv_purchase.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * OK opens the system installer for TTS data, and Cancel stores voice 1 and checks the toggle.
     * Both clear dialogDisp so the prompt can appear again.
     */
    public void downloadVoiceData() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setMessage("Are you sure want to download Voice Data from market?");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
                dialogDisp = false;
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogDisp = false;
                dialog.dismiss();
                prefsEditor.putInt("voicetype", 1);
                prefsEditor.commit();
                voiceTypeToggle.setChecked(true);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // After the download prompt set resFlag to false, the next resume rechecks voice data once
        // with request 136; resFlag is reset so later resumes skip the check.
        if ((ttsStatus == false) && (resFlag == false)) {
            resFlag = true;
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, 136);
        }
        super.onResume();
    }
}
