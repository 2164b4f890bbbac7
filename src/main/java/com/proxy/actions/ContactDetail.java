package com.proxy.actions;

import java.util.ArrayList;

/**
 * A contact found for an action, or a track (id holds its file path), or a line of a reply.
 */
public class ContactDetail {
    public String id;
    public String name;
    public ArrayList<String> phoneNumbers = new ArrayList<String>();
    public ArrayList<String> emailList = new ArrayList<String>();
}
