package com.proxy.utils;

import java.util.ArrayList;

/**
 * One answer row: a pod of the question service, a place, or a line of an action's reply.
 */
public class AlphaData {
    public String podTitle;
    public String plainText;
    public ArrayList<String> imgLinkArrayList = new ArrayList<String>();
    public String distance;
    public String address;
    public String review_count;
    public String rating_img;
    public String googleplaceapistatus = "false";
}
