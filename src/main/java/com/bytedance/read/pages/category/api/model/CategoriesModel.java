package com.bytedance.read.pages.category.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One category of a channel. Serializable: it is cached per channel and handed to the detail
 * screen as the intent extra "category".
 */
public class CategoriesModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
