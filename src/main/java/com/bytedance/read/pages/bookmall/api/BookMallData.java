/*
 * Gson-mapped transfer objects for the book mall response. CellData holds a cell's type, id, name,
 * request extra, change flag, items, collections and extra block. ItemData, CollectionData and
 * ExtraData hold the nested parts. Each field's JSON key comes from @SerializedName, so renaming a
 * Java field leaves the wire format alone, but changing an annotation does not. Absent keys leave
 * object fields null and the int and boolean at 0 and false.
 */
package com.bytedance.read.pages.bookmall.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The book mall as the server sends it: a list of cells, each of a type (100 banner, 200 changeable
 * list, 300 horizontal list, 400 grid, 500 category icons, 600 cards, 700 recommend, 800 column).
 */
public class BookMallData {

    public static class CellData {
        @SerializedName("cell_type")
        public int cellType;
        @SerializedName("cell_id")
        public String cellId;
        @SerializedName("cell_name")
        public String cellName;
        @SerializedName("request_extra")
        public String requestExtra;
        @SerializedName("can_change")
        public boolean canChange;
        @SerializedName("items")
        public List<ItemData> items;
        /** Type 600 only: the cards, each a titled group of books. */
        @SerializedName("collections")
        public List<CollectionData> collections;
        @SerializedName("extra")
        public ExtraData extra;

        @Override
        public String toString() {
            // Prints only the item count, not the items themselves; a null item list prints 0.
            return "CellData{cellType=" + cellType + ", cellId='" + cellId + "', cellName='" + cellName
                    + "', items=" + (items == null ? 0 : items.size()) + '}';
        }
    }

    /** A book (book fields) or a banner / category icon (title, picture, jump url). */
    public static class ItemData {
        @SerializedName("book_id")
        public String bookId;
        @SerializedName("book_name")
        public String bookName;
        @SerializedName("thumb_url")
        public String thumbUrl;
        @SerializedName("author")
        public String author;
        /**
         * The JSON key is abstract, which is a Java keyword, so the field needs a different name.
         */
        @SerializedName("abstract")
        public String describe;
        @SerializedName("tags")
        public List<String> tags;
        @SerializedName("title")
        public String title;
        @SerializedName("picture_url")
        public String pictureUrl;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("tag_name")
        public String tagName;
        @SerializedName("impression_id")
        public String impressionId;
        @SerializedName("recommend_info")
        public String recommendInfo;
    }

    public static class CollectionData {
        @SerializedName("title")
        public String title;
        @SerializedName("items")
        public List<ItemData> items;
    }

    public static class ExtraData {
        @SerializedName("main_text")
        public String mainText;
        @SerializedName("backup_text")
        public String backupText;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("picture")
        public String picture;
        @SerializedName("sub_title")
        public String subTitle;
    }
}
