package com.ss.android.adwebview.base.api;

import android.location.Address;

/**
 * Who is looking at the ad: device, user and place.
 */
public interface a {
    /** Device id. */
    String a();

    /** User id. */
    String b();

    Address c();
}
