package com.bytedance.read.reader.model;

import java.util.List;

/**
 * A page put between two real pages (chapter-front ad, book end). currentPageStatus tells the
 * reader how it may be turned: 4 is the book end, 5 a front-chapter ad.
 */
public class InterceptPageData extends SinglePageData {
    public int currentPageStatus;
    public SinglePageData previous;
    public SinglePageData next;

    public InterceptPageData(List<Line> lineList) {
        super(0, "", lineList);
    }
}
