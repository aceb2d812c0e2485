package com.bytedance.read.pages.interest.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Body of the preference update: the chosen label ids. */
public class UserPreferenceRequest {
    @SerializedName("label_ids")
    public final List<Integer> labelIds;

    public UserPreferenceRequest(List<Integer> labelIds) {
        this.labelIds = labelIds;
    }
}
