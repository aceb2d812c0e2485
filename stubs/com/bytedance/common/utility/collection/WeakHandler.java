package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the maker's utility library WeakHandler: a Handler that hands messages to an owner
 * it holds weakly, so a pending message does not keep the owner alive.
 */
public class WeakHandler extends Handler {

    /** Receives the messages of a WeakHandler. */
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> owner;

    public WeakHandler(IHandler owner) {
        this(Looper.getMainLooper(), owner);
    }

    public WeakHandler(Looper looper, IHandler owner) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler target = owner.get();
        if (target != null && msg != null) {
            target.handleMsg(msg);
        }
    }
}
