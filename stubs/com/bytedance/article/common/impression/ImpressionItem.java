package com.bytedance.article.common.impression;

/**
 * Stand-in for the maker's impression library: marks a view whose time on screen is counted as
 * an impression of the item bound to it.
 */
public interface ImpressionItem {
}
