/*
 * Gson model for five web page URLs: feedback, chapter end, help, agreement and privacy. Each is a
 * public string read from the short JSON key above it and is null when that key is absent, and
 * toString prints all five.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class WebUrlConfigModel {

    @SerializedName("feedback")
    public String feedbackUrl;

    @SerializedName("chapter_end")
    public String chapterEndUrl;

    @SerializedName("help")
    public String helpUrl;

    @SerializedName("agreement")
    public String agreementUrl;

    @SerializedName("privacy")
    public String privacyUrl;

    @Override
    public String toString() {
        return "WebUrlConfigModel{" +
                "feedBackUrl='" + feedbackUrl + '\'' +
                ", chapterEndUrl='" + chapterEndUrl + '\'' +
                ", helpUrl='" + helpUrl + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                '}';
    }
}
