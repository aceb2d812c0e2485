package com.bytedance.read.pages.bookshelf.api.model.push;

import com.google.gson.annotations.SerializedName;

/**
 * An operations message shown above the shelf; a tap opens its url.
 */
public class PushInfo {
    @SerializedName("text")
    public String text;
    @SerializedName("url")
    public String url;
}
