/*
 * A Handler that holds its MessageListener only through a weak reference and passes each message
 * to it. A message is dropped when it is null or when the listener has been garbage collected.
 */
package com.ss.android.videoweb.sdk.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener == null || msg == null) {
            return;
        }

        listener.onMessage(msg);
    }


    public interface MessageListener {
        void onMessage(Message msg);
    }
}
