/*
 * Bus event sent after a permission task reward succeeds; subscribers check its type with
 * isPermission.
 */
package com.bytedance.read.polaris;

public class TaskEvent {
    public static final int TYPE_PERMISSION = 3;

    private int type;

    public TaskEvent(int type) {
        this.type = type;
    }

    public boolean isPermission() {
        return type == TYPE_PERMISSION;
    }
}
