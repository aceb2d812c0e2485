package com.bytedance.read.ad.dark.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.download.api.b.b;
import com.ss.android.downloadad.api.a.c;

import java.io.Serializable;
import java.util.List;

public final class AdModel implements Serializable {

    /**
     * The four TYPE_ strings are plain constants. Nothing in this class compares type against
     * them, so type keeps whatever string the server sent.
     */
    public static final String TYPE_APP = "app";

    public static final String TYPE_WEB = "web";

    public static final String TYPE_ACTION = "action";

    public static final String TYPE_FORM = "form";

    @SerializedName("id")
    private long id;

    /**
     * AdEventReporter echoes this back unchanged as log_extra. A null value is dropped there,
     * because JSONObject.putOpt skips null values.
     */
    @SerializedName("log_extra")
    private String logExtra;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("image_list")
    private List<ImageModel> imageList;

    //web类型属性

    @SerializedName("web_url")
    private String webUrl;

    @SerializedName("web_title")
    private String webTitle;

    //form类型属性
    @SerializedName("form_url")
    private String formUrl;

    @SerializedName("form_width")
    private int formWidth;

    @SerializedName("form_height")
    private int formHeight;

    //app类型属性

    @SerializedName("package")
    private String packageName;

    @SerializedName("download_url")
    private String downloadUrl;

    @SerializedName("intercept_flag")
    private int interceptFlag;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("source")
    private String source;

    @SerializedName("type")
    private String type;

    @SerializedName("open_url")
    private String openUrl;

    /**
     * Integer flags such as show_close, show_close_seconds and hide_if_exists are returned raw by
     * their getters, not as booleans, so callers decide what non-zero values mean. Absent keys
     * read as 0.
     */
    @SerializedName("show_close")
    private int showClose;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("show_close_seconds")
    private int showCloseSeconds;

    @SerializedName("hide_if_exists")
    private int hideIfExists;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("click_track_url_list")
    private List<String> clickTrackUrlList;

    @SerializedName("track_url_list")
    private List<String> trackUrlList;

    @SerializedName("video_info")
    private VideoInfoModel videoInfo;

    @SerializedName("sub_title")
    private String subTitle;

    @SerializedName("is_preview")
    private boolean isPreview;

    @SerializedName("share_info")
    private ShareInfoModel shareInfo;

    @SerializedName("label")
    private LabelModel label;

    /**
     * Read only through isVideoAutoPlay, which treats exactly 1 as true. The values 0 and 2, and a
     * missing key (which reads as 0), all give false.
     */
    @SerializedName("video_auto_play")
    private int videoAutoPlay;

    /**
     * Not filled from JSON, because Gson skips transient fields by default. Java serialization
     * drops it too, so callers must set it, and it comes back null after a round trip.
     * DeepLinkTracker sends it as the refer value of its reports.
     */
    public transient String refer;

    public String getFormUrl() {
        return formUrl;
    }

    /**
     * True only when video_info was present and its video_id is non-empty. An object with a width
     * and height but an empty id counts as no video. It reads the nested class's private field
     * directly, which Java allows inside the enclosing class.
     */
    public boolean hasVideo() {
        return videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId);
    }

    public VideoInfoModel getVideoInfo() {
        return videoInfo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Video details under video_info. Each of the three track URL lists is returned as parsed and
     * is null when its key is absent.
     */
    public static class VideoInfoModel implements Serializable {

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("video_id")
        private String videoId;

        @SerializedName("video_group_id")
        private long videoGroupId;

        @SerializedName("video_signature")
        private String videoSignature;

        @SerializedName("duration")
        private long duration;

        @SerializedName("effective_play_time")
        private long effectivePlayTime;

        @SerializedName("effective_inspire_time")
        private long effectiveInspireTime;

        //视频类型
        @SerializedName("type")
        private String typeX;

        @SerializedName("play_track_url_list")
        private List<String> playTrackUrlList;

        @SerializedName("effective_play_track_url_list")
        private List<String> effectivePlayTrackUrlList;

        @SerializedName("playover_track_url_list")
        private List<String> playoverTrackUrlList;

        public String getVideoId() {
            return videoId;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getVideoSignature() {
            return videoSignature;
        }

        public long getEffectiveInspireTime() {
            return effectiveInspireTime;
        }

        public long getDuration() {
            return duration;
        }

        public long getVideoGroupId() {
            return videoGroupId;
        }

        public long getEffectivePlayTime() {
            return effectivePlayTime;
        }

        public String getTypeX() {
            return typeX;
        }

        public List<String> getPlayTrackUrlList() {
            return playTrackUrlList;
        }

        public List<String> getEffectivePlayTrackUrlList() {
            return effectivePlayTrackUrlList;
        }

        public List<String> getPlayoverTrackUrlList() {
            return playoverTrackUrlList;
        }
    }

    public static class ShareInfoModel implements Serializable {
        @SerializedName("share_title")
        private String shareTitle;

        @SerializedName("share_desc")
        private String shareDesc;

        @SerializedName("share_url")
        private String shareUrl;

        @SerializedName("share_icon")
        private String shareIcon;
    }

    public static class LabelModel implements Serializable {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getHideIfExists() {
        return hideIfExists;
    }

    public long getId() {
        return id;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public LabelModel getLabel() {
        return label;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getShowClose() {
        return showClose;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Returns the parsed list itself rather than a copy, so a caller that changes it changes this
     * model.
     */
    public List<ImageModel> getImageList() {
        return imageList;
    }

    public List<String> getClickTrackUrlList() {
        return clickTrackUrlList;
    }

    public List<String> getTrackUrlList() {
        return trackUrlList;
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay == 1;
    }


    /**
     * One image entry. url holds a single address, while url_list holds UrlModel wrappers, each
     * with its own url. Both are kept as parsed, and this class chooses neither.
     */
    public static class ImageModel implements Serializable {

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("uri")
        private String uri;

        @SerializedName("url")
        private String url;

        @SerializedName("url_list")
        private List<UrlModel> urlList;

        @SerializedName("day_mode")
        private int dayMode;

        public int getDayMode() {
            return dayMode;
        }

        public int getHeight() {
            return height;
        }

        public String getUri() {
            return uri;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public List<UrlModel> getUrlList() {
            return urlList;
        }
    }

    public static class UrlModel implements Serializable {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Builds a fresh b from openUrl, webUrl and webTitle, in that constructor order, and gives it
     * id via a and logExtra via d. It then chains c's nested builder with id, logExtra,
     * downloadUrl, packageName, the b instance and clickTrackUrlList, and the final a() returns
     * the result. Each call makes new objects, and null fields go straight through to these calls.
     */
    public c toDownloadModel() {
        b model = new b(openUrl, webUrl, webTitle);
        model.a(id);
        model.d(logExtra);
        return new c.a()
                .a(id)
                .a(logExtra)
                .d(downloadUrl)
                .b(packageName)
                .a(model)
                .a(clickTrackUrlList)
                .a();
    }
}
