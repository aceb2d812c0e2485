package com.bytedance.read.base.impression.book;

import java.io.Serializable;

/**
 * A book shown in a list whose impressions are counted: the impression id, the book id and the
 * recommendation info that the impression event carries.
 */
public abstract class AbsBookImpressionItem implements Serializable {

    public abstract String getImpressionId();

    public abstract String getImpressionBookId();

    public abstract String getImpressionRecommendInfo();
}
