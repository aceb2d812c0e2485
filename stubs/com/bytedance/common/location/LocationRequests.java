package com.bytedance.common.location;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Stand-in for the maker's location helper: asks the platform LocationManager for updates.
 */
public class LocationRequests {

    /** Updates as often as the provider has them; the listener removes itself when done. */
    public static void requestUpdates(LocationManager manager, String provider, LocationListener listener,
                                      Looper looper) {
        manager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
    }
}
