package com.facebook.android;

/**
 * The Facebook client and its async runner, shared by the app's Facebook classes.
 */
public class Utility {

    public static Facebook mFacebook;
    public static AsyncFacebookRunner mAsyncRunner;
}
