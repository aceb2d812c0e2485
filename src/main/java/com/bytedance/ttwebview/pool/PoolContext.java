package com.bytedance.ttwebview.pool;

import android.content.Context;
import android.content.MutableContextWrapper;

/**
 * The context a pooled view is built with; the pool points it at the screen that uses the view
 * and back at the application context while the view waits in the pool.
 */
class PoolContext extends MutableContextWrapper {

    PoolContext(Context base) {
        super(base);
    }
}
