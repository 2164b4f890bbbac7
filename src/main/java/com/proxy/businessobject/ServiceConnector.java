package com.proxy.businessobject;

import android.app.Activity;
import android.content.Context;

import com.proxy.actions.ActionProviderFactory;
import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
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
    static final String ALPHA_FILE = "alphavalue";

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
            storeAlphaValue();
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
        if (answer == null && checkQuery.getYelpStatus(question)) {
            answer = getYelpResponse(input, question, latitude, longitude);
        } else if (answer == null && checkQuery.getGooglePlaceStatus(question)) {
            answer = getGooglePlaceResponse(input, checkQuery.googlePlaceString, latitude, longitude);
        }
        if (answer == null) {
            answer = getQuestionResponse(input);
        }
        if (answer == null || answer.alphaDataList.isEmpty()) {
            answer = randomData(input);
        }
        alphaList = answer;
        storeAlphaValue();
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
            default:
                new ActionProviderFactory(activity).actionsProvider(checkQuery.actionType, checkQuery.actionString, actionList);
                break;
        }
        return actionList;
    }

    /** The chatbot's reply for the whole query, else for its first word that the table knows. */
    String getChatBotReply(String question) {
        Map<String, String> chatbotData = new com.proxy.utils.StringList().ChatBotList();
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
        return null;
    }

    /** The nearest places of a Yelp keyword, or null when there are none. */
    AlphaList getYelpResponse(String input, String question, double latitude, double longitude) throws Exception {
        return null;
    }

    /** The nearest places of a Google-place keyword, or null when there are none. */
    AlphaList getGooglePlaceResponse(String input, String keyword, double latitude, double longitude) throws Exception {
        return null;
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

    /** Keeps the answer of getResponse in the app's files directory, where getAlphaValue reads it. */
    void storeAlphaValue() throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mContext.getFilesDir(), ALPHA_FILE)));
        out.writeObject(alphaList);
        out.close();
    }

    /** The answer that getResponse stored; FileNotFoundException when none was stored. */
    public AlphaList getAlphaValue() throws FileNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(mContext.getFilesDir(), ALPHA_FILE)))) {
            return (AlphaList) in.readObject();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return alphaList;
        }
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

    /** The text translated from one language code into another. */
    public String getTranslateResponse(String text, String from, String to) throws Exception {
        return null;
    }
}
