package com.bytedance.common.utility.b;

import com.bytedance.common.utility.concurrent.TaskExecutor;

/**
 * Stand-in for the maker's utility library, obfuscated name of {@link TaskExecutor}.
 */
public class e {

    /** Runs the task on the background pool. */
    public static void a(Runnable task) {
        TaskExecutor.submit(task);
    }
}
