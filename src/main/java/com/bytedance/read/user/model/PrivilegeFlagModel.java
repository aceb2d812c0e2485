package com.bytedance.read.user.model;

/**
 * A privilege whose refresh came late, and for how long (ms), as it is reported.
 */
public class PrivilegeFlagModel {
    public final String id;
    public final String name;
    public final long time;

    public PrivilegeFlagModel(String id, String name, long time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }
}
