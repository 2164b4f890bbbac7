/*
 * Holds every field as plain public state with non-null defaults, so a new answer starts with an
 * empty question, empty lists and texts, English, action type 0 and every flag off.
 */
package com.proxy.utils;

import com.proxy.actions.ContactDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * One whole answer: the question, its rows, the texts to speak and the state of a running action.
 */
public class AlphaList {
    public String question = "";
    public List<AlphaData> alphaDataList = new ArrayList<AlphaData>();
    public List<ContactDetail> contactdetlist = new ArrayList<ContactDetail>();
    public String textSummary = "";
    public String textFull = "";
    public String status = "false";
    public String language = "en";
    public int actionType = 0;
    public String actionData = "";
    public String actionSubject = "";
    public boolean voiceactionflag = false;
    public boolean contactFlag = false;
    public boolean yelpStatus = false;
    public boolean translateLanguageStatus = false;
    public boolean blockShowresult = false;
    /**
     * Starts at ContextTypeNone; ContextAnalyzer returns ContextTypeQuestion for a question word
     * first or a trailing "?".
     */
    public ContextAnalyzer.roboContext contextOfQuery = ContextAnalyzer.roboContext.ContextTypeNone;
}
