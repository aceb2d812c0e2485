package com.bytedance.read.http;

/**
 * The state of one repeated request: in flight, done, and how often it failed.
 */
public class RequestState {
    public boolean loading;
    public boolean loaded;
    public int failedCount;
}
