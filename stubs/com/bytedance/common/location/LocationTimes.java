package com.bytedance.common.location;

import android.location.Location;

/**
 * Stand-in for the maker's location helper: the wall-clock time (ms) of a fix.
 */
public class LocationTimes {

    public static long getTime(Location location) {
        return location.getTime();
    }
}
