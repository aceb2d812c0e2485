/*
 * Broadcast receiver base that records whether it was registered locally through
 * LocalBroadcastManager or globally on a context, so unregister undoes exactly the registrations
 * made. Actions passed to the constructor are registered locally. onReceive drops a null context,
 * a null intent or an empty action before delegating to onAction.
 */
package com.bytedance.read.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bytedance.read.app.AppUtils;

public abstract class AutoUnregisterReceiver extends BroadcastReceiver {

    /**
     * getContext uses this when set and otherwise falls back to the application context.
     */
    private Context context;
    private boolean registeredLocal = false;
    private boolean registeredGlobal = false;

    protected AutoUnregisterReceiver() {
    }

    protected AutoUnregisterReceiver(String... actions) {
        registerActions(actions);
    }

    public void registerActions(String... actions) {
        // A null or empty array registers nothing; blank entries are skipped. If every entry is
        // blank, the receiver is still registered with a filter that has no actions.
        if (null == actions || actions.length == 0) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            if (!TextUtils.isEmpty(action)) {
                intentFilter.addAction(action);
            }
        }
        register(false, intentFilter);
    }

    /**
     * @param global true registers with the context, false with LocalBroadcastManager
     */
    public void register(boolean global, IntentFilter intentFilter) {
        if (null == intentFilter) {
            return;
        }
        // The flag is set before registering, so unregister later targets the same manager that
        // was used here.
        if (global) {
            registeredGlobal = true;
            getContext().registerReceiver(this, intentFilter);
        } else {
            registeredLocal = true;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, intentFilter);
        }
    }

    public void unregister() {
        //try unregister
        if (registeredLocal) {
            // Each flag is cleared before its unregister call, so a second unregister does nothing
            // instead of throwing for a receiver that is no longer registered.
            registeredLocal = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
        }
        if (registeredGlobal) {
            registeredGlobal = false;
            getContext().unregisterReceiver(this);
        }
    }

    @NonNull
    private Context getContext() {
        return null == context ? AppUtils.getApplication() : context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            onAction(context, intent, action);
        }
    }

    public abstract void onAction(@NonNull Context context, @NonNull Intent intent, @NonNull String action);
}
