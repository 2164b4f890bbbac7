package com.proxy.utils;

import android.location.Location;

/**
 * Gets a location fix for the places queries.
 */
public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
