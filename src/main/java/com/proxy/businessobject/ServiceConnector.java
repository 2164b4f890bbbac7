package com.proxy.businessobject;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Message;

import com.proxy.actions.ActionProviderFactory;
import com.proxy.actions.ContactDetail;
import com.proxy.actions.TwitterEditDialog;
import com.proxy.eve.TalkToEve;
import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;
import com.proxy.utils.ReminderData;
import com.proxy.utils.StringList;
import com.proxy.utils.Utils;
import com.proxy.utils.bubbleSort;
import com.proxy.wiki.WikiParser;
import com.proxy.yelp.YelpObjectConstructor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Answers a query: routes it with CheckQuery's tables to an action, a hard-coded answer, a
 * chatbot reply, a wiki subject, a places search or the question service, and keeps the answer for
 * getAlphaValue. Each service's address is a setting: a system property whose default is the real
 * address.
 */
public class ServiceConnector {

    /**
     * True when getResponse performed the action itself, so that the caller draws and speaks
     * nothing for it.
     */
    public boolean isActionPerformed = false;
    Context mContext;
    AlphaList alphaList = new AlphaList();

    public ServiceConnector() {
    }

    public ServiceConnector(Context context) {
        mContext = context;
    }

    /**
     * Routes the query in this order: an action, a hard-coded answer, a chatbot reply (when isBot),
     * a wiki subject, a places search, else the question service. A failed or empty answer becomes
     * a random reply.
     */
    public void getResponse(String input, double latitude, double longitude, boolean isBot, String phoneId,
                            Activity activity) throws Exception {
        isActionPerformed = false;
        String question = input.toLowerCase().trim();
        CheckQuery checkQuery = new CheckQuery();
        AlphaList answer = null;
        if (checkQuery.getActionsStatus(question, activity)) {
            alphaList = getActionResponse(input, checkQuery, activity);
            return;
        }
        if (checkQuery.getHardcodedDataStatus(question)) {
            answer = textAnswer(input, checkQuery.hardcodedString);
        } else if (isBot && checkQuery.getChatBotStatus(question)) {
            answer = textAnswer(input, getChatBotReply(question));
        }
        if (answer == null) {
            String subject = checkQuery.getWikiStatus(question);
            if (!subject.equals(question + " ")) {
                answer = getWikiResponse(input, subject);
            }
        }
        try {
            if (answer == null && checkQuery.getYelpStatus(question)) {
                answer = getYelpResponse(input, question, latitude, longitude);
            } else if (answer == null && checkQuery.getGooglePlaceStatus(question)) {
                answer = getGooglePlaceResponse(input, checkQuery.googlePlaceString, latitude, longitude);
            }
        } catch (Exception e) {
            // A failed places call falls back like an empty answer.
            e.printStackTrace();
        }
        if (answer == null) {
            answer = getQuestionResponse(input);
        }
        if (answer == null || answer.alphaDataList.isEmpty()) {
            answer = randomData(input);
        }
        alphaList = answer;
    }

