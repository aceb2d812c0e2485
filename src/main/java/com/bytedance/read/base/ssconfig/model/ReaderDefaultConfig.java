/*
 * Gson model with two int reader defaults read from bg and turn_mode; both stay 0 when the JSON
 * lacks them.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class ReaderDefaultConfig {
    @SerializedName("bg")
    private int background;
    @SerializedName("turn_mode")
    private int turnMode;

    public int getBackground() {
        return background;
    }

    public int getTurnMode() {
        return turnMode;
    }

}
