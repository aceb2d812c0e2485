package com.bytedance.common.utility.concurrent;

/**
 * Stand-in for the maker's utility library BackgroundTask: runs a Runnable on a named thread.
 */
public class BackgroundTask {

    private final Runnable task;
    private final String name;
    private final boolean daemon;

    public BackgroundTask(Runnable task, String name, boolean daemon) {
        this.task = task;
        this.name = name;
        this.daemon = daemon;
    }

    public void execute() {
        Thread thread = new Thread(task, name);
        thread.setDaemon(daemon);
        thread.start();
    }
}
