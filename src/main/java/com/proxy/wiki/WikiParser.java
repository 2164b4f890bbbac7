/*
 * Parses an XML page-extract response into an AlphaList during construction. The constructor reads
 * the whole stream into one string, feeds it to an XmlPullParser and passes each event to
 * parseTag. parseTag tracks the latest start-tag name in Val and keeps the text of title and
 * extract elements. On the closing pages tag it copies the cleaned extract into listData and sets
 * isDatafetched, which stops the loop. getSpeechText stands apart: it pulls the alt text out of
 * the first img tag in a string and tidies it for speech.
 */
package com.proxy.wiki;

import android.util.Log;

import com.proxy.utils.AlphaList;
import com.proxy.utils.WikiData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WikiParser {


    public int flag = 1;
    public String Val;
    public String TAG = "XmlPullParsing";
    protected XmlPullParser xmlpullparser;
    public AlphaList listData = new AlphaList();
    public String output;
    public String title = "";
    public String question;
    public String plaintext = "";
    public String imglink;
    public String podTitles;
    public int summarycount = 0;
    private boolean isDatafetched = false;

    public WikiParser(InputStream stream, String question) {
        //Read the whole xml response into a string
    int eventType = 0;

    StringBuilder stringBuilder = new StringBuilder();
    BufferedReader bufferedReader  = new BufferedReader(new InputStreamReader(stream));
    String line;
    try {
        // readLine strips line breaks and nothing puts them back, so text that spans lines arrives
        // joined with no separator.
        while ((line = bufferedReader .readLine()) != null) {
            stringBuilder.append(line);
        }
    } catch (IOException e) {
        e.printStackTrace();
    }

    Log.d(TAG, "WikiParser: "+stringBuilder.toString());
        this.question=question;
        this.listData.question=question;
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        factory.setNamespaceAware(true);
        try {
            xmlpullparser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        //use StringReader for xml data
        StringReader xmldata = new StringReader(stringBuilder.toString());
        try {
            xmlpullparser.setInput(xmldata);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            eventType=xmlpullparser.getEventType();
            Log.d(TAG, "WikiParser: Event type"+eventType+"event name"+xmlpullparser.getName());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // The current event is handled before advancing, so START_DOCUMENT also reaches parseTag.
        // The loop ends at END_DOCUMENT, once isDatafetched is set, or on the first parse or read
        // error.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            Log.d(TAG, "WikiParser: "+eventType);
            parseTag(eventType);
        try {
            eventType = xmlpullparser.next();
            Log.d(TAG, "WikiParser: Event type"+eventType+"event name"+xmlpullparser.getName());
            if(isDatafetched)
                break;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            break;
        } catch (IOException e) {
            e.printStackTrace();
            break;
        }
        }

    }

    /**
     * Copies every character up to index 200, then stops at the first later '.', which is left
     * out. For example, 300 characters whose first period after index 200 is at index 250 give
     * indices 0 to 249. Text of at most 201 characters comes back whole.
     */
    public String reduceLength(String s) {
        String temp = "";
        for (int i = 0; i < s.length(); i++) {
        if (i > 200) {
            if (s.charAt(i) == '.')
                break;
        }
            temp = temp + s.charAt(i);
        }
        return temp;
    }
    String parseTag(final int eventType) {
         switch (eventType) {

        case XmlPullParser.START_DOCUMENT:
                Log.d(TAG, "parseTag: Val"+Val+" parser name"+xmlpullparser.getName());

            break;
        case XmlPullParser.START_TAG:
            //Start of the tag
            Val = xmlpullparser.getName();
            break;

        case XmlPullParser.TEXT:
            //Get value between tag
            output = xmlpullparser.getText();

            if (Val.equals("extract") && xmlpullparser.getText().trim() != null) {
                plaintext = xmlpullparser.getText();
                // reduceLength drops the '.' it stopped at, so one is added back unless the text
                // already ends with one.
                plaintext = reduceLength(plaintext);
                plaintext = plaintext.endsWith(".") ? plaintext : plaintext + '.';
                plaintext = plaintext.replace(";","");
                plaintext = plaintext.replace("()","");
            } else if (Val.equals("title")) {
                title = xmlpullparser.getText();
            }
            break;

        case XmlPullParser.END_TAG:
            //End of the tag
            if (xmlpullparser.getName().equals("pages") && !plaintext.equals("") && !plaintext.endsWith("also refer to:")) {

        // Text beginning "This is a list of" is not copied to listData, but isDatafetched is still
        // set, so parsing stops without a result.
        if(!plaintext.startsWith("This is a list of"))
        {
            WikiData data = new WikiData();

                data.title = title;
                data.description = plaintext;
                listData.textFull = plaintext;
                listData.textSummary = plaintext;
            listData.question=question;
        }


            isDatafetched = true;

            }
            break;
    default:

    }
        Log.d(TAG, "parseTag: Val"+Val);
    return Val;
    }

/**
 * Finds the first <img .../> tag, takes its alt="..." attribute (the regex needs a space after the
 * closing quote), strips markup characters and returns the result. No tag, no alt, or any
 * exception gives "". For example, <img src="a" alt="Sun 20&deg;C" /> yields "Sun 20°C " with a
 * trailing space.
 */
public String getSpeechText(String plaintext) {
        try {
        Pattern p = Pattern.compile("<img.*?/>");
        Matcher m = p.matcher(plaintext);
        if (m.find()) {
        String imgTag = m.group();
        if (imgTag.matches(".* " + "alt=" + ".*")) {
        m = Pattern.compile("alt=\".*?\" ").matcher(imgTag);
        if (m.find()) {
        plaintext = m.group();
        plaintext = plaintext.replaceAll("alt=","");
        // Replaces the two-character sequence backslash-n, not a real newline, with a spoken
        // pause.
        plaintext = plaintext.replace("\\n", " . ");
        // Must run before the '&' removal below, or "&deg;" would be left as "deg;".
        plaintext = plaintext.replace("&deg;","\u00b0");
        plaintext=plaintext.replace("&","");
        plaintext=plaintext.replace("\\","");
        plaintext=plaintext.replace("\"w","\" w");
        plaintext=plaintext.replace("|",",");
        plaintext=plaintext.replace("\"","");
        return plaintext;
        }
        }
        }
        } catch (Exception e) {
        }
        return "";
        }

        }
