/*
 * Holds one value whose get and set share the instance lock, so a reader sees the latest completed
 * set.
 */
package com.bytedance.read.base;

/**
 * 同步读取的ValueHolder
 */
public class SyncValueHolder<T> {

    private T value;

    public synchronized T get() {
        return value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }
}
