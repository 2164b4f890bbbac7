/*
 * Parses an XML answer document from a stream while the object is being constructed and fills an
 * AlphaList with the result. The constructor drives a pull parser to the end of the document,
 * passing each event to parseTag, which keeps the current element name in Val. Each pod element
 * opens a fresh image list, img start tags add to it, and markup text is turned into speakable
 * text by getSpeechText; a pod's end tag bundles these into an AlphaData entry. Spoken text
 * collects in full, which becomes textFull when queryresult closes and feeds textSummary at pod
 * closes.
 */
package com.proxy.businessobject;

import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParsing {
    public String Val, question;
    public String output;
    public ArrayList<String> imglinkArrayList;
    public String podTitles;
    public String plaintext;
    public String TAG = "XmlPullParsing";
    protected XmlPullParser xmlpullparser;
    /**
     * Every spoken markup block of the document, across all pods, each followed by ". ".
     */
    private String full = "";
    AlphaList listData = new AlphaList();
    /**
     * flag toggles between 1 and 2 on each markup text event; summarycount counts the blocks added
     * to full.
     */
    public int flag = 1, summarycount = 0;

    /**
     * Parsing finishes inside the constructor, so listData is filled by the time it returns.
     */
    public XmlPullParsing(InputStream inputStream, String question) {

        this.question = question;
        listData.question = question;

        XmlPullParserFactory parserFactory = null;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        parserFactory.setNamespaceAware(true);
        try {
            xmlpullparser = parserFactory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            xmlpullparser.setInput(inputStream, "UTF-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        int eventType = 0;
        try {
            eventType = xmlpullparser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            parseTag(eventType);
            try {
                eventType = xmlpullparser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A malformed document or a read error ends parsing early, and whatever listData
                // holds so far is kept.
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }
    /**
     * Handles one parser event and returns the name of the element most recently started.
     */
    String parseTag ( int eventType )
    {

        switch (eventType) {

            case XmlPullParser.START_TAG:

                if (xmlpullparser.getName().equals("img")) {
                    // Adds the img tag's first attribute, relying on an enclosing pod having
                    // created imglinkArrayList.
                    imglinkArrayList.add(xmlpullparser.getAttributeValue(0));
                }

                if (xmlpullparser.getName().equals("pod")) {
                    // Each pod starts with a new image list and no text, so values from the
                    // previous pod do not carry over.
                    imglinkArrayList = new ArrayList<String>();
                    plaintext = null;
                    podTitles = xmlpullparser.getAttributeValue(0);
                }

                if (xmlpullparser.getName().equals("queryresult")) {
                    listData.status = xmlpullparser.getAttributeValue(0).trim();
                }

                // Val is set after the checks and keeps the latest start tag's name, which the
                // TEXT case uses to recognise markup text.
                Val = xmlpullparser.getName();
                break;

            case XmlPullParser.TEXT:

                output = xmlpullparser.getText();
                if (Val.equals("markup")) {

                    if (xmlpullparser.getText().trim() != null) {

                        // Only alternate markup text events are spoken, starting with the first:
                        // with three, the first and third are added to full and the second is
                        // skipped.
                        if (flag == 1) {
                            plaintext = getSpeechText(xmlpullparser.getText());
                            full = full + plaintext.trim() + ". ";
                            summarycount = summarycount + 1;
                            flag=2;
                        } else {
                            flag=1;
                        }
                    }
                }

                break;

            case XmlPullParser.END_TAG:

                // The question is copied back into listData at every end tag.
                listData.question = question;

                if (xmlpullparser.getName().equals("queryresult")) {
                    listData.textFull = full.trim();
                }

                // Closing a pod records its title, images and its own spoken text, if any.
                if (xmlpullparser.getName().equals("pod")) {
                    AlphaData data = new AlphaData();
                    data.imgLinkArrayList = imglinkArrayList;
                    data.podTitle = podTitles;
                    data.plainText = plaintext;

                    if (podTitles.equals("Image")) {
                        ImageData imagedata = new ImageData();
                        imagedata.imglinkArrayList = imglinkArrayList;
                    }
                    // The summary is taken at each pod close while at most two blocks have been
                    // spoken, or while it is still empty: the first two, or all when fewer.
                    if (summarycount <= 2 || listData.textSummary.equals("")) {
                        listData.textSummary = full.trim();
                    }

                    // Every pod adds one entry in document order, even when it had no images or
                    // text.
                    listData.alphaDataList.add(data);
                }

                break;
        }
        return Val;
    }

    /**
     * Returns the alt text of the first img tag in the markup, made speakable. The result is an
     * empty string when there is no img tag, no alt attribute preceded by a space, or any
     * exception.
     */
    public String getSpeechText(String data) {
        String playTxt = "";
        try {
            String pattern = "<img.*?/>";
            Pattern r = Pattern.compile(pattern);
            Matcher matcher = r.matcher(data);
            if (matcher.find()) {
                String imgTag = matcher.group();
                if (imgTag.matches(".* " + "alt=" + ".*")) {
                    // The quoted value must be followed by a space, so an alt written directly
                    // before "/>" gives nothing.
                    pattern = "alt=\".*?\" ";
                    r = Pattern.compile(pattern);
                    matcher = r.matcher(imgTag);
                    if (matcher.find()) {
                        playTxt = matcher.group();
                        playTxt = playTxt.replaceAll("alt=", "");
                        // Literal backslash-n sequences become sentence breaks, "&deg;" a degree
                        // sign and "|" a comma. Quotes, backslashes and "&" are dropped: alt="22
                        // &deg;C" gives "22 °C ".
                        playTxt = playTxt.replace("\\n", " . ").replace("&deg;", "°").replace("&", "").replace("\\", "").replace("\"w", "\" w").replace("|", ",").replace("\"", "");
                    }
                }
            }
        } catch (Exception e) {
        }
        return playTxt;
    }
}
