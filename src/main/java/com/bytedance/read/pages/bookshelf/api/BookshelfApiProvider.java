/*
 * Lazily builds a single Retrofit-style service for the bookshelf endpoints on the app's API host
 * and hands the same instance to every caller. The interface declares the request shapes: reading
 * the shelf's id list, fetching details for a batch of ids, adding and deleting ids through a
 * BookIdListRequest body, checking one book, and fetching the shelf recommendation.
 */
package com.bytedance.read.pages.bookshelf.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.pages.bookshelf.api.model.BookDetail;
import com.bytedance.read.pages.bookshelf.api.model.BookIdListData;
import com.bytedance.read.pages.bookshelf.api.model.BookIdListRequest;
import com.bytedance.read.pages.bookshelf.model.RecommendResult;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * The bookshelf service of the signed-in user (the guest without a session).
 */
public class BookshelfApiProvider {

    /**
     * Every call answers an ApiResponse, so callers check success and data themselves.
     */
    public interface BookshelfApi {
        @GET("/reading/bookshelf/id_list/v1/")
        Single<ApiResponse<BookIdListData>> fetchBookshelfIdList();

        /**
         * bookIds is one comma-joined string of at most 100 ids.
         */
        @GET("/reading/bookshelf/detail/v1/")
        Single<ApiResponse<List<BookDetail>>> fetchBookshelfDetail(@Query("book_ids") String bookIds, @Query("type") int type);

        /**
         * Answers the ids that could not be added.
         */
        @POST("/reading/bookshelf/add/v1/")
        Single<ApiResponse<List<String>>> addToBookshelf(@Body BookIdListRequest request);

        /**
         * Takes the same request body as the add endpoint; the answer's data is not typed.
         */
        @POST("/reading/bookshelf/delete/v1/")
        Single<ApiResponse<Object>> deleteInBookshelf(@Body BookIdListRequest request);

        /**
         * Answers "1" when the book is on the shelf.
         */
        @GET("/reading/bookshelf/is_in/v1/")
        Observable<ApiResponse<String>> isBookInBookshelf(@Query("book_id") String bookId);

        @GET("/reading/bookshelf/recommend/v1/")
        Single<ApiResponse<RecommendResult>> fetchRecommend();
    }

    /**
     * Volatile, so a thread that sees a non-null reference also sees the fully created service.
     */
    private static volatile BookshelfApi api;

    public static BookshelfApi getApi() {
        // Double-checked locking: the lock is taken only while api is still null, and the second
        // check stops two threads that waited for the lock from both creating a service.
        if (api == null) {
            synchronized (BookshelfApiProvider.class) {
                if (api == null) {
                    api = ApiServiceFactory.create(AppConfig.getApiHost(), BookshelfApi.class);
                }
            }
        }
        return api;
    }
}
