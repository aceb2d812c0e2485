/*
 * Callbacks an IndicatorSeekBar forwards: each progress change, and each drag's start and stop.
 */
package com.bytedance.read.widget.seekbar;

/**
 * Listener of an {@link IndicatorSeekBar}.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
