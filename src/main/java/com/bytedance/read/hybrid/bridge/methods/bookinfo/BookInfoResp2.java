/*
 * Immutable reply of getBookInfo: Gson writes one boolean under the key inBookshelf, true when the
 * book is stored locally.
 */
package com.bytedance.read.hybrid.bridge.methods.bookinfo;

import com.google.gson.annotations.SerializedName;

/**
 * description : 书本信息返回值
 */

public class BookInfoResp2 {

    @SerializedName("inBookshelf")
    public final boolean inBookshelf;

    public BookInfoResp2(boolean isInBookshelf) {
        this.inBookshelf = isInBookshelf;
    }

    @Override
    public String toString() {
        return "BookInfoResp{" +
                "inBookshelf=" + inBookshelf +
                '}';
    }
}
