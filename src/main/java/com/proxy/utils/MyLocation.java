package com.proxy.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Gets a location fix for the places queries.
 */
public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Takes the last known fix of an enabled provider, else asks the first enabled one for a
     * single update; stores the fix as strings in the "coordinates" preferences that CheckData
     * reads and tells result. False when no provider is enabled.
     */
    public boolean getLocation(final Context context, final LocationResult result) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            return false;
        }
        for (String provider : providers) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                store(context, last, result);
                return true;
            }
        }
        lm.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                store(context, location, result);
            }

            // Abstract before API 29/30, and the app runs from API 21.
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
        return true;
    }

    void store(Context context, Location location, LocationResult result) {
        context.getSharedPreferences("coordinates", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude())).commit();
        result.gotLocation(location);
    }
}
