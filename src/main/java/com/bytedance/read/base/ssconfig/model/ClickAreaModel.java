/*
 * Gson model with a single flag, is_click_area_amplified, which stays false when the JSON omits
 * it.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class ClickAreaModel {

    @SerializedName("is_click_area_amplified")
    private boolean clickAreaAmplified;

    public boolean getClickAreaAmplified() {
        return clickAreaAmplified;
    }
}
