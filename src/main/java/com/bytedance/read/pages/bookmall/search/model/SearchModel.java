/*
 * Wraps the bookmall API calls for the search screen and unwraps each ApiResponse through dataOf,
 * so an unsuccessful answer or one without data ends the Single with an ErrorCodeException. Two
 * pieces of state carry across calls. hotWordOffset grows by the number of hot words received, so
 * the next getHotWords asks for the following set. page grows after each non-empty search page,
 * and resetPage sets it back to zero.
 */
package com.bytedance.read.pages.bookmall.search.model;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.pages.bookmall.api.BookMallApi;
import com.bytedance.read.pages.bookmall.search.data.HotWordResult;
import com.bytedance.read.pages.bookmall.search.data.SearchResult;
import com.bytedance.read.pages.bookmall.search.data.SuggestResult;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The search screen's data: hot words (each call asks for the next set, the "change"),
 * suggestions, and search results page by page. The page moves on when a page brings results.
 */
public class SearchModel {
    private static final int PAGE_SIZE = 10;

    private int page = 0;
    /**
     * Read when a request is built and advanced in map once that request's answer arrives.
     */
    private volatile int hotWordOffset = 0;

    public Single<HotWordResult> getHotWords() {
        return BookMallApi.getApi().getHotWords(hotWordOffset).map(new Function<ApiResponse<HotWordResult>, HotWordResult>() {
            @Override
            public HotWordResult apply(ApiResponse<HotWordResult> response) throws Exception {
                HotWordResult result = dataOf(response);
                // A null item list leaves the offset as it was; for example, offset 0 with 8 words
                // received makes the next request use offset 8.
                hotWordOffset += result.items == null ? 0 : result.items.size();
                return result;
            }
        });
    }

    public Single<SuggestResult> getSuggestions(String keyword) {
        return BookMallApi.getApi().getSuggestions(keyword).map(new Function<ApiResponse<SuggestResult>, SuggestResult>() {
            @Override
            public SuggestResult apply(ApiResponse<SuggestResult> response) throws Exception {
                return dataOf(response);
            }
        });
    }

    public Single<SearchResult> getSearchResult(String keyword) {
        // The offset is counted in items, not pages: with page 2 the request asks for 10 items
        // starting at item 20.
        return BookMallApi.getApi().search(keyword, page * PAGE_SIZE, PAGE_SIZE)
                .map(new Function<ApiResponse<SearchResult>, SearchResult>() {
                    @Override
                    public SearchResult apply(ApiResponse<SearchResult> response) throws Exception {
                        return dataOf(response);
                    }
                }).doOnSuccess(new Consumer<SearchResult>() {
                    @Override
                    public void accept(SearchResult result) throws Exception {
                        // An empty or null list leaves page unchanged, so the next call asks for
                        // the same page again and isFirstPage stays true until a page brings
                        // results.
                        if (result.items != null && !result.items.isEmpty()) {
                            page++;
                        }
                    }
                });
    }

    public void resetPage() {
        page = 0;
    }

    public boolean isFirstPage() {
        return page == 0;
    }

    /**
     * Shared by every request here, so all of them fail the same way with the server's code and
     * message.
     */
    private static <T> T dataOf(ApiResponse<T> response) throws ErrorCodeException {
        if (!response.isSuccess() || response.data == null) {
            throw new ErrorCodeException(response.code, response.message);
        }
        return response.data;
    }
}
