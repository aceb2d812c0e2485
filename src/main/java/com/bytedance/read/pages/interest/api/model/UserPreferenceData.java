package com.bytedance.read.pages.interest.api.model;

import com.google.gson.annotations.SerializedName;

/** Answer of the preference update: the user's gender as the server now has it. */
public class UserPreferenceData {
    @SerializedName("gender")
    public int gender;
}
