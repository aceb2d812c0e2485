package com.bytedance.read.reader.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The voices a chapter can be listened with. Serializable because Catalog keeps it.
 */
public class TtsInfo implements Serializable {
    @SerializedName("speaker_list")
    public ArrayList<Speaker> speakerList;

    public static class Speaker implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
    }
}
