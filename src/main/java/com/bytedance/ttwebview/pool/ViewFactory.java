package com.bytedance.ttwebview.pool;

import android.content.Context;

/**
 * Builds the views a pool hands out. May return null when a view can't be built.
 */
public interface ViewFactory<T> {
    T create(Context context);
}
