package com.proxy.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The keyword tables that queries are matched against.
 */
public class StringList {

    public Map<String, String> hardcodedValues() {
        return new HashMap<String, String>();
    }

    public Map<String, String> ChatBotList() {
        return new HashMap<String, String>();
    }

    public Map<String, String> ChatBotFailureList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("1", "I am not sure I understand. Could you ask me in another way?");
        list.put("2", "Sorry, I don't know the answer to that yet.");
        list.put("3", "I could not find an answer to that.");
        return list;
    }

    public ArrayList<String> wikiContextList() {
        return new ArrayList<String>();
    }

    public Map<String, String> YelpList() {
        return new HashMap<String, String>();
    }

    public Map<String, String> GooglePlaceList() {
        return new HashMap<String, String>();
    }

    public Map<String, String> ActionsList() {
        return new HashMap<String, String>();
    }

    public ArrayList<String> musicContextList() {
        return new ArrayList<String>();
    }

    public ArrayList<String> facebookContextList() {
        return new ArrayList<String>();
    }

    public ArrayList<String> youtubeContextList() {
        return new ArrayList<String>();
    }

    public Map<String, String> translatorList() {
        return new HashMap<String, String>();
    }

    public Map<String, String> numericStringList() {
        return new HashMap<String, String>();
    }
}
