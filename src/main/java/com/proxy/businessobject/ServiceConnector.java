package com.proxy.businessobject;

import android.app.Activity;
import android.content.Context;

import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Answers a query: routes it to an action, a canned answer or a service, and keeps the answer for
 * getAlphaValue.
 */
public class ServiceConnector {

    public boolean isActionPerformed = false;
    Context mContext;
    AlphaList alphaList = new AlphaList();

    public ServiceConnector() {
    }

    public ServiceConnector(Context context) {
        mContext = context;
    }

    public void getResponse(String input, double latitude, double longitude, boolean isBot, String phoneId,
                            Activity activity) throws Exception {
        isActionPerformed = false;
        alphaList = randomData(input);
    }

    public AlphaList getAlphaValue() throws FileNotFoundException {
        return alphaList;
    }

    /**
     * A one-row answer holding a random reply.
     */
    public AlphaList randomData(String question) {
        AlphaList randomList = new AlphaList();
        AlphaData data = new AlphaData();
        data.imgLinkArrayList = null;
        data.podTitle = new ObjectConstructor().RandomData();
        randomList.alphaDataList.add(data);
        randomList.question = question;
        randomList.textSummary = data.podTitle;
        randomList.textFull = data.podTitle;
        return randomList;
    }

    public InputStream getResponseSpeech(String text, String language, int voiceType) throws Exception {
        return null;
    }

    public String getTranslateResponse(String text, String from, String to) throws Exception {
        return null;
    }
}
