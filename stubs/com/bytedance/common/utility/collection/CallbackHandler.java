package com.bytedance.common.utility.collection;

import android.os.Looper;

/**
 * Stand-in for the maker's utility library CallbackHandler: a {@link WeakHandler} under the name callers use.
 */
public class CallbackHandler extends WeakHandler {

    /** Receives the messages of a CallbackHandler. */
    public interface Callback extends IHandler {
    }

    public CallbackHandler(Looper looper, Callback owner) {
        super(looper, owner);
    }
}
