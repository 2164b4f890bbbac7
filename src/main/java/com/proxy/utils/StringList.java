package com.proxy.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The keyword tables that queries are matched against. Queries are lowercased before lookup, so
 * every key is lowercase. Context phrases are tried in list order, so longer phrases come first.
 */
public class StringList {

    /** Whole queries with a fixed answer; "voice answer" is shown as the assistant's name. */
    public Map<String, String> hardcodedValues() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("what is your name", "My name is voice answer.");
        list.put("who are you", "I am voice answer, your personal assistant.");
        list.put("how old are you", "I was made not long ago, and I learn something new every day.");
        list.put("who made you", "I was made by a small team that loves talking machines.");
        list.put("where do you live", "I live in your phone.");
        list.put("what can you do", "I can answer questions, call, text and mail your contacts, play music, translate, set reminders and alarms, search the web and post for you.");
        return list;
    }

    /** Chatbot replies, for a whole query or for one of its words. */
    public Map<String, String> ChatBotList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("hello", "Hello! How can I help you?");
        list.put("hi", "Hi there! What would you like to know?");
        list.put("hey", "Hey! What can I do for you?");
        list.put("good morning", "Good morning! How can I help you today?");
        list.put("good night", "Good night! Sleep well.");
        list.put("how are you", "I am fine, thank you. How are you?");
        list.put("thanks", "You are welcome.");
        list.put("thank you", "You are welcome.");
        list.put("bye", "Goodbye! Talk to you soon.");
        list.put("goodbye", "Goodbye! Talk to you soon.");
        return list;
    }

    /** Replies for a question that nothing can answer; one is chosen at random. */
    public Map<String, String> ChatBotFailureList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("1", "I am not sure I understand. Could you ask me in another way?");
        list.put("2", "Sorry, I don't know the answer to that yet.");
        list.put("3", "I could not find an answer to that.");
        list.put("4", "Hmm, that one is beyond me. Try asking something else.");
        return list;
    }

    /** Phrases that introduce a subject to look up in the wiki. */
    public ArrayList<String> wikiContextList() {
        return new ArrayList<String>(Arrays.asList("tell me something about", "tell me about", "who is", "who was",
                "who are", "what is", "what are", "what was", "define"));
    }

    /** Place keywords searched on Yelp. */
    public Map<String, String> YelpList() {
        Map<String, String> list = new HashMap<String, String>();
        for (String place : new String[]{"restaurant", "restaurants", "food", "pizza", "coffee", "cafe", "bar",
                "bars", "hotel", "hotels", "bakery"}) {
            list.put(place, place);
        }
        return list;
    }

    /** Place keywords searched on Google places, with the place type they name. */
    public Map<String, String> GooglePlaceList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("atm", "atm");
        list.put("bank", "bank");
        list.put("hospital", "hospital");
        list.put("pharmacy", "pharmacy");
        list.put("gas", "gas_station");
        list.put("petrol", "gas_station");
        list.put("parking", "parking");
        list.put("airport", "airport");
        list.put("police", "police");
        list.put("library", "library");
        return list;
    }

    /** Action keywords with their action type, as ActionProviderFactory numbers them. */
    public Map<String, String> ActionsList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("call", "1");
        list.put("dial", "1");
        list.put("text", "2");
        list.put("sms", "2");
        list.put("mail", "3");
        list.put("email", "3");
        list.put("play", "4");
        list.put("tweet", "5");
        list.put("twitter", "5");
        list.put("facebook", "6");
        list.put("wikipedia", "7");
        list.put("google", "8");
        list.put("remind", "9");
        list.put("translate", "10");
        list.put("translator", "10");
        list.put("alarm", "11");
        list.put("youtube", "12");
        return list;
    }

    /** Phrases after which a music query names the song, artist or album. */
    public ArrayList<String> musicContextList() {
        return new ArrayList<String>(Arrays.asList("play music by", "play songs by", "play song by", "play song",
                "play music", "play album", "play"));
    }

    /** Phrases after which a Facebook query holds the post. */
    public ArrayList<String> facebookContextList() {
        return new ArrayList<String>(Arrays.asList("post on facebook", "on facebook", "facebook"));
    }

    /** Phrases after which a YouTube query holds the search. */
    public ArrayList<String> youtubeContextList() {
        return new ArrayList<String>(Arrays.asList("search youtube for", "youtube for", "on youtube", "youtube"));
    }

    /** Language names with their language codes. */
    public Map<String, String> translatorList() {
        Map<String, String> list = new HashMap<String, String>();
        list.put("english", "en");
        list.put("spanish", "es");
        list.put("french", "fr");
        list.put("german", "de");
        list.put("italian", "it");
        list.put("portuguese", "pt");
        list.put("dutch", "nl");
        list.put("russian", "ru");
        list.put("arabic", "ar");
        list.put("hindi", "hi");
        list.put("japanese", "ja");
        list.put("korean", "ko");
        list.put("chinese", "zh-CN");
        return list;
    }

    /** Spoken numbers with their digits, for choosing from a numbered list. */
    public Map<String, String> numericStringList() {
        Map<String, String> list = new HashMap<String, String>();
        String[] numbers = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};
        String[] places = {"first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth"};
        for (int i = 0; i < numbers.length; i++) {
            list.put(numbers[i], String.valueOf(i + 1));
            list.put(places[i], String.valueOf(i + 1));
        }
        return list;
    }
}
