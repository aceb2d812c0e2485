// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility.collection;

import android.os.Looper;

/** The same handler as WeakHandler under the name some callers use. */
public class MessageHandler extends WeakHandler {
    public interface Callback extends IHandler {
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
