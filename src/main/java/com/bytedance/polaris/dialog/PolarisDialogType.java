package com.bytedance.polaris.dialog;

/**
 * The pop-ups of the rewards core; the queue shows the lowest priority value first.
 */
public enum PolarisDialogType {
    RED_PACKET(1), INVITATION_CDOE(2), PROFIT_REMIND(3), POP_UP(4);

    public final int priority;

    PolarisDialogType(int priority) {
        this.priority = priority;
    }
}
