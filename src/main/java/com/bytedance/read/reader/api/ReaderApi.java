/*
 * Wraps the reader's five endpoints behind one lazily created singleton, so the service is built
 * once, against the API host read at first use. The public methods only forward to the service
 * interface. ChapterCrypt uses registerKey and getKey to obtain the key it needs to decrypt a
 * status-0 chapter.
 */
package com.bytedance.read.reader.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.reader.api.model.CatalogDetail;
import com.bytedance.read.reader.api.model.CatalogIdListData;
import com.bytedance.read.reader.api.model.ChapterData;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.List;

/**
 * The reader's requests: a book's chapter ids, chapter titles, one chapter's text and the chapter
 * keys. Answers arrive on the io scheduler.
 */
public class ReaderApi {
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully built ReaderApi.
     */
    private static volatile ReaderApi instance;
    private final Service service;

    /**
     * Package-private, so only the forwarding methods below expose these requests outside the
     * package.
     */
    interface Service {
        @GET("/reading/bookapi/directory/all_items/v1/")
        Observable<ApiResponse<CatalogIdListData>> getBookCatalogIdList(@Query("book_id") String bookId);

        @GET("/reading/bookapi/directory/all_infos/v1/")
        Observable<ApiResponse<List<CatalogDetail>>> getCatalogDetail(@Query("item_ids") String itemIds);

        @GET("/reading/reader/full/v1/")
        Observable<ApiResponse<ChapterData>> getSingleChapter(@Query("item_id") String chapterId);

        /**
         * A POST that sends the user id as a query parameter, with no body; the answer's
         * keyVersion is the version just registered.
         */
        @POST("/reading/reader/crypt/register/v1/")
        Observable<ApiResponse<KeyData>> registerKey(@Query("user_id") String userId);

        /**
         * Fetches the key for an exact version, such as the keyVersion that came with an encrypted
         * chapter.
         */
        @GET("/reading/reader/crypt/key/v1/")
        Observable<ApiResponse<KeyData>> getKey(@Query("user_id") String userId, @Query("key_version") long keyVersion);
    }

    /**
     * The answer of the key requests: the key version registered, or the Base64 key of a version.
     */
    public static class KeyData {
        @SerializedName("key_version")
        public long keyVersion;
        @SerializedName("key")
        public String key;
    }

    /**
     * The host is read once, here, so later host changes don't reach the singleton.
     */
    private ReaderApi() {
        service = ApiServiceFactory.create(AppConfig.getApiHost(), Service.class);
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static ReaderApi getInstance() {
        if (instance == null) {
            synchronized (ReaderApi.class) {
                if (instance == null) {
                    instance = new ReaderApi();
                }
            }
        }
        return instance;
    }

    public Observable<ApiResponse<CatalogIdListData>> getBookCatalogIdList(String bookId) {
        return service.getBookCatalogIdList(bookId);
    }

    /**
     * @param chapterIds comma-joined chapter ids
     */
    public Observable<ApiResponse<List<CatalogDetail>>> getCatalogDetail(String chapterIds) {
        // For example "101,102,103"; the string is sent unchanged as item_ids.
        return service.getCatalogDetail(chapterIds);
    }

    public Observable<ApiResponse<ChapterData>> getSingleChapter(String chapterId) {
        return service.getSingleChapter(chapterId);
    }

    public Observable<ApiResponse<KeyData>> registerKey(String userId) {
        return service.registerKey(userId);
    }

    public Observable<ApiResponse<KeyData>> getKey(String userId, long keyVersion) {
        return service.getKey(userId, keyVersion);
    }
}
