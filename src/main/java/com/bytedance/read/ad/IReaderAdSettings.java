/*
 * Declares the "reading_ad" app setting and the shape Gson maps it into. Each ReaderAdConfig field
 * is filled from the JSON key in its @SerializedName, so renaming a Java field is harmless, but
 * changing an annotation string breaks the mapping. The $$Impl class stores the text and parses it
 * into this type.
 */
package com.bytedance.read.ad;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reader's mid-chapter ad sources ("reading_ad"): how long own-served ads stay valid, and the
 * app and position ids of the two ad networks with their validity and refill intervals.
 */
@Settings(storageKey = "IReaderAdSettings")
public interface IReaderAdSettings extends ISettings {
    /**
     * Null when the server gave none.
     */
    @AppSettingGetter
    @TypeConverter
    ReaderAdConfig getConfig();

    /**
     * This is a plain Gson target with getters only. Keys missing from the JSON leave the long
     * fields at 0 and the String and List fields null, so callers must handle both cases.
     */
    class ReaderAdConfig {
        @SerializedName("dark_ad_valid_seconds")
        private long darkAdValidSeconds;
        @SerializedName("csj_app_id")
        private String csjAppId;
        @SerializedName("csj_pos_ids")
        private List<String> csjPosIds;
        @SerializedName("csj_valid_seconds")
        private long csjValidSeconds;
        /**
         * Only the csj network has refill intervals in this config; the gdt entries have none.
         */
        @SerializedName("csj_refill_intervals")
        private List<Long> csjRefillIntervals;
        @SerializedName("gdt_app_id")
        private String gdtAppId;
        @SerializedName("gdt_pos_ids")
        private List<String> gdtPosIds;
        @SerializedName("gdt_valid_seconds")
        private long gdtValidSeconds;

        public long getDarkAdValidSeconds() {
            return darkAdValidSeconds;
        }

        public String getCsjAppId() {
            return csjAppId;
        }

        public List<String> getCsjPosIds() {
            return csjPosIds;
        }

        public long getCsjValidSeconds() {
            return csjValidSeconds;
        }

        public List<Long> getCsjRefillIntervals() {
            return csjRefillIntervals;
        }

        public String getGdtAppId() {
            return gdtAppId;
        }

        public List<String> getGdtPosIds() {
            return gdtPosIds;
        }

        public long getGdtValidSeconds() {
            return gdtValidSeconds;
        }
    }
}
