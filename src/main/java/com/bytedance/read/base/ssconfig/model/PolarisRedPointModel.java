/*
 * Gson model holding the red_point_show flag, false when the JSON omits it;
 * ReadingSettings.isPolarisRedPointShow also returns false when the model itself is missing.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class PolarisRedPointModel {

    @SerializedName("red_point_show")
    private boolean redPointShow;

    public boolean isRedPointShow() {
        return redPointShow;
    }

    @Override
    public String toString() {
        return "PolarisRedPointModel{" +
                "redPointShow=" + redPointShow +
                '}';
    }
}
