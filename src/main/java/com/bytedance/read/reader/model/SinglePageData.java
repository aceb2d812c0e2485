/*
 * Holds one page's identity, size and lines, plus per-page tags and an error. Only the identity
 * and size fields are serialized. The transient lines, tags and error are created lazily or stay
 * null, so a deserialized copy has no lines, no tags and no error.
 */
package com.bytedance.read.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a chapter. It travels as an Intent extra, so the lines, tags and error stay behind.
 */
public class SinglePageData implements Serializable {
    /**
     * Stands for "nothing to load"; compared by identity.
     */
    public static final SinglePageData EMPTY = new SinglePageData(-1, "", new ArrayList<Line>());

    /**
     * bookId and chapterId can be null when the short constructor is used.
     */
    private String bookId;
    private String chapterId;
    private int index;
    private String name;
    private int count;
    private float measuredHeight;
    /**
     * transient because Line objects are not Serializable. getLineList puts back an empty list
     * after deserialization.
     */
    private transient List<Line> lineList;
    private transient Map<String, Object> tags;
    private transient ErrorInfo errorInfo;

    public SinglePageData(String bookId, String chapterId, int index, String name, List<Line> lineList) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.index = index;
        this.name = name;
        this.lineList = lineList;
    }

    /**
     * For pages that have no book or chapter, such as InterceptPageData and EMPTY.
     */
    public SinglePageData(int index, String name, List<Line> lineList) {
        this(null, null, index, name, lineList);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getMeasuredHeight() {
        return measuredHeight;
    }

    public void setMeasuredHeight(float measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    /**
     * Never null; after deserialization the page has no lines.
     */
    public List<Line> getLineList() {
        // Creates the list on first access, so callers never check for null. The new list is then
        // kept and used by later calls.
        if (lineList == null) {
            lineList = new ArrayList<>();
        }
        return lineList;
    }

    public Line getLastLine() {
        List<Line> lines = getLineList();
        // Returns null when the page has no lines, for example after deserialization.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    public Object getTag(String key) {
        // Returns null for both a missing key and a page that has never been tagged.
        return tags == null ? null : tags.get(key);
    }

    public void setTag(String key, Object value) {
        // The map is created on the first setTag only, so pages without tags carry no map.
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put(key, value);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Lines, tags and the error are not part of the text.
     */
    @Override
    public String toString() {
        return "SinglePageData{bookId=" + bookId + ", chapterId=" + chapterId + ", index=" + index
                + ", count=" + count + ", name=" + name + "}";
    }
}
