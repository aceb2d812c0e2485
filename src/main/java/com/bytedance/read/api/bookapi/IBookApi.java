/*
 * Retrofit service describing three GET endpoints of the book API. Each endpoint takes a book id
 * or item ids as a query parameter and returns its payload wrapped in an ApiResponse, delivered as
 * a Single.
 */
package com.bytedance.read.api.bookapi;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.reader.api.model.DirectoryItemInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import io.reactivex.Single;

import java.util.List;

public interface IBookApi {
    @GET("/reading/bookapi/detail/v1/")
    Single<ApiResponse<BookInfo>> getBookInfo(@Query("book_id") String bookId);

    @GET("/reading/bookapi/directory/all_items/v1/")
    Single<ApiResponse<BookDirectory>> getBookDirectoryAllItemsId(@Query("book_id") String bookId);

    @GET("/reading/bookapi/directory/all_infos/v1/")
    Single<ApiResponse<List<DirectoryItemInfo>>> getBookDirectoryAllItemsInfo(@Query("item_ids") String itemIds);
}
