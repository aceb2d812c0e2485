/*
 * Holds one pending dialog's payload, its dialog type (the queue key) and a flag that marks
 * whether it is on screen.
 */
package com.bytedance.polaris.dialog;

public class DialogEntry<T> {
    T value;

    private PolarisDialogType type;

    private boolean shown;

    public DialogEntry(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public PolarisDialogType getType() {
        return type;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setType(PolarisDialogType type) {
        this.type = type;
    }
}
