package com.bytedance.common.utility.collection;

import android.os.Looper;

/**
 * Stand-in for the maker's utility library MessageHandler: a {@link WeakHandler} under the name callers use.
 */
public class MessageHandler extends WeakHandler {

    /** Receives the messages of a MessageHandler. */
    public interface Callback extends IHandler {
    }

    public MessageHandler(Looper looper, Callback owner) {
        super(looper, owner);
    }
}
