/*
 * Builds a ShareInfo from one channel's JSON object.
 */
package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * What one share channel posts: title, text, link and picture.
 */
public class ShareInfo {
    public String title;
    public String text;
    public String url;
    public String imageUrl;

    /**
     * Maps "image_url" to imageUrl. Any missing key gives an empty string, and json must not be
     * null.
     */
    public static ShareInfo fromJson(JSONObject json) {
        ShareInfo info = new ShareInfo();
        info.title = json.optString("title");
        info.text = json.optString("text");
        info.url = json.optString("url");
        info.imageUrl = json.optString("image_url");
        return info;
    }
}
