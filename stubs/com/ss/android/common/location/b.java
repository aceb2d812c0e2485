// Stand-in for the maker's location SDK: the device's last known place, from the platform's
// location service and geocoder; null without a location permission or a fix.
package com.ss.android.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class b {
    private final Context context;

    private b(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** The address of the newest last-known fix of any provider, or null. */
    public Address a() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (SecurityException | java.io.IOException e) {
            return null;
        }
    }
}
