/*
 * Plain holder of two public strings: an ad URL and an image URL.
 */
package com.proxy.businessobject;

public class AdvertiseData {
    public String adURL;
    public String imgURL;
}