    /**
     * Starts the action that the query names; the follow-up replies of a running action go to
     * TalkToEve's message 3.
     */
    AlphaList getActionResponse(String input, CheckQuery checkQuery, Activity activity) throws Exception {
        AlphaList actionList = new AlphaList();
        actionList.question = input;
        actionList.actionType = checkQuery.actionType;
        actionList.actionData = checkQuery.actionString;
        actionList.language = "en";
        actionList.voiceactionflag = true;
        switch (checkQuery.actionType) {
            case ActionProviderFactory.facebook:
                // A post with words goes at once and answers through message 8. Without words,
                // message 0 draws the question (a row without a name shows textFull) and message
                // 3 posts the reply.
                if (checkQuery.actionString.equals("")) {
                    actionList.contactdetlist.add(new ContactDetail());
                    actionList.textFull = actionList.textSummary = "What would you like to post on Facebook?";
                    break;
                }
                new ActionProviderFactory(activity).actionsProvider(checkQuery.actionType, checkQuery.actionString, actionList);
                isActionPerformed = true;
                break;
            case ActionProviderFactory.twitter:
                // The editor posts or cancels by itself, so nothing is drawn or spoken here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TwitterEditDialog editor = new TwitterEditDialog(activity, checkQuery.actionString, actionList);
                        ((TalkToEve) activity).twitterEditDialog = editor;
                        editor.show();
                    }
                });
                isActionPerformed = true;
                break;
            case ActionProviderFactory.reminder: {
                // A query with a time sets the reminder through TalkToEve's message 5. Without a
                // time nothing is set and the reminder stays the running action.
                Utils utils = new Utils();
                ReminderData reminder = new ReminderData();
                reminder.calendar = utils.getTimeFromQuery(input.toLowerCase());
                reminder.message = utils.getSubjectFromQuery(input);
                if (reminder.calendar != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = reminder;
                    ((TalkToEve) activity).messageHandler.sendMessage(msg);
                    isActionPerformed = true;
                }
                break;
            }
            case ActionProviderFactory.wikisearch:
            case ActionProviderFactory.googlesearch:
            case ActionProviderFactory.youtube:
                // The words are what CheckQuery leaves after the keyword or YouTube phrase, less a
                // leading "for", as YouTube's phrases drop it. A search with words opens the
                // browser at once and onActivityResult answers on the way back. Without words
                // (never YouTube's: CheckQuery takes none), message 0 asks for them and message 3
                // searches the reply. ActionProviderFactory takes YouTube's words as the address.
                actionList.actionData = checkQuery.actionString.trim().replaceFirst("^for\\b", "").trim();
                if (actionList.actionData.equals("")) {
                    actionList.contactdetlist.add(new ContactDetail());
                    actionList.textFull = actionList.textSummary = "What would you like to search for?";
                    break;
                }
                new ActionProviderFactory(activity).actionsProvider(checkQuery.actionType,
                        checkQuery.actionType != ActionProviderFactory.youtube ? actionList.actionData
                                : "https://www.youtube.com/results?search_query="
                                + URLEncoder.encode(actionList.actionData, "UTF-8"), actionList);
                isActionPerformed = true;
                break;
            case ActionProviderFactory.translator:
                // Without a text or a language, the language is asked for; TalkToEve's message 3
                // takes the reply (and then the text, when there is none) and translates.
                if (checkQuery.actionString.equals("") || checkQuery.translationLanguage.equals("")) {
                    ContactDetail ask = new ContactDetail();
                    ask.name = "Which language would you like me to translate into?";
                    actionList.contactdetlist.add(ask);
                    actionList.textSummary = ask.name;
                    actionList.textFull = ask.name;
                    break;
                }
                // The translator translates into AL.language, which also picks the voice.
                actionList.language = checkQuery.translationLanguage;
                new ActionProviderFactory(activity).actionsProvider(checkQuery.actionType, checkQuery.actionString, actionList);
                if (actionList.contactdetlist.isEmpty()) {
                    return randomData(input);
                }
                // Done: the next query is a new one, and the translation is spoken as it is.
                actionList.translateLanguageStatus = true;
                break;
            case ActionProviderFactory.sms:
                // Contacts keeps a text's action data that is already set, so a text starts
                // without one: its message is only the words left over after the name.
                actionList.actionData = "";
            default:
                new ActionProviderFactory(activity).actionsProvider(checkQuery.actionType, checkQuery.actionString, actionList);
                break;
        }
        return actionList;
    }

    /** The chatbot's reply for the whole query, else for its first word that the table knows. */
    String getChatBotReply(String question) {
        Map<String, String> chatbotData = new StringList().ChatBotList();
        if (chatbotData.containsKey(question)) {
            return chatbotData.get(question);
        }
        StringTokenizer words = new StringTokenizer(question);
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            if (chatbotData.containsKey(word)) {
                return chatbotData.get(word);
            }
        }
        return null;
    }

    /** The wiki service's short summary of the subject, or null when it has none. */
    AlphaList getWikiResponse(String input, String subject) throws Exception {
        String url = System.getProperty("talktoeve.wiki.url", "https://en.wikipedia.org/w/api.php")
                + "?format=xml&action=query&prop=extracts&exintro&explaintext&redirects&titles="
                + URLEncoder.encode(subject, "UTF-8");
        try (InputStream in = new URL(url).openStream()) {
            String summary = new WikiParser(in, input).listData.textSummary;
            return summary.equals("") ? null : textAnswer(input, summary);
        } catch (Exception e) {
            return null;
        }
    }

    /** The nearest places of a Yelp keyword, or null when there are none. */
    AlphaList getYelpResponse(String input, String question, double latitude, double longitude) throws Exception {
        String url = System.getProperty("talktoeve.yelp.url", "https://api.yelp.com/v2/search")
                + "?term=" + URLEncoder.encode(question, "UTF-8") + "&ll=" + latitude + "," + longitude + "&sort=1";
        AlphaList places = new YelpObjectConstructor().YelpJsonDecode(readText(url), input, new AlphaList());
        return places.yelpStatus ? places : null;
    }

    /**
     * The nearest places of a Google-place keyword, or null when there are none: each row holds
     * the distance in miles from the fix, the vicinity as address and the numeric rating in
     * review_count, and the rows are sorted by distance.
     */
    AlphaList getGooglePlaceResponse(String input, String keyword, double latitude, double longitude) throws Exception {
        String url = System.getProperty("talktoeve.googleplaces.url",
                "https://maps.googleapis.com/maps/api/place/nearbysearch/json")
                + "?location=" + latitude + "," + longitude + "&rankby=distance&type="
                + URLEncoder.encode(new StringList().GooglePlaceList().get(keyword), "UTF-8");
        JSONArray results = new JSONObject(readText(url)).getJSONArray("results");
        AlphaList places = new AlphaList();
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            JSONObject at = result.getJSONObject("geometry").getJSONObject("location");
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, at.getDouble("lat"), at.getDouble("lng"), meters);
            AlphaData place = new AlphaData();
            place.podTitle = result.getString("name");
            place.distance = new BigDecimal(meters[0] * 0.000621371192).setScale(2, RoundingMode.HALF_EVEN).toString();
            place.address = result.optString("vicinity");
            place.review_count = result.optString("rating", "0");
            place.googleplaceapistatus = "true";
            // showResult draws a place's details only beside one of its image links.
            place.imgLinkArrayList.add(result.optString("icon"));
            places.alphaDataList.add(place);
        }
        if (places.alphaDataList.isEmpty()) {
            return null;
        }
        new bubbleSort().sortData(places);
        places.question = input;
        places.status = "true";
        places.yelpStatus = true;
        return places;
    }

    /** The body of a service's answer. */
    static String readText(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The question service's answer, or null when it failed. */
    AlphaList getQuestionResponse(String input) throws Exception {
        String url = System.getProperty("talktoeve.question.url", "http://api.wolframalpha.com/v2/query")
                + "?appid=" + URLEncoder.encode(System.getProperty("talktoeve.question.appid", ""), "UTF-8")
                + "&format=image,html&input=" + URLEncoder.encode(input.trim(), "UTF-8");
        try {
            InputStream stream = new URL(url).openStream();
            XmlPullParsing parsing = new XmlPullParsing(stream, input);
            stream.close();
            return parsing.listData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AlphaList getAlphaValue() throws FileNotFoundException {
        return alphaList;
    }

    /** A one-row answer holding this text. */
    AlphaList textAnswer(String question, String text) {
        AlphaList answer = new AlphaList();
        AlphaData data = new AlphaData();
        data.imgLinkArrayList = null;
        data.podTitle = text;
        answer.alphaDataList.add(data);
        answer.question = question;
        answer.textSummary = text;
        answer.textFull = text;
        return answer;
    }

    /**
     * A one-row answer holding a random reply.
     */
    public AlphaList randomData(String question) {
        return textAnswer(question, new ObjectConstructor().RandomData());
    }

    /** The spoken audio of a text in the language, in the voice of the voice type (1 or 2). */
    public InputStream getResponseSpeech(String text, String language, int voiceType) throws Exception {
        String url = System.getProperty("talktoeve.speech.url", "https://translate.google.com/translate_tts")
                + "?ie=UTF-8&client=tw-ob&tl=" + URLEncoder.encode(language, "UTF-8") + "&voice=" + voiceType
                + "&q=" + URLEncoder.encode(text, "UTF-8");
        return new URL(url).openStream();
    }

    /**
     * The text translated from one language code into another; a pair that the service can't
     * translate, or a failed call, throws.
     */
    public String getTranslateResponse(String text, String from, String to) throws Exception {
        String url = System.getProperty("talktoeve.translate.url", "https://translation.googleapis.com/language/translate/v2")
                + "?q=" + URLEncoder.encode(text, "UTF-8") + "&source=" + from + "&target=" + to + "&format=text";
        return new JSONObject(readText(url)).getJSONObject("data").getJSONArray("translations")
                .getJSONObject(0).getString("translatedText");
    }
}
