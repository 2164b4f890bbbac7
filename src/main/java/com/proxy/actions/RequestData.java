package com.proxy.actions;

import com.proxy.utils.AlphaList;

import java.util.ArrayList;

/**
 * What an action is performed with: the chosen contact's numbers or addresses, the message, its
 * subject, or the track to play.
 */
public class RequestData {
    public ArrayList<String> contact = new ArrayList<String>();
    public String data;
    public String subject;
    public String audioUrl;
    public boolean directAccessFlag = false;
    public AlphaList alphaList;
}
