/*
 * Models a book record that Gson fills from JSON and exposes to impression tracking through three
 * overrides of AbsBookImpressionItem. Every field is a String bound to a snake_case key by
 * @SerializedName, so renaming a Java field leaves the JSON mapping intact, but changing an
 * annotation breaks it. Getters return the stored values as they are. Fields whose keys were
 * absent from the JSON stay null. The only logic is in isFinished and getImpressionId, which read
 * creationStatus and recommendGroupId.
 */
package com.bytedance.read.http.model;

import android.text.TextUtils;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;
import com.google.gson.annotations.SerializedName;

public final class BookInfoResp extends AbsBookImpressionItem {

  /**
   * "abstract" is a reserved word in Java, so the field takes another name and the annotation maps
   * the JSON key onto it.
   */
  @SerializedName("abstract")
  private String abstractX;

  @SerializedName("author")
  private String author;

  @SerializedName("book_id")
  private String bookId;

  @SerializedName("book_name")
  private String bookName;

  @SerializedName("category")
  private String category;

  @SerializedName("complete_category")
  private String completeCategory;

  @SerializedName("copyright_info")
  private String copyrightInfo;

  @SerializedName("creation_status")
  private String creationStatus;

  /**
   * This is the creationStatus value that isFinished treats as finished; it is compared as a
   * string, not parsed as a number.
   */
  public static final String IS_FINISHED = "0";

  /**
   * Calling equals on the constant keeps this null-safe: a missing creationStatus gives false
   * instead of throwing. For example, "0" gives true, while "1" or null gives false.
   */
  public boolean isFinished(){
    return IS_FINISHED.equals(creationStatus);
  }

  @SerializedName("custom_total_price")
  private String customTotalPrice;

  @SerializedName("discount_custom_total_price")
  private String discountCustomTotalPrice;

  @SerializedName("first_chapter_group_id")
  private String firstChapterGroupId;

  @SerializedName("first_chapter_item_id")
  private String firstChapterItemId;

  @SerializedName("first_chapter_title")
  private String firstChapterTitle;

  @SerializedName("free_status")
  private String freeStatus;

  @SerializedName("genre")
  private String genre;

  @SerializedName("in_bookshelf")
  private String inBookshelf;

  @SerializedName("last_chapter_group_id")
  private String lastChapterGroupId;

  @SerializedName("last_chapter_item_id")
  private String lastChapterItemId;

  @SerializedName("last_chapter_title")
  private String lastChapterTitle;

  /**
   * Counts, prices and word numbers are held as strings, so any arithmetic on them needs parsing
   * first, and a malformed value fails only at that point.
   */
  @SerializedName("read_count")
  private String readCount;

  @SerializedName("recommend_group_id")
  private String recommendGroupId;

  @SerializedName("sale_status")
  private String saleStatus;

  @SerializedName("serial_count")
  private String serialCount;

  @SerializedName("source")
  private String source;

  @SerializedName("sub_abstract")
  private String subAbstract;

  @SerializedName("tags")
  private String tags;

  @SerializedName("thumb_url")
  private String thumbUrl;

  @SerializedName("total_price")
  private String totalPrice;

  @SerializedName("update_status")
  private String updateStatus;

  @SerializedName("word_number")
  private String wordNumber;

  /**
   * Each getter hands back its field unchanged, so a key missing from the response comes back as
   * null and callers must handle it.
   */
  public String getAbstractX() {
    return this.abstractX;
  }

  public String getAuthor() {
    return this.author;
  }

  public String getBookId() {
    return this.bookId;
  }

  public String getBookName() {
    return this.bookName;
  }

  public String getCategory() {
    return this.category;
  }

  public String getCompleteCategory() {
    return this.completeCategory;
  }

  public String getCopyrightInfo() {
    return this.copyrightInfo;
  }

  public String getCreationStatus() {
    return this.creationStatus;
  }

  public String getCustomTotalPrice() {
    return this.customTotalPrice;
  }

  public String getDiscountCustomTotalPrice() {
    return this.discountCustomTotalPrice;
  }

  public String getFirstChapterGroupId() {
    return this.firstChapterGroupId;
  }

  public String getFirstChapterItemId() {
    return this.firstChapterItemId;
  }

  public String getFirstChapterTitle() {
    return this.firstChapterTitle;
  }

  public String getFreeStatus() {
    return this.freeStatus;
  }

  public String getGenre() {
    return this.genre;
  }

  public String getInBookshelf() {
    return this.inBookshelf;
  }

  public String getLastChapterGroupId() {
    return this.lastChapterGroupId;
  }

  public String getLastChapterItemId() {
    return this.lastChapterItemId;
  }

  public String getLastChapterTitle() {
    return this.lastChapterTitle;
  }

  public String getReadCount() {
    return this.readCount;
  }

  public String getSaleStatus() {
    return this.saleStatus;
  }

  public String getSerialCount() {
    return this.serialCount;
  }

  public String getSource() {
    return this.source;
  }

  public String getSubAbstract() {
    return this.subAbstract;
  }

  public String getTags() {
    return this.tags;
  }

  public String getThumbUrl() {
    return this.thumbUrl;
  }

  public String getTotalPrice() {
    return this.totalPrice;
  }

  public String getUpdateStatus() {
    return this.updateStatus;
  }

  public String getWordNumber() {
    return this.wordNumber;
  }

  public String getRecommendInfo() {
    return this.recommendInfo;
  }

  /**
   * This field is declared after its getter; Java and Gson both ignore declaration order, so the
   * position has no effect.
   */
  @SerializedName("recommend_info")
  private String recommendInfo;

  /**
   * TextUtils.isEmpty covers both null and "", so a missing or blank group id becomes "0" and the
   * impression id is never null. For example, null or "" returns "0", and "42" returns "42".
   */
  @Override
  public String getImpressionId() {
    return TextUtils.isEmpty(recommendGroupId) ? "0" : recommendGroupId;
  }

  /**
   * Passes bookId through with no default, so unlike getImpressionId this can return null.
   */
  @Override
  public String getImpressionBookId() {
    return bookId;
  }

  @Override
  public String getImpressionRecommendInfo() {
    return recommendInfo;
  }

  /**
   * Static access to the same "0" constant, usable without an instance.
   */
  public static String getIsFinished() {
    return IS_FINISHED;
  }
}
