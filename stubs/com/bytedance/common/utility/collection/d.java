package com.bytedance.common.utility.collection;

import android.os.Looper;

/**
 * Stand-in for the maker's utility library, obfuscated name of {@link WeakHandler} on the main
 * looper.
 */
public class d extends WeakHandler {

    public d(IHandler owner) {
        super(Looper.getMainLooper(), owner);
    }
}
