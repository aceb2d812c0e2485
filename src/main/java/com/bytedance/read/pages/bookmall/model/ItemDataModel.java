/*
 * Holds one item's display and navigation fields behind getters and setters. It also carries a
 * reported flag, which the book mall holders set on the first show event so later binds skip it.
 * It extends an impression base type and answers that type's three impression getters from the
 * stored impression id, book id and recommend info. Impression id and recommend info have setters
 * but are read only through those impression getters.
 */
package com.bytedance.read.pages.bookmall.model;

import android.support.annotation.NonNull;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a book mall cell: a book (id, name, cover, author, description, tags) or a banner /
 * category entry (title, picture, jump url, tag name). Cached with its cell, so it is Serializable.
 */
public class ItemDataModel extends AbsBookImpressionItem {
    private String bookId;
    private String bookName;
    private String thumbUrl;
    private String author;
    private String describe;
    /**
     * Starts as an empty list, and setTagList turns null into a new empty list, so getTagList
     * never returns null. A non-null list is stored as given.
     */
    private List<String> tagList = new ArrayList<>();
    private String title;
    private String pictureUrl;
    private String jumpUrl;
    private String tagName;
    private String impressionId;
    private String recommendInfo;
    /**
     * Starts false. The base holder sets it to true before reporting, so a show event goes out
     * once per model instance, even across rebinds.
     */
    private boolean reported;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    @NonNull
    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList == null ? new ArrayList<String>() : tagList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public void setRecommendInfo(String recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public String getImpressionBookId() {
        // The impression book id is the same value as bookId.
        return bookId;
    }

    @Override
    public String getImpressionRecommendInfo() {
        return recommendInfo;
    }
}
