package com.bytedance.read.pages.interest.api.model;

import com.google.gson.annotations.SerializedName;

/** Body of the gender update: 0 female, 1 male, 2 unknown. */
public class GenderRequest {
    @SerializedName("gender")
    public final int gender;

    public GenderRequest(int gender) {
        this.gender = gender;
    }
}
