/*
 * Runs the main conversation screen: a typed or spoken question goes to sc on a worker thread, and
 * the returned AlphaList, kept in AL, is drawn as rows of text, images and selectable entries in
 * MainLayout. Worker threads fill AL and the audio bytes in voi, then send numbered messages to
 * messageHandler, which draws the result on the main thread and plays the audio. Calls, texts,
 * mails, music and translation take several turns: a follow-up question is shown, and CheckData
 * routes the next input to message 3 or getDataForInput depending on the flags left in AL.
 */
package com.proxy.eve;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.proxy.TalkToEveInAppRepository;
import com.proxy.TwitterPost.TwitterMessagePost;
import com.proxy.actions.ActionProviderFactory;
import com.proxy.actions.ActionsServiceDataProvider;
import com.proxy.actions.ContactDetail;
import com.proxy.actions.MusicPlayer;
import com.proxy.actions.RequestData;
import com.proxy.actions.TwitterEditDialog;
import com.proxy.businessobject.CheckQuery;
import com.proxy.businessobject.ObjectConstructor;
import com.proxy.businessobject.ServiceConnector;
import com.proxy.flacEncoder.FLAC_FileEncoder;
import com.proxy.flacEncoder.Soundrecorder;
import com.proxy.persistence.PreferenceManager;
import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaImageLoader;
import com.proxy.utils.AlphaList;
import com.proxy.utils.ContextAnalyzer;
import com.proxy.utils.ImageLoader;
import com.proxy.utils.MyLocation;
import com.proxy.utils.ReminderData;
import com.proxy.utils.StringList;
import com.proxy.utils.Utils;
import com.peltemex.utilities.Utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkToEve extends AppCompatActivity implements
        TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    /**
     * Request codes that onRequestPermissionsResult tells apart. 102, 1001 and 106 each get their
     * own branch there. OTHER_PERMISSIONS is also passed as the request code when the dialogs
     * below open a settings screen, and onActivityResult has no branch for it.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 102;
    private static final int OTHER_PERMISSIONSS = 100;
    public static final int OTHER_PERMISSIONS = 106;
    /**
     * Request code with its own branch in onRequestPermissionsResult; a denial shows the dialog
     * only when no rationale is to be shown.
     */
    private final int READ_PERMISSIONS = 1001;
    private String permission = "";
    /**
     * Request code for the recognizer screen opened by startVoiceRecognitionActivity;
     * onActivityResult matches it to read back the spoken words.
     */
    private final int VOICE_RECOGNITION_REQUEST_CODE = 8;
    public static final String SHARED_PREF_NAME = SettingsActivity.SHARED_PREF_NAME;
    public CookieSyncManager cookieSyncMngr;
    EditText bottomEditText;
    public Context mContext;
    WindowManager mWinMgr;
    public int displayWidth;
    public TableLayout MainLayout;
    public TableLayout itemTable;
    public ImageLoader imageLoader;
    List<AlphaData> storedData;
    public boolean islistening = false;
    public boolean isThinking = false;
    public SpeechRecognizer sr;
    public TextToSpeech tts;
    public ScrollView data_scroll;
    /**
     * Shared turn state: the question, the answer rows, the pending action type and its data, the
     * matched contacts and the flags. Worker threads and the main-thread handler both read it, and
     * several paths replace the whole object with one from sc, so a reference held across a
     * message can go stale.
     */
    AlphaList AL = new AlphaList();
    ProgressBar loadingProgress;
    public InputMethodManager imm;
    /**
     * True while a list of several matches waits for a choice. CheckData then sends the next input
     * to getDataForInput instead of message 3. setText sets it; a choice, a cancel or a message
     * prompt clears it.
     */
    private boolean actionListFlag = false;
    public HashMap<String, String> ttsHash;
    public Utils utl;
    public MediaPlayer player;
    ActionProviderFactory APF;
    public ListView list;
    StringList sl = new StringList();
    /**
     * Plays the fetched speech audio. Its completion listener marks the screen idle. It is reset
     * before new audio plays and when the microphone or settings button is pressed, so an old
     * answer stops before a new turn starts.
     */
    MediaPlayer mp = new MediaPlayer();
    private EditText edittext;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences settings, location;
    SharedPreferences voiceTemp;
    /**
     * Text chosen to be spoken for the latest answer, written by worker threads and by handler
     * cases before the audio is fetched.
     */
    String speechinput = "null";
    /**
     * languageCode is the translator target, empty until the user names a language and emptied
     * again after each translation or fallback. dataInput is the latest follow-up reply,
     * lowercased and trimmed by CheckData, and message 3 reads it.
     */
    String languageCode = "", dataInput;
    /**
     * Audio bytes for the latest answer. Worker threads fill it and voicePlay plays it on message
     * 1 or 9. CheckData empties it before each new query, so message 1 cannot replay the previous
     * answer.
     */
    byte[] voi = null;
    private View.OnTouchListener SwipeListener;
    private GestureDetector swipeDetector;
    public int voiceType;
    /**
     * Set in onPause and cleared in onResume; while set, voicePlay does nothing and leaves voi as
     * it is.
     */
    boolean pause_state = false;
    /**
     * Set by showResult just before it asks for a message body. setText then shows that prompt
     * without a number or click handler, and clears the flag.
     */
    public boolean smsDataStatus = false;
    public boolean resultBlocked = false;
    /**
     * Guards the bottom field's key listener so one enter press submits once. getEditText sets it;
     * in this class only the microphone click sets it back to false.
     */
    public boolean enterKeyPressed = false;

    private final int TranslatorFlag = 1;
    String TAG = "TalkToEve";
    SettingsActivity settingsActivity = new SettingsActivity();
    TableRow row1;
    public boolean isno_adv_purchased = false;
    public boolean netAvailable = true;
    private ImageView micbutton;
    private Button settingsButton;
    public AdView adMobAdView;
    int androidSdkVersion = 0;
    /**
     * The table holding the last list of clickable choices, or null. CheckData disables its rows
     * from index 1, skipping the question row at index 0, so an old list cannot be tapped once a
     * new input is sent.
     */
    private TableLayout musicorcontactSelectorTableLayout;
    public RelativeLayout advtlayout;
    /**
     * The text last turned into speech, kept alongside voi for the answer that is shown.
     */
    public String ttsTextInput = "";
    String phoneId;
    public ServiceConnector sc;
    /** The tweet editor that is open; its microphone's words come back with request code 80. */
    public TwitterEditDialog twitterEditDialog;
    private AdView googleAdview;
    public String yelpUrl = "http://www.yelp.com";
    /**
     * Filled by locationResult when a fix arrives; set back to 0.0 when the reported location is
     * null.
     */
    double latitude = 0.0, longitude = 0.0;
    Location locationValue = null;
    private LinearLayout templateNativeAdView;
    private TemplateView templateView;
    private AdLoader adLoader;
    private static final int purchase_requestCode = 848;

    /**
     * True when nothing is being heard, fetched or played. The player's completion, the speech
     * engine's "done" utterance and recognizer errors set it; CheckData and onReadyForSpeech clear
     * it.
     */
    public boolean isidle = true;
    private int scrollheight;
    /**
     * Two-slot buffer that getLocationOnScreen writes x and y into while scrollToCurrentQuestion
     * walks the rows.
     */
    private int[] lastlocation;

    private PreferenceManager preferenceManager;

    /**
     * Callback given to MyLocation by message 13; it stores the reported coordinates in latitude
     * and longitude, or zeros for a null location.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(final Location location) {
            locationValue = location;
            Log.d(TAG, "gotLocation: Inside location Result:Latitude" + location.getLatitude());
            if (locationValue != null) {
                Log.d(TAG, "gotLocation: " + location + " latitude:" + location.getLatitude()
                        + " longitude:" + location.getLongitude());
                location.getProvider();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                latitude = 0.0;
                longitude = 0.0;
            }
        }
    };

    // Action types: 1 call, 2 text, 3 mail, 4 music, 10 translate.
    public Handler messageHandler = new Handler() {
        // Runs on the main thread: the handler is created while the activity is constructed and
        // binds to that thread's looper, so worker threads send a number here to touch views. 0
        // shows a fresh query result, 1 scrolls and plays voi, 2 hides the spinner, 3 handles a
        // reply to a pending action, 4 reports a post, 5 and 6 set a reminder or alarm and speak
        // its text, 7 sets an alarm silently, 8 and 14 speak a given answer, 9 replays voi, 10
        // shows and plays, 13 asks for a location fix, 200 shows a supplied AlphaList.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by CheckData after a fresh query. Each branch below either shows the result
                // and chains message 1 to play it, hands a single contact straight to
                // actionListData, or returns without drawing.
                case 0: {
                    // A search whose data came back already returns here; this message draws
                    // nothing for it.
                    if ((AL.actionType == ActionProviderFactory.googlesearch | AL.actionType == ActionProviderFactory.wikisearch) && AL.actionData.length() > 0) {
                        return;
                    }
                    // A mail with no message yet and exactly one matched contact skips the list
                    // and goes straight to actionListData, but only if that contact has an
                    // address. The text branch below does the same when the contact has a phone
                    // number. Example: one match with two numbers selects index 0 and asks for the
                    // message.
                    if (AL.actionType == ActionProviderFactory.mail && AL.actionData.equals("") && AL.contactdetlist.size() == 1) {
                        if (AL.contactdetlist.get(0).emailList.size() > 0) {
                            actionListData(0, AL.question);
                            return;
                        }
                    } else if (AL.actionType == ActionProviderFactory.sms && AL.actionData.equals("") && AL.contactdetlist.size() == 1
                            && AL.contactdetlist.get(0).phoneNumbers.size() > 0) {
                        actionListData(0, AL.question);
                        return;
                    }
                    // Twitter, facebook and alarm results are not drawn here, except a facebook
                    // result whose data is empty.
                    if (AL.actionType != ActionProviderFactory.twitter && AL.actionType != ActionProviderFactory.facebook && AL.actionType != ActionProviderFactory.alarm) {
                        // With a voice action or contact choice under way, the result is drawn
                        // only when an action type is set. A mail that already has its single
                        // contact clears contactFlag and returns without drawing.
                        if (AL.voiceactionflag | AL.contactFlag) {
                            if (AL.contactFlag && AL.actionType == ActionProviderFactory.mail && AL.contactdetlist.size() == 1) {
                                AL.contactFlag = false;
                                return;
                            }
                            if (AL.actionType != 0) {
                                showResult();
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else {
                            showResult();
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else if (AL.actionData != null && AL.actionType == ActionProviderFactory.facebook && AL.actionData.equals("")) {
                        showResult();
                        messageHandler.sendEmptyMessage(1);
                    }
                    // Reached by every branch that does not return early, so the spinner hides
                    // even when nothing was drawn.
                    loadingProgress.setVisibility(View.INVISIBLE);
                    return;
                }
                // Chained after each draw: the view scrolls to the newest question, then the held
                // audio plays; voicePlay skips it when voi is empty or the activity is paused.
                case 1: {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    scrollToCurrentQuestion();
                    voicePlay(voi);
                    loadingProgress.setVisibility(View.INVISIBLE);
                    return;
                }
                case 2: {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    return;
                }
                // Handles a reply while an action is pending; dataInput already holds it
                // lowercased and trimmed. Each branch updates AL. The step at the end then either
                // fetches speech on a worker thread and sends 10, or, when blockShowresult is set,
                // only clears that flag and leaves the rest to actionListData.
                case 3: {
                    try {
                        ContactDetail detail = new ContactDetail();
                        sl = new StringList();
                        Map<String, String> translatorSet = sl.translatorList();
                        // Only the whole reply counts: "cancel" or "quit" matches, but "cancel it"
                        // does not, since matches needs the full string to fit the pattern. The
                        // action is dropped and "Action cancelled." becomes the answer.
                        if ((AL.actionType == ActionProviderFactory.translator | AL.actionType == ActionProviderFactory.call | AL.actionType == ActionProviderFactory.sms
                                | AL.actionType == ActionProviderFactory.mail | AL.actionType == ActionProviderFactory.music)
                                && dataInput.toLowerCase().trim().matches("cancel|quit")) {
                            AL.alphaDataList.clear();
                            AL.contactdetlist.clear();
                            AL.actionType = 0;
                            AL.actionData = "";
                            AlphaData dv = new AlphaData();
                            dv.imgLinkArrayList = null;
                            dv.podTitle = "Action cancelled.";
                            dv.plainText = null;
                            AL.alphaDataList.add(dv);
                            AL.question = dataInput;
                            AL.textSummary = "Action cancelled.";
                            AL.textFull = "Action cancelled.";
                            AL.status = "false";
                            AL.voiceactionflag = false;
                            actionListFlag = false;
                        } else if (AL.actionType == ActionProviderFactory.translator) {
                            // First translator turn: no text and no language yet, so the reply
                            // should name a language. A reply that is a key in translatorList sets
                            // languageCode and asks for the text. Any other reply drops the action
                            // for a random reply from sc.
                            if (AL.actionData.equals("") && languageCode.equals("")) {
                                AL.blockShowresult = false;
                                if (translatorSet.containsKey(dataInput)) {
                                    languageCode = translatorSet.get(dataInput);
                                    AL.question = dataInput;
                                    AL.contactdetlist.clear();
                                    AL.alphaDataList.clear();
                                    detail.name = "Enter the text you want to translate.";
                                    AL.contactdetlist.add(detail);
                                    AL.textFull = detail.name;
                                    AL.textSummary = detail.name;
                                    AL.language = "en";
                                    AL.translateLanguageStatus = false;
                                } else {
                                    AL = sc.randomData(dataInput);
                                    AL.actionData = "";
                                    AL.actionType = 0;
                                    AL.language = "en";
                                    languageCode = "";
                                }
                            } else {
                                // Language chosen and text still missing: this reply becomes the
                                // text to translate.
                                if (languageCode.length() > 0 && AL.actionData.equals("")) {
                                    AL.actionData = dataInput;
                                } else if (languageCode.length() <= 0 && !AL.actionData.equals("")) {
                                    // Text present but no language: the reply must now be a
                                    // language name from translatorList; anything else drops the
                                    // action.
                                    if (translatorSet.containsKey(dataInput)) {
                                        languageCode = translatorSet.get(dataInput);
                                        AL.language = languageCode;
                                    } else {
                                        AL = sc.randomData(dataInput);
                                        AL.actionData = "";
                                        AL.actionType = 0;
                                        AL.language = "en";
                                        languageCode = "";
                                    }
                                } else {
                                    AL = sc.randomData(dataInput);
                                    AL.actionData = "";
                                    AL.actionType = 0;
                                    AL.language = "en";
                                    languageCode = "";
                                }
                                // Once a language is set, the translation and its audio are
                                // fetched on a worker thread, and message 10 draws the result back
                                // on the main thread. languageCode and actionData are emptied
                                // afterwards, so the next input starts a fresh exchange.
                                if (!languageCode.equals("")) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            AL.contactdetlist.clear();
                                            AL.alphaDataList.clear();
                                            AlphaData dv = new AlphaData();
                                            dv.imgLinkArrayList = null;
                                            dv.podTitle = null;
                                            try {
                                                // A thrown exception leaves podTitle null, which the
                                                // check below turns into a random reply instead of
                                                // an empty row.
                                                dv.podTitle = sc.getTranslateResponse(AL.actionData, "en", languageCode);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            dv.plainText = null;
                                            AL.alphaDataList.add(dv);
                                            AL.textFull = dv.podTitle;
                                            AL.textSummary = dv.podTitle;
                                            AL.translateLanguageStatus = true;
                                            AL.status = "false";
                                            AL.yelpStatus = false;
                                            AL.language = languageCode;
                                            AL.question = dataInput;
                                            AL.voiceactionflag = false;
                                            if (dv.podTitle == null) {
                                                AL = sc.randomData(dataInput);
                                                AL.actionData = "";
                                                AL.actionType = 0;
                                                AL.language = "en";
                                            } else {
                                                speechinput = AL.textSummary;
                                            }
                                            AL.actionData = "";
                                            languageCode = "";
                                            Utils util = new Utils();
                                            speechinput = AL.textSummary;
                                            // The answer is spoken in the target language held in
                                            // AL.language, not in English.
                                            voi = util.getvoiceData(AL.textSummary, AL.language, voiceType);
                                            ttsTextInput = AL.textSummary;
                                            messageHandler.sendEmptyMessage(10);
                                        }
                                    }.start();
                                    return;
                                }
                            }
                        } else if (AL.actionType == ActionProviderFactory.call) {
                            // actionData becomes a single space so it is no longer empty, then the
                            // provider fills contactdetlist with matches for the reply.
                            AL.question = dataInput;
                            AL.actionData = " ";
                            AL.contactdetlist.clear();
                            new ActionProviderFactory(TalkToEve.this).actionsProvider(AL.actionType, dataInput, AL);
                            // No match drops the call for a random reply. A single match sets
                            // blockShowresult, so no speech thread starts here. Several matches
                            // reach showResult as a numbered list.
                            if (AL.contactdetlist.size() <= 0) {
                                AL.alphaDataList.clear();
                                AlphaData dv = new AlphaData();
                                dv.imgLinkArrayList = null;
                                dv.podTitle = new ObjectConstructor().RandomData();
                                dv.plainText = null;
                                AL.alphaDataList.add(dv);
                                AL.voiceactionflag = false;
                                AL.contactdetlist.clear();
                                AL.contactFlag = false;
                                AL.textSummary = dv.podTitle;
                            } else if (AL.contactdetlist.size() == 1) {
                                AL.blockShowresult = true;
                            }
                        } else if (AL.actionType == ActionProviderFactory.reminder) {
                            // The provider handles the reminder itself; the final step skips
                            // reminders, so no speech thread starts for them here.
                            AL.question = dataInput;
                            AL.actionData = " ";
                            AL.contactdetlist.clear();
                            new ActionProviderFactory(TalkToEve.this).actionsProvider(AL.actionType, dataInput, AL);
                        } else if (AL.actionType == ActionProviderFactory.googlesearch | AL.actionType == ActionProviderFactory.wikisearch) {
                            // The provider returns its answer as the name of the first entry,
                            // which becomes the only row; an empty result gives a random reply.
                            // blockShowresult is set, so the final step only clears that flag.
                            AL.question = dataInput;
                            AL.actionData = " ";
                            new ActionProviderFactory(TalkToEve.this).actionsProvider(AL.actionType, dataInput, AL);
                            AL.alphaDataList.clear();
                            AlphaData dv = new AlphaData();
                            dv.imgLinkArrayList = null;
                            AL.blockShowresult = true;
                            if (AL.contactdetlist.size() > 0) {
                                dv.podTitle = AL.contactdetlist.get(0).name;
                            } else {
                                dv.podTitle = new ObjectConstructor().RandomData();
                            }
                            dv.plainText = null;
                            AL.alphaDataList.add(dv);
                            AL.question = dataInput;
                            AL.textSummary = dv.podTitle;
                            AL.voiceactionflag = false;
                            AL.contactdetlist.clear();
                        } else if (AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail) {
                            // Without contactFlag the reply is read as a contact name and looked
                            // up. One match with a message already present blocks the final speech
                            // step. One match without a message goes to actionListData, which asks
                            // for the message. No match drops the action for a random reply.
                            if (!AL.contactFlag) {
                                AL.contactdetlist.clear();
                                APF = new ActionProviderFactory(TalkToEve.this);
                                APF.actionsProvider(AL.actionType, dataInput, AL);
                                AL.question = dataInput;
                                if (AL.actionData.length() > 0 && AL.contactdetlist.size() == 1) {
                                    AL.blockShowresult = true;
                                } else if (AL.contactdetlist.size() <= 0) {
                                    AL.alphaDataList.clear();
                                    AlphaData dv = new AlphaData();
                                    dv.imgLinkArrayList = null;
                                    ObjectConstructor oc = new ObjectConstructor();
                                    AL.blockShowresult = false;
                                    dv.podTitle = oc.RandomData();
                                    dv.plainText = null;
                                    AL.alphaDataList.add(dv);
                                    AL.voiceactionflag = false;
                                    AL.contactdetlist.clear();
                                    AL.contactFlag = false;
                                    AL.textSummary = dv.podTitle;
                                } else if (AL.contactdetlist.size() == 1) {
                                    AL.blockShowresult = true;
                                    actionListData(0, AL.question);
                                }
                            } else {
                                // The contact is chosen, so the reply is its message.
                                AL.actionData = dataInput;
                                // Sending goes through actionListData with index 0, since
                                // contactdetlist now holds just the chosen contact.
                                AL.blockShowresult = true;
                                actionListData(0, AL.contactdetlist.get(0).name);
                            }
                        } else if (AL.actionType == ActionProviderFactory.music) {
                            // Without read access to storage, the permission is requested under
                            // OTHER_PERMISSIONS and the reply is not looked up. With access, the
                            // provider looks for matching songs, and no match drops the action for
                            // a random reply.
                            if (ContextCompat.checkSelfPermission(TalkToEve.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(TalkToEve.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OTHER_PERMISSIONS);
                            } else {
                                APF = new ActionProviderFactory(TalkToEve.this);
                                APF.actionsProvider(AL.actionType, dataInput, AL);
                                AL.question = dataInput;
                                if (AL.contactdetlist.size() <= 0) {
                                    AL.voiceactionflag = false;
                                    AL = sc.randomData(dataInput);
                                    AL.actionData = "";
                                    AL.actionType = 0;
                                    AL.language = "en";
                                }
                            }
                        } else if (AL.actionType == ActionProviderFactory.facebook) {
                            // The provider handles the post; facebook is also excluded from the
                            // final speech step below.
                            APF = new ActionProviderFactory(TalkToEve.this);
                            APF.actionsProvider(AL.actionType, dataInput, AL);
                            AL.question = dataInput;
                        } else {
                            // Any other pending type drops the action for a random reply from sc.
                            AL = sc.randomData(dataInput);
                            AL.actionData = "message handler";
                            AL.actionType = 0;
                            AL.language = "en";
                        }
                        // Final step for every branch except facebook and reminder. Unless a
                        // branch set blockShowresult, the reply text is turned into audio on a
                        // worker thread and message 10 draws and plays it. A blocked result only
                        // has its flag cleared for the next turn.
                        if (AL.actionType != ActionProviderFactory.facebook && AL.actionType != ActionProviderFactory.reminder) {
                            if (!AL.blockShowresult) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Utils util = new Utils();
                                        speechinput = AL.textSummary;
                                        voi = util.getvoiceData(AL.textSummary, AL.language, voiceType);
                                        ttsTextInput = AL.textSummary;
                                        AL.language = "en";
                                        messageHandler.sendEmptyMessage(10);
                                    }
                                }.start();
                                return;
                            }
                            AL.blockShowresult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                case 4: {
                    // The post counts as done when the result is non-empty, is not "false" and
                    // contains no "error". Example: "error: denied" takes the failure row.
                    String postResult = (String) msg.obj;
                    if (postResult != null && !postResult.equals("") && !postResult.equals("false")
                            && !postResult.contains("error")) {
                        AL.voiceactionflag = false;
                        AL.alphaDataList.clear();
                        AlphaData dv = new AlphaData();
                        dv.imgLinkArrayList = null;
                        dv.podTitle = "Message posted to your Facebook wall.";
                        dv.plainText = null;
                        AL.alphaDataList.add(dv);
                        speechinput = dv.podTitle;
                        showResult();
                        messageHandler.sendEmptyMessage(1);
                        return;
                    }
                    AL.voiceactionflag = false;
                    AL.alphaDataList.clear();
                    AlphaData dv = new AlphaData();
                    dv.imgLinkArrayList = null;
                    dv.podTitle = "Failed to post to your Facebook wall.";
                    dv.plainText = null;
                    AL.alphaDataList.add(dv);
                    speechinput = dv.podTitle;
                    showResult();
                    messageHandler.sendEmptyMessage(1);
                    return;
                }
                case 5: {
                    // obj carries a ReminderData. utl sets the reminder and returns the text to
                    // show, which then becomes the only row and is spoken.
                    String reminderText = utl.setReminder(mContext, (ReminderData) msg.obj);
                    AL.voiceactionflag = false;
                    AL.alphaDataList.clear();
                    AlphaData dv = new AlphaData();
                    dv.imgLinkArrayList = null;
                    dv.podTitle = reminderText;
                    dv.plainText = null;
                    AL.alphaDataList.add(dv);
                    speechinput = reminderText;
                    new Thread() {
                        @Override
                        public void run() {
                            Utils util = new Utils();
                            voi = util.getvoiceData(AL.alphaDataList.get(0).podTitle, AL.language, voiceType);
                            ttsTextInput = AL.alphaDataList.get(0).podTitle;
                            AL.language = "en";
                            messageHandler.sendEmptyMessage(10);
                        }
                    }.start();
                    return;
                }
                case 6: {
                    // Like 5, but utl sets an alarm and returns its text.
                    String alarmText = utl.setAlarm(mContext, (ReminderData) msg.obj);
                    AL.voiceactionflag = false;
                    AL.alphaDataList.clear();
                    AlphaData dv = new AlphaData();
                    dv.imgLinkArrayList = null;
                    dv.podTitle = alarmText;
                    dv.plainText = null;
                    AL.alphaDataList.add(dv);
                    speechinput = alarmText;
                    new Thread() {
                        @Override
                        public void run() {
                            Utils util = new Utils();
                            voi = util.getvoiceData(AL.alphaDataList.get(0).podTitle, AL.language, voiceType);
                            ttsTextInput = AL.alphaDataList.get(0).podTitle;
                            AL.language = "en";
                            messageHandler.sendEmptyMessage(10);
                        }
                    }.start();
                    return;
                }
                case 7: {
                    // Sets the alarm without showing or speaking anything.
                    utl.setAlarm(mContext, (ReminderData) msg.obj);
                    return;
                }
                case 8: {
                    // Shows obj as the only row and speaks it; matched contacts are cleared so no
                    // stale list remains. CheckData uses this for a cancel, onActivityResult for
                    // its closing lines, and getDataForInput for a choice it cannot match.
                    String answer = (String) msg.obj;
                    AL.voiceactionflag = false;
                    AL.contactdetlist.clear();
                    AL.alphaDataList.clear();
                    AlphaData dv = new AlphaData();
                    dv.imgLinkArrayList = null;
                    dv.podTitle = answer;
                    dv.plainText = null;
                    AL.alphaDataList.add(dv);
                    speechinput = answer;
                    new Thread() {
                        @Override
                        public void run() {
                            Utils util = new Utils();
                            voi = util.getvoiceData(AL.alphaDataList.get(0).podTitle, AL.language, voiceType);
                            ttsTextInput = AL.alphaDataList.get(0).podTitle;
                            AL.language = "en";
                            messageHandler.sendEmptyMessage(10);
                        }
                    }.start();
                    return;
                }
                case 9: {
                    // Replays the held audio when there is any.
                    if (voi != null) {
                        voicePlay(voi);
                    }
                    return;
                }
                case 10: {
                    // Used after a worker thread has filled AL and voi: draws the result, then
                    // message 1 scrolls and plays.
                    showResult();
                    messageHandler.sendEmptyMessage(1);
                    return;
                }
                case 14: {
                    // Like 8, but sets contactFlag and only fetches the audio into voi; no message
                    // follows, so nothing is drawn or played here.
                    String answer = (String) msg.obj;
                    AL.voiceactionflag = false;
                    AL.contactFlag = true;
                    AL.contactdetlist.clear();
                    AL.alphaDataList.clear();
                    AlphaData dv = new AlphaData();
                    dv.imgLinkArrayList = null;
                    dv.podTitle = answer;
                    dv.plainText = null;
                    AL.alphaDataList.add(dv);
                    speechinput = answer;
                    new Thread() {
                        @Override
                        public void run() {
                            Utils util = new Utils();
                            voi = util.getvoiceData(AL.alphaDataList.get(0).podTitle, AL.language, voiceType);
                            ttsTextInput = AL.alphaDataList.get(0).podTitle;
                            AL.language = "en";
                        }
                    }.start();
                    return;
                }
                // A places query asks for a fix; with no location provider on, the dialog asks
                // for one.
                case 13: {
                    if (!new MyLocation().getLocation(TalkToEve.this, locationResult)) {
                        showLocationDialog();
                    }
                    return;
                }
                case 200: {
                    // Replaces the whole turn state with the AlphaList in obj, then draws it and
                    // plays voi.
                    AL = (AlphaList) msg.obj;
                    showResult();
                    messageHandler.sendEmptyMessage(1);
                    return;
                }
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        androidSdkVersion = android.os.Build.VERSION.SDK_INT;
        mContext = this;
        // Settings come from the shared file also used by SettingsActivity.
        settings = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefsEditor = settings.edit();
        // Voice type defaults to 2 here; onActivityResult reads it again with default 1 when
        // settings return.
        voiceType = settings.getInt("voicetype", 2);
        tts = new TextToSpeech(this, this);
        ttsHash = new HashMap<>();
        // The utterance id "done" is the value onUtteranceCompleted checks before marking the
        // screen idle.
        ttsHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        utl = new Utils();
        templateView = findViewById(R.id.template_native_adView);
        preferenceManager = new PreferenceManager(this);
        templateNativeAdView = findViewById(R.id.llTemplateAdsContainer);
        advtlayout = findViewById(R.id.adv_rlv);
        // Ad views start hidden so nothing shows until the ads-removed preference is checked
        // below.
        if (templateNativeAdView != null) {
            templateNativeAdView.setVisibility(View.GONE);
            advtlayout.setVisibility(View.GONE);
            templateView.setVisibility(View.GONE);
        }
        tts.shutdown();
        tts = new TextToSpeech(this, this);
        checkProductPurchased();
        // Ads show and a native ad is requested unless the ads-removed preference is set; the
        // loader's callbacks hide the views again if no ad arrives.
        if (!preferenceManager.isAddRemoved()) {
            advtlayout.setVisibility(View.VISIBLE);
            templateView.setVisibility(View.VISIBLE);

            loadTemplateNativeAds();

        } else {
            if (templateNativeAdView != null) {
                templateNativeAdView.setVisibility(View.GONE);
            }
            advtlayout.setVisibility(View.GONE);
            templateView.setVisibility(View.GONE);
        }
        mp.setScreenOnWhilePlaying(true);
        // When an answer finishes playing, the screen is marked idle.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isidle = true;
            }
        });
        edittext = findViewById(R.id.va_edittext);
        data_scroll = findViewById(R.id.va_scroll_1);
        // The overlay edit field and the answer scroll view both start hidden; CheckData and
        // getEditText later show the scroll view.
        edittext.setVisibility(View.INVISIBLE);
        data_scroll.setVisibility(View.INVISIBLE);
        lastlocation = new int[2];

        lastlocation[0] = 0;
        lastlocation[1] = 0;
        // Cookies held by the web views are cleared on each creation.
        cookieSyncMngr = CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // The recognizer reports to the listener class below, which updates islistening and sends
        // its first result to CheckData.
        sr = SpeechRecognizer.createSpeechRecognizer(this);
        loadingProgress = findViewById(R.id.loading_progressbar);
        sr.setRecognitionListener(new listener());
        mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, used to size answer rows and images in showResult and setText.
        displayWidth = mWinMgr.getDefaultDisplay().getWidth();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        MainLayout = findViewById(R.id.mainLayout);
        sc = new ServiceConnector(getApplicationContext());
        imageLoader = new ImageLoader();
        swipeDetector = new GestureDetector(this, new SwipeDetector());


        // Touches on the scroll view go to the gesture detector, so a sideways fling scrolls back
        // to the newest question.
        SwipeListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return swipeDetector.onTouchEvent(event);
            }
        };
        data_scroll.setOnTouchListener(SwipeListener);
        settingsButton = findViewById(R.id.settingsButton);
        micbutton = findViewById(R.id.microphone_button);
        settingsButton.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
        micbutton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        bottomEditText = findViewById(R.id.textfield);
        bottomEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Submit once on the search/done IME action or an enter key-down event
                if ((keyCode == EditorInfo.IME_ACTION_SEARCH) || (keyCode == EditorInfo.IME_ACTION_DONE) || ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    // The first submit after the flag is cleared goes to getEditText and consumes
                    // the key; any later press returns false and is left to the field.
                    if (!enterKeyPressed) {
                        enterKeyPressed = true;
                        getEditText(bottomEditText);
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        bottomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("", "text changed... " + s);
                // A newline in the text also submits, which covers keyboards that insert enter as
                // text instead of sending a key event; getEditText strips the newline before
                // writing back, so this watcher does not fire again.
                int enterPosition = s.toString().indexOf('\n');
                if (enterPosition > -1) {
                    enterKeyPressed = true;
                    getEditText(bottomEditText);
                }
            }
        });
        // Only logs the key and returns false, so the field still handles it.
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("KEYCODE", keyCode + " edit Text");
                return false;
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("", "text changed... " + s);
                // Same newline submit as the bottom field, but for the overlay field.
                int enterPosition = s.toString().indexOf('\n');
                if (enterPosition > -1) {
                    enterKeyPressed = true;
                    getEditText(edittext);
                }
            }
        });

    }
    @Override
    protected void onStart() {
        // Ads are requested again on every start unless the ads-removed preference is set.
        if (!preferenceManager.isAddRemoved()){
            loadTemplateNativeAds();
        }
        super.onStart();
    }

    private void loadTemplateNativeAds() {
        // Initialises the ads library, then builds a loader whose callbacks show the ad containers
        // with the loaded ad or hide them on failure.
        MobileAds.initialize(this, getResources().getString(R.string.ad_mob_app_id));
        adLoader = new AdLoader.Builder(this, getResources().getString(R.string.ad_native_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // A null ad hides the containers instead of showing empty space.
                        if (nativeAd != null) {

                            advtlayout.setVisibility(View.VISIBLE);
                            templateView.setVisibility(View.VISIBLE);
                            if (templateNativeAdView != null) {
                                templateNativeAdView.setVisibility(View.VISIBLE);
                            }

                            templateView.setNativeAd(nativeAd);
                        } else {
                            templateView.setVisibility(View.GONE);
                            advtlayout.setVisibility(View.GONE);
                            templateNativeAdView.setVisibility(View.GONE);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    // On a failed load every ad container is hidden; templateNativeAdView is
                    // null-checked because the layout may not contain it.
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        templateView.setVisibility(View.GONE);
                        advtlayout.setVisibility(View.GONE);
                        if (templateNativeAdView != null) {
                            templateNativeAdView.setVisibility(View.GONE);
                        }
                    }
                })
                .build();
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("4CE17C6A6422A041DEF414B1FC4DF842")).build());
        // The request is sent only after the loader and its listeners are set, so they receive its
        // outcome.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Reloads adMobAdView and puts it back as the only child of the ad layout; nothing happens
     * when that layout is null.
     */
    public void refreshAdMob() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        if (advtlayout != null) {
            advtlayout.removeAllViews();
            adMobAdView.loadAd(adRequest);
            advtlayout.addView(adMobAdView);
        }

    }

    private void refreshNativeAds() {
        // Repeats a native ad request every 10,000 ms, starting at once. TimerTask runs on the
        // timer's own thread, so the load is posted to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("A80598F2A67BE262159A4A454F9D2DEE").build();
                        adLoader.loadAd(adRequest);
                    }
                });
            }
        }, 0, 10000);
    }

    /**
     * Handles three request codes; any other code goes to the superclass. Each branch returns
     * without a dialog when PermissionUtils verifies the grants.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                return;
            }
            Log.d(TAG, "onRequestPermissionsResult: AFTER THIS ");
            // The first denied name is kept in the permission field; both rationale cases pass it
            // on with the same trailing space.
            permission = permissions[0];
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = shouldShowRequestPermissionRationale(permission);
                if (!showRationale) {
                    showDialogAlertDialog(permission + " ");
                } else {
                    showDialogAlertDialog("" + permission + " ");
                }
            }
        } else if (requestCode == READ_PERMISSIONS) {
            // The dialog shows only when the first permission was denied and no rationale is to be
            // shown, which is the state the system gives after the user has asked not to be asked
            // again.
            if (PermissionUtils.verifyPermissions(grantResults)) {

            } else {
                boolean showRationale = false;

                String permissionStoredPermanentlyNames = "";
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also checked "never ask again"
                        String permname = permissions[0];
                        permissionStoredPermanentlyNames = permissionStoredPermanentlyNames + permname + " ";
                        showDialogAlertDialog(permissionStoredPermanentlyNames);
                    }
                }
            }
        } else if (requestCode == OTHER_PERMISSIONS) {
            // Only the first permission in the array that is one of the five named below is
            // examined, because each branch returns after it. Example: audio and contacts both
            // denied with no rationale shows the recording dialog only.
            if (PermissionUtils.verifyPermissions(grantResults))
                return;

            String permissionDeniedPermaantlyNames = "";
            Boolean showPermissionRationale = false;
            Boolean showPermissionPermantly = false;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // A rationale case passes just this permission's name, because the list of names
                // is still empty then; a permanent denial passes the collected list.
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                        if (!showRationale) {
                            String permname = permission;
                            permissionDeniedPermaantlyNames = permissionDeniedPermaantlyNames + permname + " ";
                            showPermissionPermantly = true;

                        } else {
                            showPermissionRationale = true;

                        }
                    }
                    if (showPermissionRationale) {

                        showDialogAlertDialog(permissionDeniedPermaantlyNames + permission + " ");
                    } else if (showPermissionPermantly) {
                        showDialogAlertDialog(permissionDeniedPermaantlyNames);
                    }
                    Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");


                    return;
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                        if (!showRationale) {
                            String permname = permission;
                            permissionDeniedPermaantlyNames = permissionDeniedPermaantlyNames + permname + " ";
                            showPermissionPermantly = true;

                        } else {
                            showPermissionRationale = true;

                        }
                    }
                    if (showPermissionRationale) {

                        showDialogAlertDialog(permissionDeniedPermaantlyNames + permission + " ");
                    } else if (showPermissionPermantly) {
                        showDialogAlertDialog(permissionDeniedPermaantlyNames);
                    }
                    Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");


                    return;
                } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                        if (!showRationale) {
                            String permname = permission;
                            permissionDeniedPermaantlyNames = permissionDeniedPermaantlyNames + permname + " ";
                            showPermissionPermantly = true;

                        } else {
                            showPermissionRationale = true;

                        }
                    }
                    if (showPermissionRationale) {

                        showDialogAlertDialog(permissionDeniedPermaantlyNames + permission + " ");
                    } else if (showPermissionPermantly) {
                        showDialogAlertDialog(permissionDeniedPermaantlyNames);
                    }
                    Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");


                    return;
                } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                        if (!showRationale) {
                            String permname = permission;
                            permissionDeniedPermaantlyNames = permissionDeniedPermaantlyNames + permname + " ";
                            showPermissionPermantly = true;

                        } else {
                            showPermissionRationale = true;

                        }
                    }
                    if (showPermissionRationale) {

                        showDialogAlertDialog(permissionDeniedPermaantlyNames + permission + " ");
                    } else if (showPermissionPermantly) {
                        showDialogAlertDialog(permissionDeniedPermaantlyNames);
                    }
                    Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");


                    return;
                } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                        if (!showRationale) {
                            String permname = permission;
                            permissionDeniedPermaantlyNames = permissionDeniedPermaantlyNames + permname + " ";
                            showPermissionPermantly = true;

                        } else {
                            showPermissionRationale = true;

                        }
                    }
                    if (showPermissionRationale) {

                        showDialogAlertDialog(permissionDeniedPermaantlyNames + permission + " ");
                    } else if (showPermissionPermantly) {
                        showDialogAlertDialog(permissionDeniedPermaantlyNames);
                    }
                    Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");


                    return;
                }
            }

        } else {
            // Codes not handled here, including 100 from checkPermission, go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a fixed-size custom dialog saying which permission is missing, with a button to the
     * app's settings page. The text is chosen by looking for permission names inside the passed
     * string.
     */
    private void showDialogAlertDialog(String permissionDeniedPermaantlyNames) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_custom, null);
        alertDialog.setView(dialogView);

        final TextView text_view = dialogView.findViewById(R.id.text_view);

        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int actual_width = 648;
        int actual_height = 405;
        int actual_imgWidth = 648;
        int actual_imgheight = 144;
        int actual_imgTopMargin = -52;


        // Dialog sizes scale from an 810-wide reference down to a 648x405 box. Example: a
        // 1080-px-wide screen gives 1080*648/810 = 864 wide, then 864*405/648 = 540 high.
        int new_width = (width * actual_width) / 810;

        int new_height = (new_width * actual_height) / actual_width;

        // Icon height keeps the 648:144 ratio of the box width; for the 864 example that is
        // 864*144/648 = 192.
        int new_imgheight = (new_width * actual_imgheight) / actual_imgWidth;
        // Icon width comes from the screen height scaled by the box's height-to-width ratio; a
        // 1920-px height with the 540x864 box gives 1920*540/864 = 1200.
        int new_imgWidth = (height * new_height) / new_width;
        int new_imgTopMargin = (new_height * actual_imgTopMargin) / new_imgheight;
        dialog.getWindow().setLayout(new_width, new_height);

        LinearLayout dialog_popup = dialogView.findViewById(R.id.dialog_popup);
        final ImageView app_icon = dialogView.findViewById(R.id.app_icon);

        app_icon.getLayoutParams().width = new_imgWidth;
        app_icon.getLayoutParams().height = new_imgheight;

        // Not cancellable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);

        // Tests run in this order, so a string holding both audio and storage names gets the
        // combined text, and audio or storage wins over location, contacts and phone state.
        // Example: "android.permission.RECORD_AUDIO " gives the recording message. A string with
        // none of these names leaves the layout's own text.
        if (permissionDeniedPermaantlyNames.contains("RECORD_AUDIO") && permissionDeniedPermaantlyNames.contains("READ_EXTERNAL_STORAGE")) {
            text_view.setText("You need to allow permission for recording audio and storage");
        } else if (permissionDeniedPermaantlyNames.contains("RECORD_AUDIO") && !permissionDeniedPermaantlyNames.contains("READ_EXTERNAL_STORAGE")) {
            text_view.setText("You need to allow permission for recording audio");
        } else if (!permissionDeniedPermaantlyNames.contains("RECORD_AUDIO") && permissionDeniedPermaantlyNames.contains("READ_EXTERNAL_STORAGE")) {
            text_view.setText("You need to allow permission for storage");
        } else if (permissionDeniedPermaantlyNames.contains("ACCESS_COARSE_LOCATION")) {
            text_view.setText("You need to allow permission for location to use this functionality");
        } else if (permissionDeniedPermaantlyNames.contains("READ_CONTACTS")) {
            text_view.setText("You need to allow permission to access contacts");
        } else if (permissionDeniedPermaantlyNames.contains("READ_PHONE_STATE")) {
            text_view.setText("You need to allow permission in order to make this call");
        }


        dialogView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's details page in the system settings, where permissions can be
                // granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, OTHER_PERMISSIONS);

                dialog.dismiss();
            }
        });


        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same layout and sizing as the permission dialog, but asks the user to turn on location and
     * offers only the button to the location settings.
     */
    private void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_custom, null);
        alertDialog.setView(dialogView);

        final TextView text_view = dialogView.findViewById(R.id.text_view);

        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int actual_width = 648;
        int actual_height = 405;
        int actual_imgWidth = 648;
        int actual_imgheight = 144;
        int actual_imgTopMargin = -52;


        int new_width = (width * actual_width) / 810;

        int new_height = (new_width * actual_height) / actual_width;

        int new_imgheight = (new_width * actual_imgheight) / actual_imgWidth;
        int new_imgWidth = (height * new_height) / new_width;
        int new_imgTopMargin = (new_height * actual_imgTopMargin) / new_imgheight;
        dialog.getWindow().setLayout(new_width, new_height);

        LinearLayout dialog_popup = dialogView.findViewById(R.id.dialog_popup);
        final ImageView app_icon = dialogView.findViewById(R.id.app_icon);

        app_icon.getLayoutParams().width = new_imgWidth;
        app_icon.getLayoutParams().height = new_imgheight;

        dialog.setCancelable(false);

        text_view.setText("You need to switch on  location service to use this functionality");


        dialogView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, OTHER_PERMISSIONS);

                dialog.dismiss();
            }
        });


        // With the cancel button gone and cancelling off, the only way out is the settings button.
        dialogView.findViewById(R.id.cancel).setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Same layout and sizing, showing a no-network image and message with a single OK button that
     * just closes it.
     */
    private void showConfigurationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_custom, null);
        alertDialog.setView(dialogView);

        final TextView text_view = dialogView.findViewById(R.id.text_view);

        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int actual_width = 648;
        int actual_height = 405;
        int actual_imgWidth = 648;
        int actual_imgheight = 144;
        int actual_imgTopMargin = -52;


        int new_width = (width * actual_width) / 810;

        int new_height = (new_width * actual_height) / actual_width;

        int new_imgheight = (new_width * actual_imgheight) / actual_imgWidth;
        int new_imgWidth = (height * new_height) / new_width;
        int new_imgTopMargin = (new_height * actual_imgTopMargin) / new_imgheight;
        dialog.getWindow().setLayout(new_width, new_height);

        LinearLayout dialog_popup = dialogView.findViewById(R.id.dialog_popup);
        final ImageView app_icon = dialogView.findViewById(R.id.app_icon);
        // From API 21 the drawable is loaded with the app theme; older versions use the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            app_icon.setImageDrawable(getResources().getDrawable(R.drawable.no_internet, getApplicationContext().getTheme()));
        } else {
            app_icon.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
        }

        app_icon.getLayoutParams().width = new_imgWidth;
        app_icon.getLayoutParams().height = new_imgheight;

        dialog.setCancelable(false);

        text_view.setText("No internet Connection");

        // The layout's settings button is relabelled OK and restyled, and its handler only
        // dismisses.
        Button ok_button = dialogView.findViewById(R.id.settings);
        ok_button.setText("OK");

        ok_button.setTextColor(getResources().getColor(R.color.white));

        ok_button.setBackgroundResource(R.drawable.rounded_rectangle2);
        dialogView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialogView.findViewById(R.id.cancel).setVisibility(View.GONE);


        dialog.show();
    }

    /**
     * Handle results returned by the speech recognizer and the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are reread so values changed in SettingsActivity are seen below.
        settings = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            //If Voice recognition is successful then it returns RESULT_OK
            if (resultCode == RESULT_OK) {

                String toSpeak = "";
                // Each pass overwrites toSpeak, so it ends as the last suggestion plus a space;
                // the request asks for at most one result.
                ArrayList<String> suggestedWords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                for (int index = 0; index < suggestedWords.size(); index++) {
                    toSpeak = suggestedWords.get(index) + " ";
                }
                // The spinner shows while CheckData fetches the answer; the handler hides it
                // later.
                loadingProgress.setVisibility(View.VISIBLE);
                edittext.setText(toSpeak);
                CheckData(toSpeak);
            }
        } else if (requestCode == 108) {
            // Back from settings (request 108): the voice type is reread with default 1. RESULT_OK
            // clears every conversation table from the screen.
            voiceType = settings.getInt("voicetype", 1);
            Log.d(TAG, "onCreate:Voice type inside Talk To Eve " + voiceType);
            if (resultCode == RESULT_OK) {
                MainLayout.removeAllViews();


            } else if (resultCode == purchase_requestCode) {
                isno_adv_purchased = settings.getBoolean("adsfree", false);
                if (isno_adv_purchased) {
                    advtlayout.setVisibility(View.GONE);
                    advtlayout.removeAllViews();
                }

            } else {
                voiceType = settings.getInt("voicetype", 1);

            }
        } else if (requestCode == 808) {
                // Requests 808, 488 and 120 or 121 come back from outside screens and get a spoken
                // closing line through message 8.
                Message msg = new Message();
                msg.obj = "I hope you had a good talk.";
                msg.what = 8;
                messageHandler.sendMessage(msg);
            } else if (requestCode == 488) {
                Message msg = new Message();
                msg.obj = "I hope the message was ok.";
                msg.what = 8;
                messageHandler.sendMessage(msg);
            } else if (requestCode == 120
                    | requestCode == 121) {

                Message msg = new Message();
                msg.obj = "I hope you found what you were looking for.";
                msg.what = 8;
                messageHandler.sendMessage(msg);
            } else if (requestCode == 1333) {
                // Back from the sign-in: posts, or fails without an access token.
                new TwitterMessagePost(this).messagePostToTwitter();
            } else if (requestCode == 80) {
                // Request 80 is the tweet editor's microphone: the button is re-enabled whatever
                // the result, and on success the first recognised phrase replaces the editor's
                // text.
                twitterEditDialog.micButton.setEnabled(true);
                if (resultCode == RESULT_OK) {
                    twitterEditDialog.editText.setText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
                }
            }

    }

    /**
     * Writes the voice data to a temporary file and plays it, unless the activity is paused.
     */
    private void voicePlay(byte[] voi) {
        // Plays the given audio through a temporary file, since MediaPlayer here reads from a file
        // descriptor. While the activity is paused, nothing happens and voi stays as it is.
        if (!pause_state) {

            // Both players are reset first so an earlier answer stops before the new one starts.
            mp.reset();
            if (player != null) {
                player.reset();
            }

            File temp = null;
            try {

                // The file goes in the app cache directory with a "voice" prefix; deleteOnExit
                // asks for removal when the process exits.
                temp = File.createTempFile("voice", "", getCacheDir());

            } catch (IOException e1) {

                e1.printStackTrace();
            }
            temp.deleteOnExit();
            // Nothing is written or played when the held audio is null or empty.
            if (this.voi != null) {
                if (this.voi.length > 0) {
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(temp);
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }

                    try {
                        fos.write(voi);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e1) {

                        e1.printStackTrace();
                    }
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(temp);
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }

                    mp.setLooping(false);
                    try {
                        // The player takes the descriptor; prepare runs before the stream is
                        // closed, then playback starts.
                        mp.setDataSource(fis.getFD());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mp.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mp.start();


                }
            }
            // The held audio is cleared after each attempt, so message 9 replays nothing until new
            // audio arrives.
            this.voi = null;

        }
    }

    /**
     * Fetches the speech for text off the UI thread and plays it once fetched, unless an action is
     * already performed. The held audio is cleared first, so message 1 plays nothing stale.
     */
    private void fetchVoiceAndPlay(Utils util, String text) {
        if (sc.isActionPerformed) {
            return;
        }
        voi = null;
        new Thread() {
            @Override
            public void run() {
                byte[] audio = util.getvoiceData(text, AL.language, voiceType);
                // The fetched bytes are handed back through the handler, so voicePlay and the voi
                // write run on the main thread.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        voi = audio;
                        voicePlay(voi);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine and the recognizer.
        tts.shutdown();
        sr.destroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        // pause_state makes voicePlay ignore audio that arrives while the screen is hidden.
        pause_state = true;
        AcraApplication acraApplication = (AcraApplication) getApplication();
        acraApplication.setApplicationOnscreen(false);
        // The overlay field is emptied and any live recognition is cancelled, so a half-heard
        // phrase is not sent after a return.
        edittext.setText("");
        try {
            if (islistening) {
                if (sr != null) {
                    sr.cancel();
                }

                islistening = false;
                isidle = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Speech from the engine and the music service are both stopped when the screen leaves.
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
        CheckQuery checkQuery = new CheckQuery();
        if (checkQuery.isMyServiceRunning(TalkToEve.this)) {
            Intent stopServiceIntent = new Intent(TalkToEve.this, MusicPlayer.class);
            stopService(stopServiceIntent);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Audio may play again once resumed. The application object is told the screen is showing.
        pause_state = false;
        voiceTemp = getApplicationContext().getSharedPreferences("trial", Context.MODE_PRIVATE);
        Log.d(TAG, "onResume:" + voiceTemp.contains("flag"));
        // The "trial" flag is read only to be logged.
        boolean flagState = voiceTemp.getBoolean("flag", false);
        Log.d(TAG, "onActivityResult: Boolean flag:" + flagState);
        AcraApplication acraApplication = (AcraApplication) getApplication();
        acraApplication.setApplicationOnscreen(true);
        super.onResume();

        // Purchase state is checked again and ads reloaded unless removed, so a purchase made
        // elsewhere hides them on return.
        checkProductPurchased();
        if (!preferenceManager.isAddRemoved()) {
            loadTemplateNativeAds();
        }
    }

    private void checkProductPurchased() {
        // Observes the purchase state for the lifecycle of this activity. A true value stores the
        // ads-removed preference and hides the ad layout; false changes nothing.
        TalkToEveInAppRepository.isPurchased("adsfree").observe(TalkToEve.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPurchased) {
                if (isPurchased) {
                    preferenceManager.setAddRemoved();
                    if (preferenceManager.isAddRemoved()) {
                        if (advtlayout!=null){
                            advtlayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.e("", "on key down");
        // Back while the overlay field is visible hides the keyboard, shows the answers again and
        // consumes the key; otherwise back works as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (edittext.getVisibility() == View.VISIBLE)) {

            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            data_scroll.setVisibility(View.VISIBLE);
            edittext.setVisibility(View.INVISIBLE);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean simState() {
        // Only SIM_STATE_READY gives true; absent, unknown, locked, PIN- or PUK-required and any
        // other state give false. showResult and CheckData use this to refuse calls and texts.
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return false;
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {


        try {
            // Without a network connection the no-internet dialog shows instead of the recognizer.
            boolean available = new Utils().isInternetAvailable(TalkToEve.this);
            if (!available) {
                showConfigurationDialog();
            } else {
                // Asks the system recognizer screen for one free-form US-English result;
                // onActivityResult receives it under VOICE_RECOGNITION_REQUEST_CODE.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        getClass().getPackage().getName());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Talk To Eve speech recognition");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                //specify the language (En-US)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

                startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
            }
        } catch (Exception e) {
            // Any failure to start it, such as no screen that handles the intent, shows a
            // microphone message instead.
            Toast.makeText(this, "Please connect microphone.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports from the SpeechRecognizer field: the listening and idle flags follow its state, and
     * the first result goes to CheckData.
     */
    class listener implements RecognitionListener {

        public void onReadyForSpeech(Bundle params) {

            islistening = true;
            isidle = false;
        }

        public void onBeginningOfSpeech() {
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            islistening = false;
        }

        public void onError(int error) {
            islistening = false;
            // Only network and network-timeout errors show a message; every error marks the screen
            // idle.
            if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(TalkToEve.this);
                alertDialogBuilder.setMessage("Connection problem.");
                alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                    }
                });
                alertDialogBuilder.show();
            }
            isidle = true;
        }

        public void onResults(Bundle results) {
            ArrayList<String> matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // The first entry is the best match; it is shown in the overlay field and sent to
            // CheckData.
            String toSpeak = matches.get(0);
            edittext.setText(toSpeak);
            islistening = false;
            loadingProgress.setVisibility(View.VISIBLE);
            CheckData(toSpeak);
        }

        public void onPartialResults(Bundle partialResults) {

        }

        public void onEvent(int eventType, Bundle params) {
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return super.dispatchKeyEvent(e);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    /**
     * Returns false, so no key event is consumed here.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The microphone button starts listening when idle and not fetching; while listening
            // it ends the recording instead.
            case R.id.microphone_button:
                try {
                    if (edittext.getVisibility() == View.VISIBLE) {
                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        data_scroll.setVisibility(View.VISIBLE);
                        edittext.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
                // Any answer still playing is cut off before new listening starts.
                try {
                    if (mp != null) {
                        mp.reset();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!islistening) {
                    if (!isThinking) {
                        if (mp.isPlaying()) {
                            mp.reset();
                        }
                        // Clearing the flag lets the bottom field's enter key submit again.
                        enterKeyPressed = false;
                        // The system recognizer screen is used when recognition is available;
                        // otherwise a local recording is made and uploaded.
                        if (sr != null && SpeechRecognizer.isRecognitionAvailable(mContext)) {

                            startVoiceRecognitionActivity();
                        } else {
                            customisedSpeechRecognizer();
                        }

                    }
                } else {
                    // While listening, the system recognizer is told to stop, or the local
                    // recording is ended and sent off for recognition.
                    if (sr != null && SpeechRecognizer.isRecognitionAvailable(mContext)) {
                        sr.stopListening();
                    } else {
                        islistening = false;
                        soundrecorder.stopRecording();
                        SparklingSpeechRecognizer recognizer = new SparklingSpeechRecognizer();
                        recognizer.execute();
                    }
                }

                break;

            case R.id.settingsButton:
                if (mp.isPlaying()) {
                    mp.reset();
                }
                Intent nextScreen = new Intent(this,
                        SettingsActivity.class);
                // Settings receive the number of conversation tables, and the 108 result is
                // handled in onActivityResult.
                nextScreen.putExtra("listcount", MainLayout.getChildCount());
                startActivityForResult(nextScreen,
                        108);
                // Listening is cancelled because the settings screen now covers this one.
                if (islistening) {
                    if (sr != null) {
                        sr.cancel();
                    }
                    islistening = false;
                    if (soundrecorder != null)
                        soundrecorder.stopRecording();
                }
            // The settings case has no break, so it runs into default, which only breaks.
            default:
                break;
        }

    }

    /**
     * Builds one table for the current turn and appends it to MainLayout: the quoted question, an
     * optional places header, then either action rows and prompts or the answer rows with their
     * images, and a footer. Buttons are enabled again first, since CheckData disabled them.
     */
    public void showResult() {
        buttonClickEnable();
        Utils utils = new Utils();

        TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(displayWidth - 15, LayoutParams.WRAP_CONTENT);
        rowLayout.setMargins(utils.dip(TalkToEve.this, 10), utils.dip(TalkToEve.this, 10), utils.dip(TalkToEve.this, 5), 0);
        itemTable = new TableLayout(this);
        // storedData shares the list object with AL.alphaDataList, so both names read the same
        // rows.
        storedData = AL.alphaDataList;
        int size = storedData.size();
        // Places results are capped at 10 rows; 14 places show only the first 10.
        if (AL.yelpStatus && AL.alphaDataList.size() > 10) {
            size = 10;
        }

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(displayWidth - 15, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(1, 1, 1, 1);

        TableRow row = new TableRow(this);
        TextView tv1 = new TextView(this);
        tv1.setTextSize(20);
        tv1.setTextColor(Color.BLACK);
        tv1.setBackgroundResource(R.drawable.textfrom);
        // Quote marks are removed from the question before it is wrapped in one pair; the row is
        // tagged with the question.
        AL.question = AL.question.replaceAll("\"", "");
        tv1.setText('"' + AL.question + '"');
        row.setFocusable(true);
        row.requestFocus();
        layoutParams.leftMargin = 5;
        layoutParams.topMargin = 10;
        layoutParams.rightMargin = 5;
        row.addView(tv1, layoutParams);
        row.setTag(AL.question);
        itemTable.addView(row);

        // Places results get a header line and a grey divider above the list.
        if (AL.yelpStatus) {
            TableRow.LayoutParams layoutYelpHeader = new TableRow.LayoutParams(displayWidth - 15, LayoutParams.WRAP_CONTENT);
            layoutYelpHeader.setMargins(1, 1, 1, 1);

            TableRow rowYelpHeader = new TableRow(this);
            TextView textYelpHeader = new TextView(this);
            textYelpHeader.setPadding(10, 10, 10, 10);
            textYelpHeader.setTextSize(15);
            textYelpHeader.setTextColor(Color.BLACK);
            textYelpHeader.setText("These are the nearest places I found for you:");

            rowYelpHeader.addView(textYelpHeader, layoutYelpHeader);
            itemTable.addView(rowYelpHeader);

            TableRow rowYelp = new TableRow(this);
            View rowDivider = new View(this);
            rowDivider.setMinimumWidth(displayWidth - 30);
            rowDivider.setMinimumHeight(utils.dip(TalkToEve.this, 1));
            rowDivider.setBackgroundColor(Color.rgb(160, 160, 160));
            rowYelp.addView(rowDivider, rowLayout);
            itemTable.addView(rowYelp);
        }

        // A voice action shows matched entries or a follow-up question instead of answer rows.
        if (AL.voiceactionflag) {
            // Calls and texts need a usable SIM card
            if (simState() || !(AL.actionType == ActionProviderFactory.call | AL.actionType == ActionProviderFactory.sms)) {

                // Each match gets one row: the message prompt for a single text or mail contact
                // with no message yet, the full answer text for an entry with no name, or else the
                // entry name.
                for (int i = 0; i < AL.contactdetlist.size(); i++) {
                    String textData = "What message do you want me to sent?";
                    String contactName = AL.contactdetlist.get(i).name;
                    // smsDataStatus makes setText show this prompt without a number or click
                    // handler.
                    if (AL.actionData.length() <= 0 && (AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail)
                            && AL.contactdetlist.size() == 1 && AL.contactFlag) {
                        AL.translateLanguageStatus = false;
                        AL.actionData = "";
                        smsDataStatus = true;
                    } else if (contactName == null) {
                        textData = AL.textFull;
                    } else if (contactName.equals("")) {
                        textData = AL.textFull;
                        // An entry with an empty name also has the full answer text spoken.
                        Utils util = new Utils();

                        fetchVoiceAndPlay(util, textData);
                        ttsTextInput = textData;

                        if (mp.isPlaying()) {
                            mp.reset();
                        }
                    } else {
                        textData = contactName;
                    }
                    setText(textData, i);

                    // Outside translation, several matches get a grey divider after each row.
                    if (AL.actionType != ActionProviderFactory.translator) {
                        if (AL.contactdetlist.size() > 1) {
                            TableRow rowContactData = new TableRow(this);
                            View rowDivider = new View(this);
                            rowDivider.setMinimumWidth(LayoutParams.FILL_PARENT);
                            rowDivider.setMinimumHeight(utils.dip(TalkToEve.this, 1));
                            rowDivider.setBackgroundColor(Color.rgb(160, 160, 160));
                            rowContactData.addView(rowDivider, rowLayout);
                            itemTable.addView(rowContactData);
                        }
                    }
                }
                // With no matches, texts, mails and calls ask whom to contact, or ask for the
                // message once a contact was chosen; music asks for a song, artist or album.
                if (AL.contactdetlist.size() <= 0) {
                    if (AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.call | AL.actionType == ActionProviderFactory.mail) {
                        if (!AL.contactFlag) {
                            String question = "";
                            if (AL.actionType == ActionProviderFactory.sms) {
                                question = "Who would you like to text?";
                                Utils util = new Utils();
                                fetchVoiceAndPlay(util, question);
                                ttsTextInput = question;
                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            } else if (AL.actionType == ActionProviderFactory.mail) {
                                question = "Who would you like to mail?";
                                Utils util = new Utils();
                                fetchVoiceAndPlay(util, question);
                                ttsTextInput = question;
                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            } else {
                                question = "Who would you like to call?";
                                Utils util = new Utils();
                                fetchVoiceAndPlay(util, question);
                                ttsTextInput = question;
                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            }

                            AL.translateLanguageStatus = false;
                            setText(question, 0);
                        } else {
                            // With the contact chosen and no message yet, the message prompt is
                            // shown and spoken, and the list flag is cleared so the reply is not
                            // read as a choice.
                            if (AL.actionData.length() <= 0 && (AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail)) {
                                AL.translateLanguageStatus = false;
                                actionListFlag = false;
                                String questions = "What message do you want me to sent?";
                                setText(questions, 0);
                                Utils util = new Utils();
                                fetchVoiceAndPlay(util, questions);
                                ttsTextInput = questions;
                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            } else if (AL.actionData.length() <= 0 && (AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail)) {
                                AL.translateLanguageStatus = false;
                                actionListFlag = false;
                                String question = "What message do you want me to sent?";
                                setText(question, 0);
                                Utils util = new Utils();

                                fetchVoiceAndPlay(util, question);
                                ttsTextInput = question;


                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            }
                        }
                    } else if (AL.actionType == ActionProviderFactory.music) {
                        if (!AL.contactFlag) {
                            if (AL.contactdetlist.size() <= 0) {
                                AL.translateLanguageStatus = false;
                                String question = "Please give the song or artist name or album title.";
                                setText(question, 0);
                                Utils util = new Utils();

                                fetchVoiceAndPlay(util, question);
                                ttsTextInput = question;
                                if (mp.isPlaying()) {
                                    mp.reset();
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a usable SIM, a call or text is refused: the action is cleared and
                // "Service not available" is shown.
                AL.textSummary = "Service not available";
                AL.textFull = "Service not available";
                AL.status = "false";
                AL.voiceactionflag = false;
                AL.actionType = 0;
                AL.actionData = "";
                String question = "Service not available";
                setText(question, 0);
            }

            if (AL.contactdetlist.size() > 1) {
                String speechText = "";
                if (AL.actionType == ActionProviderFactory.call) {
                    speechText = "I have found " + AL.contactdetlist.size() + " possible matches for you. Select which one would you like to call.";
                } else if (AL.actionType == ActionProviderFactory.music) {
                    speechText = "I have found " + AL.contactdetlist.size() + " possible matches for you. Select which one would you like to play.";
                } else if (AL.actionType == ActionProviderFactory.sms) {
                    speechText = "I have found " + AL.contactdetlist.size() + " possible matches for you. Select which one would you like to text.";
                } else {
                    speechText = "I have found " + AL.contactdetlist.size() + " possible matches for you. Select which one would you like to contact.";
                }

                ttsTextInput = speechText;
            }

        } else {
            // Plain answers: one text row per pod title, each followed by a row per image link.
            for (int i = 0; i < size; i++) {

                setText(AL.alphaDataList.get(i).podTitle, i);
                if (storedData.get(i).imgLinkArrayList != null) {
                    for (int j = 0; j < storedData.get(i).imgLinkArrayList.size(); j++) {
                        String imgurl = storedData.get(i).imgLinkArrayList.get(j);

                        TableRow imgRow = new TableRow(this);
                        RelativeLayout rel = new RelativeLayout(this);
                        RelativeLayout bckgroundImage = null;
                        ImageView image1 = null;
                        // Places rows inflate a layout with distance in miles, address and rating;
                        // other answers get a bare ImageView.
                        if (AL.yelpStatus) {
                            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View v = li.inflate(R.layout.yelplist, null);
                            bckgroundImage = (RelativeLayout) v.findViewById(R.id.yelplist_relativeLayout1);
                            image1 = (ImageView) v.findViewById(R.id.yelplist_imageView1);

                            TextView distanceText = (TextView) v.findViewById(R.id.yelplist_textView1);
                            distanceText.setText(storedData.get(i).distance + " Miles");
                            TextView address = (TextView) v.findViewById(R.id.yelplist_textView2);

                            address.setText(storedData.get(i).address);

                            ImageView imageRating = (ImageView) v.findViewById(R.id.yelplist_imageView2);
                            ImageView iv_powered = (ImageView) v.findViewById(R.id.image_powered);
                            // When googleplaceapistatus is "true", review_count holds a numeric
                            // rating that picks a star image. Example: 3.5 falls between 3 and 4
                            // and shows stars_small_3_half. A value above 5.0 matches no branch
                            // and keeps the layout's image.
                            if (AL.alphaDataList.get(i).googleplaceapistatus.equals("true")) {

                                double rating = Double.valueOf(AL.alphaDataList.get(i).review_count.trim());

                                if (rating < 1.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_0);
                                } else if (rating == 1.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_1);
                                } else if (rating > 1.0 && rating < 2.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_1_half);

                                } else if (rating == 2.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_2);
                                } else if (rating > 2.0 && rating < 3.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_2_half);

                                } else if (rating == 3.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_3);

                                } else if (rating > 3.0 && rating < 4.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_3_half);

                                } else if (rating == 4.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_4);
                                } else if (rating > 4.0 && rating < 5.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_4_half);
                                } else if (rating == 5.0) {
                                    imageRating.setImageResource(R.drawable.stars_small_5);
                                }
                                iv_powered.setImageResource(R.drawable.powered);
                            } else {
                                // Otherwise the rating image is loaded from its URL and a review
                                // count and a link to yelpUrl are shown.
                                if (imageLoader != null) {
                                    imageLoader.DisplayImage(storedData.get(i).rating_img, TalkToEve.this, imageRating, null);
                                }
                                TextView reviewCount = (TextView) v.findViewById(R.id.yelplist_textView3);
                                TextView yelp_link = (TextView) v.findViewById(R.id.yelplist_textView4);
                                yelp_link.setText(R.string.yelptext);
                                reviewCount.setText(storedData.get(i).review_count + " reviews");
                                yelp_link.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(yelpUrl));
                                        startActivity(intent);
                                    }
                                });
                            }

                        } else {
                            image1 = new ImageView(this);
                            rel.addView(image1);
                        }

                        // Tablets load the image through ImageLoader with a spinner in its place;
                        // other screens use an AlphaImageLoader thread sized to the screen width
                        // less 20 pixels. Empty or blank URLs load nothing.
                        if (isTablet() && imgurl != null) {
                            if (!imgurl.equals("")) {

                                TableRow.LayoutParams dv = new TableRow.LayoutParams(displayWidth - 25, LayoutParams.WRAP_CONTENT);
                                dv.gravity = Gravity.CENTER;
                                ProgressBar bar = new ProgressBar(TalkToEve.this);
                                if (AL.yelpStatus) {
                                    bckgroundImage.addView(bar, dv);
                                } else {
                                    rel.addView(bar, dv);
                                }

                                if (imageLoader != null) {
                                    imageLoader.DisplayImage(imgurl, TalkToEve.this, image1, bar);

                                }
                            }
                        } else {
                            if (imgurl != null) {
                                String url = imgurl.trim();
                                if (!url.equals("")) {
                                    AlphaImageLoader alphaimageloader = new AlphaImageLoader();
                                    alphaimageloader.displayWidth = displayWidth - 20;
                                    alphaimageloader.imagUrl = url;
                                    alphaimageloader.imagVIew = image1;
                                    alphaimageloader.activity = TalkToEve.this;
                                    alphaimageloader.start();
                                }
                            }
                        }
                        // Padding is set after the loaders are started; the row then receives the
                        // places layout or the plain wrapper.
                        image1.setPadding(10, 10, 0, 0);

                        if (AL.yelpStatus) {
                            imgRow.addView(bckgroundImage);
                        } else {
                            imgRow.addView(rel);
                        }
                        itemTable.addView(imgRow);
                    }
                }
            }
        }

        // The footer comes from the imagelist layout. A successful non-places answer gets a
        // clickable image that opens an outside site; other non-places answers hide it by setting
        // its height to 0.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.imagelist, null);
        LinearLayout tl = (LinearLayout) v.findViewById(R.id.imagelistlayout);
        ImageView iv_powered = (ImageView) v.findViewById(R.id.img_powered);

        if (AL.status.equals("true") && !AL.yelpStatus) {
            iv_powered.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.wolframalpha.com"));
                    startActivity(intent);
                }
            });
        } else {
            if (!AL.yelpStatus) {
                iv_powered.getLayoutParams().height = 0;

            }
        }
        TableRow.LayoutParams dv = new TableRow.LayoutParams(displayWidth - 25, LayoutParams.WRAP_CONTENT);
        dv.gravity = Gravity.CENTER_VERTICAL;
        dv.width = 160;
        dv.height = 160;
        dv.setMargins(4, 4, 4, 4);
        // Places answers get no footer row.
        if (!AL.yelpStatus) {
            TableRow v1 = new TableRow(this);
            v1.addView(v, new TableRow.LayoutParams(displayWidth - 25, LayoutParams.WRAP_CONTENT));
            itemTable.addView(v1);
        }

        MainLayout.addView(itemTable);

        // Summary texts are emptied once drawn, so a later draw does not reuse them.
        AL.textFull = "";
        AL.textSummary = "";
    }


    /**
     * Treats the screen as a tablet when its diagonal is at least 9. Width and height are whole
     * inches by integer division. Example: 1200x1920 at 240 dpi gives 5 and 8, and sqrt(89) ≈ 9.43
     * counts as a tablet; 1080x1920 at 480 dpi gives 2 and 4, about 4.47, and does not.
     */
    private boolean isTablet() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int width = dm.widthPixels / dm.densityDpi;
        int height = dm.heightPixels / dm.densityDpi;

        double screenSize = Math.sqrt(width * width + height * height);
        if (screenSize >= 9) {
            return true;
        }

        return false;

    }


    /**
     * Submits the text of the given field. The music service is stopped first, the text is trimmed
     * and stripped of newlines, and with a network connection a non-empty question goes to
     * CheckData. Without a connection, only a message shows.
     */
    public void getEditText(EditText edittext) {
        CheckQuery checkQuery = new CheckQuery();
        if (checkQuery.isMyServiceRunning(TalkToEve.this)) {
            Intent stopServiceIntent = new Intent(TalkToEve.this, MusicPlayer.class);
            stopService(stopServiceIntent);
        }
        String question = "";
        Utils utils = new Utils();
        boolean available = utils.isInternetAvailable(TalkToEve.this);

        question = edittext.getText().toString().trim().replaceAll("\n", "");
        // The cleaned text is written back without its newline, so the watcher that called this
        // does not find one and call it again.
        edittext.setText(question);

        if (!available) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                    TalkToEve.this);
            alertDialogBuilder.setMessage("No internet connection");
            alertDialogBuilder.setNeutralButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        }
                    });
            alertDialogBuilder.show();
        } else {
            edittext.setSelection(edittext.getText().length());
            // An empty question submits nothing; the keyboard hides and the answers show again.
            if (!question.equals("")) {
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                loadingProgress.setVisibility(View.VISIBLE);
                CheckData(question);
                // Only the bottom field is emptied after submitting; the overlay field keeps the
                // question.
                if (edittext == bottomEditText) {
                    edittext.setText("");
                }
            } else {
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                data_scroll.setVisibility(View.VISIBLE);
                edittext.setVisibility(View.INVISIBLE);
            }
        }

        // Set on every path, so the bottom field's key listener will not submit again until the
        // microphone click clears it.
        enterKeyPressed = true;


    }

    /**
     * Scrolls so the newest table starts at the top. Heights of all children but the last are
     * added up; example: children of 400 and 300 pixels before the new one give a scroll to 700.
     * It is posted to the UI thread.
     */
    private void scrollToCurrentQuestion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollheight = 0;
                for (int j = 0; j < MainLayout.getChildCount() - 1; j++) {
                    View view = MainLayout.getChildAt(j);
                    if (view != null) {
                        view.getLocationOnScreen(lastlocation);
                        scrollheight = scrollheight + view.getHeight();
                    }
                }
                data_scroll.smoothScrollTo(0, scrollheight);
            }
        });
    }

    /**
     * Adds one answer row at index i to itemTable. While a list of choices is being shown, the row
     * is numbered and tapping it acts on that entry; a single music match starts playing at once.
     */
    public void setText(String podtitle, int i) {
        TableRow.LayoutParams tvParams = new TableRow.LayoutParams(displayWidth - 10, LayoutParams.MATCH_PARENT);
        tvParams.setMargins(1, 1, 1, 1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(1, 1, 1, 1);

        row1 = new TableRow(this);
        TextView tv1 = new TextView(this);
        tv1.setTextSize(20);
        tv1.setTextColor(Color.BLACK);

        // Translations into "hi" use the MANGAL.TTF asset font; everything else uses the default
        // typeface.
        if (AL.actionType == ActionProviderFactory.translator) {
            if (AL.language.equals("hi")) {
                tv1.setTypeface(Typeface.createFromAsset(getAssets(), "MANGAL.TTF"));
            } else {
                tv1.setTypeface(Typeface.DEFAULT);
            }
        } else {
            tv1.setTypeface(Typeface.DEFAULT);
        }
        if (podtitle.contains("voiceanswer")) {
            podtitle = podtitle.replaceAll("voiceanswer", "Eve");
        } else if (podtitle.contains("voice answer")) {
            podtitle = podtitle.replaceAll("voice answer", "Eve");
        }
        tv1.setText(podtitle);

        // Rows are numbered from 1, so index 0 shows as "1 John"; a text or mail with no matches
        // keeps the plain prompt.
        if (AL.voiceactionflag && AL.contactFlag && !smsDataStatus) {
            if ((AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail) && AL.contactdetlist.size() <= 0) {
                tv1.setText(podtitle);
            } else {
                tv1.setText((i + 1) + " " + podtitle);
            }

            if (AL.actionType != ActionProviderFactory.translator) {
                AL.translateLanguageStatus = false;
            }
            // Title and position are stored on the view, so the click handler reads them and not
            // the loop variable.
            tv1.setTag(R.string.title, podtitle);
            tv1.setTag(R.string.position, i);

            // This table becomes the one CheckData disables on the next input.
            musicorcontactSelectorTableLayout = itemTable;
            // Several matches with contactFlag set mean the next input picks from this list.
            if (AL.contactdetlist.size() > 1 && AL.contactFlag) {
                actionListFlag = true;
            }
            // A single music match plays at once through the actions provider and ends the voice
            // action, so no choice is asked for.
            if ((AL.contactdetlist.size() == 1) && (AL.actionType == ActionProviderFactory.music)) {
                tv1.setText("Now Playing " + AL.contactdetlist.get(0).name);
                RequestData rd = new RequestData();
                rd.data = AL.actionData;
                rd.subject = AL.actionSubject;
                rd.audioUrl = AL.contactdetlist.get(0).id;
                rd.alphaList = AL;
                new ActionsServiceDataProvider(TalkToEve.this).setActions(rd, AL.actionType, AL);
                AL.voiceactionflag = false;
            } else {
                // Tapping a row disables every row of this table from index 1, skipping the
                // question row, so only one choice is made, then acts on the tapped entry.
                tv1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        actionListFlag = false;
                        // The text view sits in a TableRow, which sits in the turn's TableLayout,
                        // so two getParent calls reach the table.
                        TableLayout tablelayout = ((TableLayout) v.getParent().getParent());
                        for (int i = 1; i < tablelayout.getChildCount(); i++) {
                            TableRow row = (TableRow) tablelayout.getChildAt(i);
                            row.getChildAt(0).setEnabled(false);
                        }
                        actionListData((int) v.getTag(R.string.position), (String) v.getTag(R.string.title));
                    }
                });
            }
        } else {
            // Outside a choice list, no table is marked for disabling.
            musicorcontactSelectorTableLayout = null;
        }
        // Cleared after each row, so only the one prompt row is exempt from numbering.
        smsDataStatus = false;
        tv1.setBackgroundResource(R.drawable.textto);
        tv1.setGravity(Gravity.CENTER_VERTICAL);

        Map<String, String> chatBotStringSet = sl.hardcodedValues();
        Map<String, String> failureStringSet = sl.ChatBotFailureList();

        // Rows whose text is one of the known fixed chat or failure strings get extra bottom
        // padding.
        boolean matchfound = chatBotStringSet.containsValue(podtitle)
                | failureStringSet.containsValue(podtitle);
        if (matchfound) {
            tv1.setPadding(10, 15, 5, 35);
        } else {
            tv1.setPadding(10, 10, 5, 0);
        }
        row1.addView(tv1, tvParams);
        itemTable.addView(row1);


    }


    /**
     * Sends one input to the right handler on a worker thread. A cancel ends a pending action, a
     * reply to a pending action goes to getDataForInput or message 3, and anything else is a fresh
     * query to sc whose result and audio reach message 0.
     */
    public void CheckData(final String inputText) {

        // Buttons stay disabled until showResult enables them again.
        buttonClickDisable();
        isidle = false;
        // The old audio is dropped, so message 1 cannot replay the previous answer if this turn
        // produces none.
        voi = null;

        if (musicorcontactSelectorTableLayout != null) {
            for (int i = 1; i < musicorcontactSelectorTableLayout.getChildCount(); i++) {
                TableRow row = (TableRow) musicorcontactSelectorTableLayout.getChildAt(i);
                row.getChildAt(0).setEnabled(false);
            }
        }

        data_scroll.setVisibility(View.VISIBLE);
        edittext.setVisibility(View.INVISIBLE);

        Thread thread = new Thread() {
            public void run() {
                CheckQuery checkQuery = new CheckQuery();
                // An exact "cancel" or "quit", after trimming and lowercasing, ends a pending
                // action; with no action pending the words go on as a normal query.
                if (inputText.toLowerCase().trim().matches("cancel|quit")  && AL.actionType != 0) {
                    AL.alphaDataList.clear();
                    AL.contactdetlist.clear();
                    AL.actionType = 0;
                    AL.actionData = "";
                    AL.question = inputText.toLowerCase().trim();
                    AL.textSummary = "Action cancelled.";
                    AL.textFull = "Action cancelled.";
                    AL.status = "false";
                    AL.voiceactionflag = false;
                    actionListFlag = false;

                    // A cancel also stops the music service if it runs.
                    if(checkQuery.isMyServiceRunning(TalkToEve.this)){
                        Intent stopServiceIntent=new Intent(TalkToEve.this, MusicPlayer.class);
                        stopService(stopServiceIntent);
                    }

                    Message msg = new Message();
                    msg.obj = "Action cancelled.";
                    msg.what = 8;
                    messageHandler.sendMessage(msg);

                } else if (((AL.actionType == ActionProviderFactory.translator)
                        | (AL.actionType == ActionProviderFactory.call)
                        | (AL.actionType == ActionProviderFactory.reminder)

                        | (AL.actionType == ActionProviderFactory.sms)
                        | (AL.actionType == ActionProviderFactory.mail)
                        | (AL.actionType == ActionProviderFactory.music)
                        | (AL.actionType == ActionProviderFactory.googlesearch)
                        | (AL.actionType == ActionProviderFactory.wikisearch)
                        | (AL.actionType == ActionProviderFactory.facebook))

                        & !AL.translateLanguageStatus & AL.voiceactionflag) {
                    // Reached when one of the listed action types is pending, the voice action
                    // flag is set and no translation is already done. The reply goes to the list
                    // picker when a choice list is showing, and to message 3 otherwise.
                    Log.d(TAG, "run: inside if ");
                    if (actionListFlag) {
                        getDataForInput(inputText.toLowerCase().trim());
                        actionListFlag = false;
                    } else {
                        // dataInput must hold the reply before message 3 is sent, since that case
                        // reads it on the main thread.
                        dataInput = inputText.toLowerCase().trim();
                        messageHandler.sendEmptyMessage(3);
                        isThinking = false;
                    }
                } else {
                    String inputQuestion = inputText.toLowerCase().trim();
                    CheckQuery ch = new CheckQuery();
                    boolean yelpStatus = ch.getYelpStatus(inputQuestion);

                    // A places question triggers a location request through message 13, while this
                    // query goes on with the last coordinates saved in preferences.
                    if (yelpStatus) {
                        messageHandler.sendEmptyMessage(13);
                    }
                    location = getSharedPreferences("coordinates",
                            Context.MODE_PRIVATE);

                    // Missing coordinates default to "0", which parses to 0.0.
                    String templatitude = location.getString("latitude", "0");
                    String templongitude = location.getString("longitude", "0");
                    Log.d(TAG, "run: templatitude" + templatitude +
                            "templongitude " + templongitude);
                    double lastLattitude = Double.parseDouble(templatitude);
                    double lastLongitude = Double.parseDouble(templongitude);
                    Log.d(TAG, "run: lastLattitude" + lastLattitude +
                            " lastLongitude" + lastLongitude);

                    try {

                        // Failures from sc are only printed; the code below still reads whatever
                        // AlphaList sc holds.
                        sc.getResponse(inputText, lastLattitude,
                                lastLongitude,
                                settings.getBoolean("isbot", true), phoneId,TalkToEve.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        AL = sc.getAlphaValue();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Chooses the text to speak. Calls and texts without a usable SIM say "Service
                    // not available.", and places results say a fixed sentence.
                    speechinput = AL.textSummary;
                    if (!AL.translateLanguageStatus) {
                        speechinput = AL.textFull;
                        if (((AL.actionType == ActionProviderFactory.call)
                                | (AL.actionType == ActionProviderFactory.sms)) && !simState()) {
                            speechinput = "Service not available.";
                        }

                        try {
                            if (AL.yelpStatus) {

                                speechinput = "These are the nearest places I found for you.";

                            }
                            Utils util = new Utils();
                            // When sc has already performed an action, no audio is fetched and
                            // message 0 is not sent.
                            if (!sc.isActionPerformed) {
                                voi = (util.getvoiceData(speechinput, AL.language, voiceType));
                            }
                            ttsTextInput = speechinput;
                            // For a plain answer, the question's context is stored for later
                            // turns; a voice action gets ContextTypeNone below.
                            if (!AL.voiceactionflag) {
                                ContextAnalyzer contextAnalyzer = new ContextAnalyzer();
                                AL.contextOfQuery = contextAnalyzer.findContextOfString(AL.question.trim());
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        if ((((AL.actionType == ActionProviderFactory.call))
                                | (AL.actionType == ActionProviderFactory.sms)) && !simState()) {
                            speechinput = "Service not available.";
                        } else {
                            speechinput = AL.textFull;
                        }

                        if (AL.actionType != ActionProviderFactory.translator) {
                            // Outside translation, runs of anything but letters, digits, commas
                            // and dots become one space; example: "Hi! It's 5:30" becomes "Hi It s
                            // 5 30".
                            speechinput = speechinput.replaceAll("[^a-zA-Z0-9,.]+",
                                    " ");

                        }

                        Utils util = new Utils();
                        if (!sc.isActionPerformed) {
                            voi = (util.getvoiceData(speechinput, AL.language,
                                    voiceType));
                        }
                        ttsTextInput = speechinput;

                        if (!AL.voiceactionflag) {
                            ContextAnalyzer contextAnalyzer = new ContextAnalyzer();

                            AL.contextOfQuery = contextAnalyzer.findContextOfString(AL.question.trim());
                        }

                    }
                    if (AL.voiceactionflag) {
                        AL.contextOfQuery = ContextAnalyzer.roboContext.ContextTypeNone;
                    }
                    // The fetch is done, so the microphone may start listening again.
                    isThinking = false;
                    if (!sc.isActionPerformed) {
                        messageHandler.sendEmptyMessage(0);
                    }

                }


            }

        };
        thread.start();
    }

    /**
     * Picks an entry from the list of matches by number, number word or exact name. Numbers count
     * from 1; zero, negative or too-large numbers, and names that match nothing, get a random
     * reply through message 8.
     */
    public void getDataForInput(String value) {
        sl = new StringList();
        Map<String, String> numericStringSet = sl.numericStringList();
        AL.question = value;
        // Example with three matches: "2" acts on index 1; "5" and "0" get random replies.
        if (checkIfNumber(value)) {
            if (Integer.parseInt(value) > AL.contactdetlist.size()) {
                ObjectConstructor oc = new ObjectConstructor();
                Message msg = new Message();
                msg.obj = oc.RandomData();
                msg.what = 8;
                messageHandler.sendMessage(msg);

            } else {
                if (Integer.parseInt(value) > 0) {
                    actionListData(Integer.parseInt(value) - 1,
                            AL.contactdetlist.get(Integer.parseInt(value) - 1).name);
                } else {
                    ObjectConstructor oc = new ObjectConstructor();
                    Message msg = new Message();
                    msg.obj = oc.RandomData();
                    msg.what = 8;
                    messageHandler.sendMessage(msg);
                }
            }
        } else if (numericStringSet.containsKey(value)) {
            // A reply that is a key in numericStringList is replaced by its mapped value and then
            // handled like a typed number.
            String key = numericStringSet.get(value);
            if (Integer.parseInt(key) > AL.contactdetlist.size()) {
                ObjectConstructor oc = new ObjectConstructor();
                Message msg = new Message();
                AL.question = value;
                msg.obj = oc.RandomData();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            } else {
                if (Integer.parseInt(key) > 0) {
                    actionListData(Integer.parseInt(key) - 1,
                            AL.contactdetlist.get(Integer.parseInt(key) - 1).name);
                } else {
                    ObjectConstructor oc = new ObjectConstructor();
                    Message msg = new Message();
                    AL.question = value;
                    msg.obj = oc.RandomData();
                    msg.what = 8;
                    messageHandler.sendMessage(msg);
                }
            }
        } else if (value.toLowerCase().trim().equals("cancel") | value.toLowerCase().trim().equals("quit")) {
            // A plain cancel or quit during a choice posts "Action cancelled" through message 8.
            Message msg = new Message();
            AL.question = value;
            msg.obj = "Action cancelled";
            msg.what = 8;
            messageHandler.sendMessage(msg);
        } else {
            // Every entry whose trimmed name equals the reply, ignoring case, is acted on, so two
            // entries with the same name both go to actionListData.
            boolean matchfound = false;
            for (int i = 0; i < AL.contactdetlist.size(); i++) {
                ContactDetail CD = AL.contactdetlist.get(i);
                if (CD.name.trim().equalsIgnoreCase(value.trim())) {
                    actionListData(i, AL.contactdetlist.get(i).name);

                    matchfound = true;
                }
            }
            if (!matchfound) {
                ObjectConstructor oc = new ObjectConstructor();
                Message msg = new Message();
                AL.question = value;
                msg.obj = oc.RandomData();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Applies the chosen entry i, with display text value, to AL. Texts and mails that have no
     * message yet keep only the chosen contact in their lists and ask for the message, so the next
     * reply is read as the message. Music shows "Now playing" followed by the name. A call, and a
     * text or mail with its message, go on to the chosen contact's numbers or addresses.
     */
    public void actionListData(int i, String value) {
        resultBlocked = false;
        actionListFlag = false;
        // A text or mail with no message keeps only the chosen entry, so later steps can use index
        // 0 for it.
        if (((AL.actionType == ActionProviderFactory.sms) | (AL.actionType == ActionProviderFactory.mail)) && AL.actionData.trim().equals("")) {
            AL.alphaDataList.clear();
            // A copy is made because subList is only a view of the old list.
            AL.contactdetlist = new ArrayList<>(AL.contactdetlist.subList(i, i + 1));
        }
        if (AL.actionType == ActionProviderFactory.call) {
            AL.question = value;
        } else if (AL.actionType == ActionProviderFactory.music) {
            // Music: any playing answer stops, "Now playing" is shown, and the chosen entry's id
            // is handed to the actions provider to play; message 10 draws the row.
            AL.alphaDataList.clear();
            if (mp.isPlaying()) {
                mp.reset();
            }
            AlphaData dv = new AlphaData();
            AL.voiceactionflag = false;
            dv.imgLinkArrayList = null;
            dv.podTitle = "Now playing " + value + ".";
            dv.plainText = null;
            AL.alphaDataList.add(dv);
            AL.question = value;
            AL.textSummary = "";
            AL.textFull = "";
            AL.status = "false";
            speechinput = dv.podTitle;
            RequestData rd = new RequestData();
            rd.audioUrl = AL.contactdetlist.get(i).id;
            new ActionsServiceDataProvider(TalkToEve.this).setActions(rd, AL.actionType, AL);
            messageHandler.sendEmptyMessage(10);
        } else if ((AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail) && AL.actionData.trim().length() <= 0 && AL.contactFlag) {
            // With the contact chosen and no message yet, an empty row is drawn through message
            // 10, and showResult then asks for the message.
            AL.alphaDataList.clear();
            AlphaData dv = new AlphaData();
            dv.imgLinkArrayList = null;
            dv.podTitle = "";
            dv.plainText = null;
            AL.alphaDataList.add(dv);
            AL.actionData = "";
            AL.question = value;
            AL.textSummary = "";
            AL.textFull = "";
            messageHandler.sendEmptyMessage(10);
        } else {
            // Other cases add an empty row and end the voice action.
            AlphaData dv = new AlphaData();
            dv.imgLinkArrayList = null;
            dv.plainText = null;
            AL.alphaDataList.add(dv);
            AL.question = value;
            AL.textSummary = "";
            AL.textFull = "";
            AL.status = "false";
            AL.voiceactionflag = false;
        }
        // A call, or a text or mail that has its message, is sent to the actions provider with the
        // chosen contact's addresses for mail and phone numbers otherwise.
        if (AL.actionType == ActionProviderFactory.call | ((AL.actionType == ActionProviderFactory.sms | AL.actionType == ActionProviderFactory.mail) && AL.actionData.trim().length() > 0)) {
            RequestData rd = new RequestData();
            rd.contact = AL.actionType == ActionProviderFactory.mail ? AL.contactdetlist.get(i).emailList : AL.contactdetlist.get(i).phoneNumbers;
            rd.data = AL.actionData;
            rd.subject = AL.actionSubject;
            rd.alphaList = AL;
            new ActionsServiceDataProvider(TalkToEve.this).setActions(rd, AL.actionType, AL);
        }
    }


    /**
     * True when the string parses as an int; "-3" and "+2" pass, while "2.5" and "two" do not.
     */
    public boolean checkIfNumber(String in) {

        try {
            Integer.parseInt(in);

        } catch (NumberFormatException ex) {
            return false;
        }

        return true;

    }

    /**
     * From API 23 on, asks for audio, contacts, storage and coarse location together. The results
     * come back with code 100, which onRequestPermissionsResult hands to the superclass.
     */
    public void checkPermission() {
        if (androidSdkVersion >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {

                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION};

            ActivityCompat.requestPermissions(this,
                    PERMISSIONS,
                    OTHER_PERMISSIONSS
            );
        }
    }

    /**
     * Makes the microphone and settings buttons respond again after showResult has drawn a turn.
     */
    public void buttonClickEnable() {
        Log.d("CLICK_ENABLE", "Click enabled");
        findViewById(R.id.microphone_button).setClickable(true);
        findViewById(R.id.settingsButton).setClickable(true);
    }

    /**
     * Blocks the microphone and settings buttons while CheckData is working.
     */
    public void buttonClickDisable() {
        Log.d("CLICK_DISABLE", "Click disabled");
        findViewById(R.id.microphone_button).setClickable(false);
        findViewById(R.id.settingsButton).setClickable(false);
    }


    @Override
    public void onInit(int status) {
        // The completion listener is set only after the engine reports success.
        if (status == TextToSpeech.SUCCESS) {
            tts.setOnUtteranceCompletedListener(this);
        }

    }

    @Override
    public void onUtteranceCompleted(String s) {
        // Only the utterance id "done", set in onCreate, marks the screen idle.
        if (s.equalsIgnoreCase("done")) {
            isidle = true;
        }
    }

    /**
     * Fallback recording when no system recognizer is available. The file size limit is half the
     * free space less 20 KiB; example: 1,000 blocks of 4,096 bytes give (4,096,000 - 20,480) / 2 =
     * 2,037,760 bytes.
     */
    public void customisedSpeechRecognizer() {

        islistening = true;
        edittext.setText("");
        final File rootPath = getFilesDir();
        StatFs statFs = new StatFs(rootPath.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long availableSize = availableBlocks * blockSize;
        long maximumFileSize = (availableSize - 20 * 1024) / 2;
        soundrecorder = new Soundrecorder(maximumFileSize);
        // When the recorder stops on its own, the UI thread ends recording and starts the upload;
        // a failure shows the microphone message.
        soundrecorder.setStopRecordingListener((fileSize, recordingTimeInMillis) -> runOnUiThread(() -> {
            try {
                islistening = false;

                soundrecorder.stopRecording();
                SparklingSpeechRecognizer recognizer = new SparklingSpeechRecognizer();
                recognizer.execute();

            } catch (Exception e) {
                Toast.makeText(TalkToEve.this, "Please connect microphone.", Toast.LENGTH_SHORT).show();
            }
        }));
        soundrecorder.startRecording();

    }

    private Soundrecorder soundrecorder;


    /**
     * Uploads the local recording for recognition off the UI thread, then sends the transcript to
     * CheckData; an empty transcript ends the turn silently.
     */
    private class SparklingSpeechRecognizer extends AsyncTask<Void, Void, Void> {

        private String output = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The recognition address can be set through a system property; the default is used
            // otherwise.
            String languageURL = System.getProperty("talktoeve.recognition.url", "https://www.google.com/speech-api/v2/recognize")
                    + "?&output=json&lang=en-US&key=YOUR_API_KEY";
            try {
                File file = new File(getFilesDir() + "/talktoeve/speech.wav");
                File FLACfile = new File(getFilesDir() + "/talktoeve/speech.flac");
                FLAC_FileEncoder encoder = new FLAC_FileEncoder();
                // The WAV recording is encoded to FLAC first, because the request is sent as FLAC
                // at 16,000 Hz.
                encoder.encode(file, FLACfile);
                HttpURLConnection con = (HttpURLConnection) new URL(languageURL).openConnection();

                con.setDefaultUseCaches(true);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "audio/x-flac;rate=16000");

                file = new File(getFilesDir() + "/talktoeve/speech.flac");
                // The whole FLAC file is read into memory and written as the POST body.
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
                OutputStream os = con.getOutputStream();
                os.write(bytes);
                os.close();
                con.connect();
                con.getResponseMessage();
                InputStream stream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String read;
                StringBuilder response_String = new StringBuilder();
                while ((read = reader.readLine()) != null) {
                    response_String.append(read + "\n");
                }
                reader.close();
                con.disconnect();
                // An empty result object is removed first, so the text parsed below is the object
                // holding the actual result.
                String response = response_String.toString().replace("{\"result\":[]}", "");
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("result");
                // Only the first alternative of the first result is used.
                JSONObject jsonObject = array.getJSONObject(0);
                JSONArray alternate = jsonObject.getJSONArray("alternative");
                JSONObject transcript = alternate.getJSONObject(0);
                output = transcript.getString("transcript");

            } catch (Exception e) {
                // Any failure, including an empty or unexpected response, leaves the output empty.
                output = "";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Listening ends and the microphone is enabled again whatever the outcome.
            islistening = false;
            micbutton.setEnabled(true);
            if (output.equals("")) {
                edittext.setVisibility(View.INVISIBLE);
                isThinking = false;
            } else {
                // A transcript is shown in the overlay field and sent through CheckData like typed
                // input.
                edittext.setText(output);
                CheckData(output);
            }
        }

    }

    /**
     * Gesture handler for the answer scroll view; onFling never consumes the event, so the scroll
     * view still scrolls normally.
     */
    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityx, float velocityy) {
            // Any fling first hides the keyboard.
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            // Vertical flings of more than 120 pixels either way return at once; others scroll
            // back to the newest question.
            if (e1.getY() - e2.getY() > 120) {
                return false; // Bottom to top
            } else if (e2.getY() - e1.getY() > 120) {
                return false; // Top to bottom
            }

            scrollToCurrentQuestion();
            return false;
        }
    }
}
