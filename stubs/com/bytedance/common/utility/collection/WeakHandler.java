// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that hands its messages to a weakly held callback. */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> callback;

    public WeakHandler(IHandler callback) {
        this.callback = new WeakReference<>(callback);
    }

    public WeakHandler(Looper looper, IHandler callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = callback.get();
        if (handler != null) {
            handler.handleMsg(msg);
        }
    }
}
