package com.bytedance.read.widget.seekbar;

/**
 * State of an {@link IndicatorSeekBar} while it is moved.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
