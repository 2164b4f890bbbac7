/*
 * Sorts a query into a kind of handling by looking its words up in keyword tables from a
 * StringList, and pulls out the text that handling needs. Most lookups try the whole lowercased
 * query first and then each whitespace token, stopping at the first hit. Results are left in
 * public fields such as hardcodedString, googlePlaceString, actionString and translationLanguage,
 * and in actionType, so they are read right after the matching status call. getActionsStatus also
 * stops a running MusicPlayer service before a music action, and treats a query ending in "into
 * <language>" as a translation when no action keyword is found.
 */
package com.proxy.businessobject;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.proxy.actions.ActionProviderFactory;
import com.proxy.actions.MusicPlayer;
import com.proxy.utils.StringList;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class CheckQuery {

    /**
     * Action code parsed from the ActionsList value of the matched keyword, or set to the
     * translator code by the fallback in getActionsStatus.
     */
    int actionType;
    /**
     * Source of every keyword table; each lookup asks it for its table again rather than keeping
     * one.
     */
    StringList sl = new StringList();
    public String hardcodedString;
    public String googlePlaceString;
    /**
     * Not cleared when getActionsStatus starts, so a branch that sets nothing leaves the text from
     * an earlier call.
     */
    public String actionString = "";
    /**
     * Language code chosen by getActionsStatus for a translation, or empty when no target was
     * found.
     */
    public String translationLanguage = "";
    private static final String TAG = "CheckQuery";
    /**
     * Replaced with a fresh table on every getHardcodedDataStatus call.
     */
    public Map<String, String> hardCodeddata;
    public boolean musicStopFlag = false;
    /**
     * Set from the argument of each getActionsStatus call.
     */
    Context mContext;

    /**
     * Looks the query up exactly as given, with no lowercasing or trimming, and on a hit stores
     * the mapped answer in hardcodedString; on a miss that field stays empty.
     */
    public boolean getHardcodedDataStatus(String question) {
        hardcodedString = "";
        hardCodeddata = sl.hardcodedValues();
        boolean result = hardCodeddata.containsKey(question);

        if (result) {
            hardcodedString = hardCodeddata.get(question);
        }
        return result;
    }

    /**
     * True when the lowercased, trimmed query is a chatbot key, or else when any single token is
     * one: for "Hello there", "hello there" is tried first, then "hello" and "there" in turn.
     */
    public boolean getChatBotStatus(String question) {
        Map<String, String> chatbotData = sl.ChatBotList();
        boolean result = chatbotData.containsKey(question.toLowerCase().trim());

        if (!result) {
            StringTokenizer query = new StringTokenizer(question.toLowerCase().trim());
            while (query.hasMoreTokens()) {
                String val = query.nextToken().toLowerCase().trim();
                result = chatbotData.containsKey(val);
                if (result == true) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the subject of a wiki-style question: the query with the first matching context
     * phrase removed and a leading "a" or "the" dropped. If the list held "who is", "who is the
     * president" would give "president". When no phrase matches, when the removal leaves nothing,
     * or when the query has "my" between other words, the padded query itself comes back, trailing
     * space included.
     */
    public String getWikiStatus(String question) {
        String wikiData = "";
        // The trailing space lets a context phrase at the very end still match the
        // phrase-plus-space pattern.
        question = question + " ";
        ArrayList<String> wikiContextData = sl.wikiContextList();
        for (int i = 0; i < wikiContextData.size(); i++) {
            // Table entries are spliced into regular expressions, so their special characters act
            // as regex syntax; the first entry that matches wins.
            if (question.matches(".*" + wikiContextData.get(i) + " .*")) {
                // Every occurrence of the phrase followed by a space is removed, not only the
                // first.
                wikiData = question.replaceAll(sl.wikiContextList().get(i) + " ", "").trim();
                if (wikiData.matches("a .+")) {
                    wikiData = wikiData.substring(2, wikiData.length());
                } else if (wikiData.matches("the .+")) {
                    wikiData = wikiData.substring(4, wikiData.length());
                }
                // A query with "my" between other words gets no extracted subject and falls
                // through to the whole query below.
                if (question.matches(".+ my .+")) {
                    wikiData = "";
                    break;
                }
                break;
            }
        }
        if (wikiData.equals("")) {
            wikiData = question;
        }
        return wikiData;
    }

    /**
     * Uses the same two-step test as getChatBotStatus against the Yelp table, whole lowercased
     * query first and then each token, and sets no field.
     */
    public boolean getYelpStatus(String question) {
        Map<String, String> yelpData = sl.YelpList();
        boolean result = yelpData.containsKey(question.toLowerCase().trim());
        if (result) {
            return result;
        }

        StringTokenizer query = new StringTokenizer(question.toLowerCase().trim());
        while (query.hasMoreTokens()) {
            String val = query.nextToken().toLowerCase().trim();
            result = yelpData.containsKey(val);
            if (result == true) {
                break;
            }
        }

        return result;
    }

    /**
     * The first test uses the query as given, while the token pass lowercases it. A match is
     * recorded in googlePlaceString: the whole query on a full hit, otherwise the first matching
     * lowercased token.
     */
    public boolean getGooglePlaceStatus(String question) {
        googlePlaceString = "";
        Map<String, String> placesData = sl.GooglePlaceList();
        boolean result = placesData.containsKey(question);

        if (result) {
            googlePlaceString = question;
            return result;
        }

        StringTokenizer query = new StringTokenizer(question.toLowerCase().trim());
        while (query.hasMoreTokens()) {
            String val = query.nextToken();
            result = placesData.containsKey(val.toLowerCase().trim());
            if (result == true) {
                googlePlaceString = val;
                break;
            }
        }
        return result;
    }

    /**
     * Finds the first token that is an action keyword, takes its action code into actionType and
     * fills actionString with the argument text that action needs, using rules specific to each
     * action. It returns false when a music query has no music context phrase or a YouTube query
     * yields no text after its phrase. With no keyword at all, it falls back to a query ending in
     * "into <language>".
     */
    public boolean getActionsStatus(String question, Context context) {

        mContext = context;
        // The query is matched in lower case, as its tokens are.
        question = question.toLowerCase();
        Map<String, String> actionsData = sl.ActionsList();
        StringTokenizer query = new StringTokenizer(question.toLowerCase().trim());
        String val = "";
        boolean result = false;

        while (query.hasMoreTokens()) {
            val = query.nextToken();
            result = actionsData.containsKey(val.toLowerCase().trim());
            if (result == true) {
                // Any exception in the branches below, including an action code that is not a
                // number, is logged, and the loop then ends with result still true.
                try {
                    actionType = Integer.parseInt(actionsData.get(val.toLowerCase().trim()));

                    if (actionType == ActionProviderFactory.music) {

                        // A playing MusicPlayer is stopped first, even when the query then has no
                        // music context and false is returned.
                        if (isMyServiceRunning(context)) {
                            context.stopService(new Intent(context, MusicPlayer.class));
                        }


                        ArrayList<String> musicContextData = sl.musicContextList();
                        // Padding with spaces lets the pattern require a whole-word context phrase
                        // even at the start or end of the query.
                        question = " "+question+" ";
                        boolean flag=false;

                        for(int i=0;i<musicContextData.size();i++)
                        {
                            if (question.matches(".* "+sl.musicContextList().get(i)+" .*")) {

                                question.trim();
                                // Splits on every occurrence of the phrase and keeps the part
                                // after the first, untrimmed: if the list held "play", " play
                                // hello song " gives " hello song ".
                                String[] musicData = question.split(sl.musicContextList().get(i));

                                if (musicData.length > 1) {
                                    actionString = musicData[1];
                                } else {
                                    actionString = "";

                                }
                                flag=true;
                                break;
                            }
                        }

                        if (!flag) {

                            return false;

                        }
                        // This break, like those in the other branches, leaves the token loop, so
                        // only the first keyword is acted on.
                        break;
                    }

                    else if (actionType == ActionProviderFactory.translator) {

                        // Strips the command words and a closing period so only text and target
                        // language remain; this also cuts "translate" out of longer words.
                        question = question.replaceAll("translator|translate", "").replaceAll("\\.$", "");
                        Map<String, String> translatorData = sl.translatorList();
                        // Tokens are tried in order. A token not in the language table resets
                        // actionString to the whole stripped query and clears the language, so
                        // with no language word the full text is kept with no target.
                        StringTokenizer queryTranslator = new StringTokenizer(question.toLowerCase().trim());
                        while (queryTranslator.hasMoreTokens()) {
                            String word = queryTranslator.nextToken();
                            if (translatorData.containsKey(word)) {
                                translationLanguage = translatorData.get(word);

                                // "chinese" followed by "simplified" or "traditional" chooses
                                // zh-CN or zh-TW; any other following word still gives zh-CN.
                                if (word.equals("chinese")) {

                                    // The word after "chinese", if any, is consumed.
                                    String chinLang = queryTranslator.hasMoreTokens() ? queryTranslator.nextToken() : "";
                                    if (chinLang.equals("simplified")) {

                                        // The qualifier is joined to word so the removal below
                                        // also strips it from the text.
                                        word = word.trim() + " " + chinLang.trim();
                                        translationLanguage = "zh-CN";

                                    } else if (chinLang.equals("traditional")) {

                                        word = word.trim() + " " + chinLang.trim();
                                        translationLanguage = "zh-TW";
                                    } else {
                                        translationLanguage = "zh-CN";
                                    }
                                }

                                // The language word is removed together with a preceding "into" or
                                // "to" when present: if the table held "french", " hello into
                                // french" leaves "hello" once spaces are collapsed.
                                if (question.matches(".* into " + word + ".*")) {
                                    actionString = question.replaceAll("into " + word, "");
                                } else if (question.matches(".* to " + word + ".*")) {
                                    actionString = question.replaceAll("to " + word, "");
                                } else {
                                    actionString = question.replaceAll(word, "");
                                }
                                actionString = actionString.replaceAll("\n", " ");
                                actionString = actionString.replaceAll("[ ]+", " ").trim();
                                break;
                            } else {
                                actionString = question.trim();
                                translationLanguage = "";
                                if (question.trim().equals(""))
                                    break;

                            }
                        }
                        break;
                    }


                    else if (actionType == ActionProviderFactory.facebook) {
                        // The first Facebook context phrase found anywhere in the query, with no
                        // word boundaries, marks where the argument starts; the text after its
                        // first occurrence becomes actionString.
                        ArrayList<String> facebookContextData = sl.facebookContextList();
                        for(int i=0;i<facebookContextData.size();i++)
                        {
                            if (question.matches(".*" + sl.facebookContextList().get(i) + ".*")) {
                                String[] facebookData = question.split(sl.facebookContextList().get(i));

                                if (facebookData.length > 1) {
                                    actionString = facebookData[1];
                                } else {
                                    actionString = "";

                                }
                                break;
                            }
                        }

                        if (actionString == null) {
                            return false;
                        }
                        break;
                    }


                    else if (actionType == ActionProviderFactory.reminder) {
                        // A reminder needs no argument text.
                        actionString = "";
                        break;
                    } else if (actionType == ActionProviderFactory.youtube) {

                        // Same extraction as the Facebook branch using the YouTube phrases, except
                        // that false is returned when actionString ends up empty.
                        ArrayList<String> youtubeContextData = sl.youtubeContextList();
                        for(int i=0;i<youtubeContextData.size();i++)
                        {
                            if (question.matches(".*" + sl.youtubeContextList().get(i) + ".*")) {
                                String[] youtubeData = question.split(sl.youtubeContextList().get(i));

                                if (youtubeData.length > 1) {
                                    actionString = youtubeData[1];
                                } else {
                                    actionString = "";

                                }
                                break;
                            }
                        }

                        if (actionString == null || actionString.equals("")) {
                            return false;
                        }
                        break;
                    }


                    else {
                        // Text after "<keyword> to" is preferred, then text after "<keyword> ".
                        // A text with nothing after gets a single space so the value stays
                        // non-empty.
                        String valToSearch = val + " to";
                        // For a keyword "call", "call to mom" gives " mom" and "call mom" gives
                        // "mom". The query is not trimmed, so "send sms " splits into one part and
                        // an sms action gets " ".
                        if (question.matches(".*" + valToSearch + ".*")) {
                            String[] Data = question.split(valToSearch);
                            if (Data.length > 1) {
                                actionString = Data[1];
                            } else {
                                actionString = "";

                            }
                            break;
                        } else if (question.matches(".*" + val + " .*")) {
                            String[] Data = question.split(val + " ");
                            if (Data.length > 1) {
                                actionString = Data[1];
                            } else if (actionType == ActionProviderFactory.sms) {
                                actionString = " ";
                            } else {
                                actionString = "";
                            }
                            break;
                        }

                        else {

                            // A keyword with no space after it, as at the end of a query, gets no
                            // argument text.
                            actionString="";
                            break;

                        }

                    }
                } catch (Exception e) {
                    Log.e("Exception", "Exception in CheckQuery page" + e);
                }
                break;
            }
        }
        // No action keyword found: a query ending in "into <language>" is still a translation
        if (!result) {
            actionsData = sl.translatorList();
            // val is the last token here; a trailing period is removed from it and from the query,
            // so "french." becomes "french".
            val =val.replace(".","").trim();
            question = question.replaceAll("\\.$", "");
            // The query must end in " into " plus that language word; any other use of the word
            // clears translationLanguage and returns false. "hello into french." gives
            // actionString "hello" if "french" is in the table.
            result = actionsData.containsKey(val.trim());
            if (result == true) {
                if (question.matches(".* into " + val)) {
                    translationLanguage = actionsData.get(val);
                    question = question.replaceAll("into " + val, "");
                    question = question.replaceAll("\n", " ");
                    question = question.replaceAll("[ ]+", " ").trim();
                    actionString = question;
                    actionType = ActionProviderFactory.translator;
                    result = true;
                } else {
                    translationLanguage = "";
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Scans the services that ActivityManager reports as running and returns true at the first
     * whose class name is the full MusicPlayer name; each service seen is logged.
     */
    public boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            Log.d(TAG, "isMyServiceRunning: " + service.getClass() + "checking" + service.service.getClassName());
            if ("com.proxy.actions.MusicPlayer".equals(service.service.getClassName())) {
                Log.d(TAG, "stop service:" + true);
                return true;
            }
        }
        return false;
    }

}
