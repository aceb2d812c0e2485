// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility.collection;

import android.os.Looper;

/** The same handler as WeakHandler under the name some callers use. */
public class CallbackHandler extends WeakHandler {
    public interface Callback extends IHandler {
    }

    public CallbackHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
