/*
 * Holds the rewards announcement, which parseJson fills in place.
 */
package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * The rewards announcement ({"title", "content", "url"}).
 */
public class Announcement {
    public String title;
    public String content;
    public String url;

    /**
     * json must not be null. A missing key becomes an empty string, not null.
     */
    public void parseJson(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
    }
}
