package com.bytedance.read.ad.exciting.video.inspire;

import java.util.List;

/**
 * Settings value of key reading_jili_video_config: the reward video sources in the order they are
 * tried, how long a loaded ad stays valid (seconds), the openadsdk app id and a code id per entry.
 */
public class InspireConfigModel {
    public String androidBuadAppid;
    public long manisValidTime;
    public long darkValidTime;
    public List<String> AdOrder;
    public AdIdDict adIdDict;

    public static class AdIdDict {
        public String readerAd;
        public String tts;
        public String coin;
    }

    @Override
    public String toString() {
        return "InspireConfigModel{androidBuadAppid=" + androidBuadAppid + ", manisValidTime=" + manisValidTime
                + ", darkValidTime=" + darkValidTime + ", AdOrder=" + AdOrder + '}';
    }
}
