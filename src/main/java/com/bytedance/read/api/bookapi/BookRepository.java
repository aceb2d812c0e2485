/*
 * Singleton repository over the book HTTP API. Each method calls one IBookApi endpoint, moves
 * delivery to the Android main thread, and unwraps ApiResponse. The data is emitted only when the
 * response is present, reports success and has non-null data; in every other case the Single fails
 * with a NullPointerException. The API service is created once, against the host taken from
 * AppConfig.
 */
package com.bytedance.read.api.bookapi;

import android.text.TextUtils;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.reader.api.model.DirectoryItemInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.List;

public class BookRepository {
    private static BookRepository instance;

    /**
     * The host is read once when the class is initialised, so a later change to the configured
     * host does not reach this repository.
     */
    private static final String baseUrl = AppConfig.getApiHost();

    private IBookApi bookApi = ApiServiceFactory.create(baseUrl, IBookApi.class);

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }
        return instance;
    }

    private BookRepository() {
    }

    public Single<BookInfo> getBookInfo(String bookId) {
        return bookApi.getBookInfo(bookId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ApiResponse<BookInfo>, BookInfo>() {
                    @Override
                    public BookInfo apply(ApiResponse<BookInfo> response) throws Exception {
                        if (response != null && response.isSuccess() && response.data != null) {
                            return response.data;
                        }
                        // A failed or empty response fails the Single instead of emitting null,
                        // which the map step could not emit anyway.
                        throw new NullPointerException("response data null");
                    }
                });
    }

    public Single<BookDirectory> getBookDirectory(String bookId) {
        return bookApi.getBookDirectoryAllItemsId(bookId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ApiResponse<BookDirectory>, BookDirectory>() {
                    @Override
                    public BookDirectory apply(ApiResponse<BookDirectory> response) throws Exception {
                        if (response != null && response.isSuccess() && response.data != null) {
                            return response.data;
                        }
                        throw new NullPointerException("response data null");
                    }
                });
    }

    public Single<List<DirectoryItemInfo>> getBookDirectoryInfos(List<String> itemIds) {
        // The ids are sent as one comma-separated value, so ["a","b","c"] becomes "a,b,c", and an
        // empty list sends an empty string.
        return bookApi.getBookDirectoryAllItemsInfo(TextUtils.join(",", itemIds))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ApiResponse<List<DirectoryItemInfo>>, List<DirectoryItemInfo>>() {
                    @Override
                    public List<DirectoryItemInfo> apply(ApiResponse<List<DirectoryItemInfo>> response) throws Exception {
                        if (response != null && response.isSuccess() && response.data != null) {
                            return response.data;
                        }
                        throw new NullPointerException("response data null");
                    }
                });
    }
}
