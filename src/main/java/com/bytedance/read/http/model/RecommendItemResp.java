/*
 * Models a recommended book chapter as immutable public fields, each bound to a JSON key by
 * @SerializedName. The fields cover book metadata, the current group and item ids with their
 * previous and next neighbours, and chapter content with pictures and two integer status fields.
 * Only bookId is passed to impression tracking. The other two impression overrides return null, so
 * this type carries no impression id or recommend info, whereas BookInfoResp falls back to "0" for
 * its impression id.
 */
package com.bytedance.read.http.model;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendItemResp extends AbsBookImpressionItem {

    /**
     * Named bookAbstract because "abstract" is reserved in Java; the annotation maps the JSON key
     * to it.
     */
    @SerializedName("abstract")
    public final String bookAbstract;

    @SerializedName("ad_free_show")
    public final String adFreeShow;

    @SerializedName("author")
    public final String author;

    @SerializedName("ban_city")
    public final String banCity;

    @SerializedName("book_id")
    public final String bookId;

    @SerializedName("book_name")
    public final String bookName;

    @SerializedName("category")
    public final String category;

    @SerializedName("complete_category")
    public final String completeCategory;

    @SerializedName("copyright_info")
    public final String copyrightInfo;

    @SerializedName("create_time")
    public final String createTime;

    @SerializedName("creation_status")
    public final String creationStatus;

    @SerializedName("custom_total_price")
    public final String customTotalPrice;

    @SerializedName("data_rate")
    public final String dataRate;

    @SerializedName("discount_custom_total_price")
    public final String discountCustomTotalPrice;

    @SerializedName("free_status")
    public final String freeStatus;

    @SerializedName("genre")
    public final String genre;

    /**
     * groupId and itemId identify the current entry, while the pre and next pairs below hold the
     * neighbouring ids as separate strings.
     */
    @SerializedName("group_id")
    public final String groupId;

    @SerializedName("item_id")
    public final String itemId;

    @SerializedName("next_group_id")
    public final String nextGroupId;

    @SerializedName("next_item_id")
    public final String nextItemId;

    @SerializedName("origin_chapter_title")
    public final String originChapterTitle;

    @SerializedName("platform")
    public final String platform;

    @SerializedName("pre_group_id")
    public final String preGroupId;

    @SerializedName("pre_item_id")
    public final String preItemId;

    @SerializedName("read_count")
    public final String readCount;

    @SerializedName("sale_status")
    public final String saleStatus;

    @SerializedName("serial_count")
    public final String serialCount;

    @SerializedName("source")
    public final String source;

    @SerializedName("sub_abstract")
    public final String subAbstract;

    @SerializedName("tags")
    public final String tags;

    @SerializedName("thumb_url")
    public final String thumbUrl;

    @SerializedName("title")
    public final String title;

    @SerializedName("total_price")
    public final String totalPrice;

    @SerializedName("vid")
    public final String vid;

    @SerializedName("word_number")
    public final String wordNumber;

    @SerializedName("item_content")
    public final String itemContent;

    @SerializedName("content_picture")
    public final String contentPicture;

    /**
     * This list is whatever the JSON array held, and it stays null if the key is absent.
     */
    @SerializedName("recommend_pictures")
    public final List<String> recommendPictures;

    /**
     * These two are primitive ints, so a missing key yields 0 rather than null, and 0 cannot be
     * told apart from an explicit zero.
     */
    @SerializedName("crypt_status")
    public final int cryptStatus;

    @SerializedName("key_version")
    public final int keyVersion;

    /**
     * Arguments are positional, and all but three parameters are String. Swapping two adjacent
     * string arguments still compiles and silently puts values in the wrong fields, so the
     * argument order must match the parameter list exactly.
     */
    public RecommendItemResp(String bookAbstract, String adFreeShow, String author,
                             String banCity, String bookId, String bookName, String category,
                             String completeCategory, String copyrightInfo, String createTime,
                             String creationStatus, String customTotalPrice, String dataRate,
                             String discountCustomTotalPrice, String freeStatus, String genre,
                             String groupId, String itemId, String nextGroupId, String nextItemId,
                             String originChapterTitle, String platform, String preGroupId,
                             String preItemId, String readCount, String saleStatus,
                             String serialCount, String source, String subAbstract, String tags,
                             String thumbUrl, String title, String totalPrice, String vid,
                             String wordNumber, String itemContent, String contentPicture,
                             List<String> recommendPictures, int cryptStatus, int keyVersion) {
        this.bookAbstract = bookAbstract;
        this.adFreeShow = adFreeShow;
        this.author = author;
        this.banCity = banCity;
        this.bookId = bookId;
        this.bookName = bookName;
        this.category = category;
        this.completeCategory = completeCategory;
        this.copyrightInfo = copyrightInfo;
        this.createTime = createTime;
        this.creationStatus = creationStatus;
        this.customTotalPrice = customTotalPrice;
        this.dataRate = dataRate;
        this.discountCustomTotalPrice = discountCustomTotalPrice;
        this.freeStatus = freeStatus;
        this.genre = genre;
        this.groupId = groupId;
        this.itemId = itemId;
        this.nextGroupId = nextGroupId;
        this.nextItemId = nextItemId;
        this.originChapterTitle = originChapterTitle;
        this.platform = platform;
        this.preGroupId = preGroupId;
        this.preItemId = preItemId;
        this.readCount = readCount;
        this.saleStatus = saleStatus;
        this.serialCount = serialCount;
        this.source = source;
        this.subAbstract = subAbstract;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.totalPrice = totalPrice;
        this.vid = vid;
        this.wordNumber = wordNumber;
        this.itemContent = itemContent;
        this.contentPicture = contentPicture;
        this.recommendPictures = recommendPictures;
        this.cryptStatus = cryptStatus;
        this.keyVersion = keyVersion;
    }

    /**
     * This is the only impression override that returns real data. It returns bookId unchanged,
     * which may be null.
     */
    @Override
    public String getImpressionBookId() {
        return bookId;
    }

    /**
     * This always returns null, unlike BookInfoResp, which substitutes "0" for a missing id.
     * Impression code receiving this item must therefore accept a null id.
     */
    @Override
    public String getImpressionId() {
        return null;
    }

    /**
     * This always returns null, even though no recommend_info field exists on this type.
     */
    @Override
    public String getImpressionRecommendInfo() {
        return null;
    }

}
