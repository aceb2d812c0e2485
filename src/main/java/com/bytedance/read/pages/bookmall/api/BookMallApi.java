/*
 * Declares the HTTP endpoints for the book mall and search as an interface of @GET methods. Each
 * method returns an RxJava Single of a wrapped response. getApi builds an implementation bound to
 * the configured API host.
 */
package com.bytedance.read.pages.bookmall.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.pages.bookmall.search.data.HotWordResult;
import com.bytedance.read.pages.bookmall.search.data.SearchResult;
import com.bytedance.read.pages.bookmall.search.data.SuggestResult;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import java.util.List;

import io.reactivex.Single;

/**
 * The book mall and search service on the app's main host.
 */
public class BookMallApi {

    public interface Api {
        @GET("/reading/bookapi/bookmall/v1/")
        Single<ApiResponse<List<BookMallData.CellData>>> getBookMallData();

        /**
         * Sends the cell id and a request_extra value as query parameters and gets back a single
         * cell rather than a list.
         */
        @GET("/reading/bookapi/bookmall/cell/change/v1/")
        Single<ApiResponse<BookMallData.CellData>> getCellData(@Query("cell_id") String cellId,
                                                               @Query("request_extra") String requestExtra);

        @GET("/reading/bookapi/search/hot_words/v1/")
        Single<ApiResponse<HotWordResult>> getHotWords(@Query("offset") int offset);

        @GET("/reading/bookapi/search/suggest/v1/")
        Single<ApiResponse<SuggestResult>> getSuggestions(@Query("keyword") String keyword);

        @GET("/reading/bookapi/search/v1/")
        Single<ApiResponse<SearchResult>> search(@Query("keyword") String keyword, @Query("offset") int offset,
                                                 @Query("limit") int limit);
    }

    /**
     * Asks the factory for a service on each call, with the host read from AppConfig at that
     * moment.
     */
    public static Api getApi() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }
}
