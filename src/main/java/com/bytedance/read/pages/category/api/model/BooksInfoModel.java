package com.bytedance.read.pages.category.api.model;

import com.bytedance.read.api.bookapi.BookInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a category's books, with the filter rows the category offers and the paging state.
 */
public class BooksInfoModel {
    @SerializedName("filter_rule")
    public FilterRule filterRule;
    @SerializedName("book_list")
    public List<BookInfo> bookList = new ArrayList<>();
    @SerializedName("next_offset")
    public int nextOffset;
    /**
     * "1" while the server has more pages.
     */
    @SerializedName("has_more")
    public String hasMore;

    /**
     * The four filter rows; the first tag of each row is its default.
     */
    public static class FilterRule {
        @SerializedName("book_status")
        public List<FilterTag> bookStatus;
        @SerializedName("third_category")
        public List<FilterTag> thirdCategory;
        @SerializedName("tag")
        public List<FilterTag> tag;
        @SerializedName("sort_by")
        public List<FilterTag> sortBy;

        /**
         * A tag of a row: its shown name and the value sent as the row's query parameter.
         */
        public static class FilterTag {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof FilterTag)) {
                    return false;
                }
                FilterTag other = (FilterTag) o;
                return equal(name, other.name) && equal(value, other.value);
            }

            @Override
            public int hashCode() {
                return 31 * (name == null ? 0 : name.hashCode()) + (value == null ? 0 : value.hashCode());
            }

            private static boolean equal(String a, String b) {
                return a == null ? b == null : a.equals(b);
            }
        }
    }
}
