/*
 * Associates objects with Views through a two-level map. An outer key, such as a class, selects an
 * inner map from view id (given by ViewTags) to the stored object. Entries are held strongly or
 * through a WeakReference, and resolve unwraps either form on lookup. Each register call adds a
 * detach listener that removes the entry and then removes itself, so an entry lasts only until the
 * view next detaches.
 */
package com.bytedance.hybrid.bridge;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DelegateRegistry {

    private static volatile DelegateRegistry instance;

    public static DelegateRegistry getInstance(){
        if (instance==null){
            synchronized (DelegateRegistry.class){
                if (instance==null){
                    instance = new DelegateRegistry();
                }
            }
        }
        return instance;
    }

    private Map<Object, Map<Integer, Object>> delegates = new ConcurrentHashMap<>();

    public void register(final View view, final Object key, final Object object, boolean weak){
        int id = ViewTags.getOrCreateId(view);
        Map<Integer, Object> delegateMap = delegates.get(key);
        if (delegateMap==null){
            // Double-checked creation under a lock, so two threads registering the first object
            // for a key end up sharing one inner map.
            synchronized (delegates){
                delegateMap = delegates.get(key);
                if (delegateMap==null){
                    delegateMap = new ConcurrentHashMap<>();
                    delegates.put(key,delegateMap);
                }
            }
        }
        // A null view gets id -1 here, and no detach listener is added for it.
        delegateMap.put(id,weak?new WeakReference<>(object):object);
        if (view!=null){
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    unregister(view,key);
                }
            });
        }
    }

    public void unregister(View view, Object key){
        int id = ViewTags.getOrCreateId(view);
        Map<Integer, Object> delegateMap = delegates.get(key);
        if (delegateMap!=null){
            delegateMap.remove(id);
        }
    }

    public <T> T find(View view, Object key, Class<T> clazz){
        if (delegates.containsKey(key)){
            Map<Integer, Object> delegateMap = delegates.get(key);
            // getId does not create a tag, so a view that was never registered yields -1 and the
            // lookup normally misses.
            int id = ViewTags.getId(view);
            if (delegateMap!=null&&delegateMap.containsKey(id)){
                return resolve(delegateMap.get(id), clazz);
            }
        }
        return null;
    }


    /**
     * Returns null when the weak reference has been cleared or when the object is not of the
     * requested type.
     */
    private <T> T resolve(Object object, Class<T> clazz){
        if (object!=null){
            if (object instanceof WeakReference){
                object = ((WeakReference)object).get();
            }
            if (clazz.isInstance(object)){
                return (T) object;
            }
        }
        return null;
    }

}
