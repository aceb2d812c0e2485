package com.bytedance.read.widget.dialog.options;

/**
 * Told which option of an option dialog was chosen: its category, its index and its value.
 */
public interface OptionListener<T> {
    void onSelected(String category, int index, T value);
}
