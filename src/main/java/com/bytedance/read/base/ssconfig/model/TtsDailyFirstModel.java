/*
 * Gson model holding reading_tts_everyday_first_time as a public string that is null when absent,
 * with a toString for logging.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class TtsDailyFirstModel {

    @SerializedName("reading_tts_everyday_first_time")
    public String firstTimeTts;

    @Override
    public String toString() {
        return "TtsDailyFirstModel{" +
                "firstTimeTTS='" + firstTimeTts + '\'' +
                '}';
    }
}
