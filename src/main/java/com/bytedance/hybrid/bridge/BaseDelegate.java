/*
 * Ties a delegate to its host View so bridge code that holds only a View can reach it; the
 * delegate keeps weak references to its Activity and View. bind stores the delegate in
 * DelegateRegistry under the key Delegate.class with a strong reference, and the registry drops it
 * when the view detaches. All the static lookups go through findDelegate. When no delegate is
 * found, findDelegate reports it to the configured error listener and returns null, so
 * findActivity returns null and dispatchCall does nothing.
 */
package com.bytedance.hybrid.bridge;

import android.app.Activity;
import android.view.View;

import com.bytedance.hybrid.bridge.c.BridgeCallback;
import com.bytedance.hybrid.bridge.c.Delegate;
import com.google.gson.JsonElement;

import java.lang.ref.WeakReference;

public abstract class BaseDelegate implements Delegate {

    /**
     * Weak so that a delegate kept in the registry does not keep the Activity alive; getActivity
     * returns null once the Activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<View> viewRef;

    public BaseDelegate(Activity activity, View view){
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public View getView() {
        return viewRef.get();
    }

    public static void bind(Delegate delegate){
        if (delegate!=null){
            DelegateRegistry.getInstance().register(delegate.getView(), Delegate.class, delegate, false);
        }
    }

    public static Delegate findDelegate(View view){
        Delegate delegate = DelegateRegistry.getInstance().find(view, Delegate.class, Delegate.class);
        if (delegate==null){
            ErrorListener errorListener = BridgeConfig.getInstance().getErrorListener();
            if (errorListener!=null){
                errorListener.onError(new IllegalAccessException("host view has not been delegated"));
            }
        }
        return delegate;
    }

    public static Activity findActivity(View view){
        Delegate delegate = findDelegate(view);
        if (delegate!=null){
            return delegate.getActivity();
        }
        return null;
    }

    public static void dispatchCall(View view, String eventName, JsonElement args, BridgeCallback bridgeCallback){
        Delegate delegate = findDelegate(view);
        if (delegate!=null){
            delegate.call(eventName, args, bridgeCallback);
        }
    }

    public static void dispatchCall(View view, String eventName, final JsonElement args){
        dispatchCall(view, eventName, args, null);
    }
}
