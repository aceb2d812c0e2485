package com.bytedance.read.pages.interest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A group of interest labels, each marked when the user has chosen it. */
public class PreferenceModel {
    @SerializedName("name")
    public String name;
    @SerializedName("label_models")
    public List<LabelModel> labelModels;

    public static class LabelModel {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("is_set")
        public boolean isSet;
    }
}
