package com.bytedance.read.pages.category.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.pages.category.api.model.BooksInfoModel;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import java.util.List;

import io.reactivex.Single;

/**
 * The category service on the app's main host.
 */
public class CategoryApi {

    public interface Service {
        /**
         * channel: 1 male, 0 female.
         */
        @GET("/reading/bookapi/category/list/v1/")
        Single<ApiResponse<List<CategoriesModel>>> getCategories(@Query("channel") int channel);

        /**
         * One page of a category's books narrowed by the four filter rows (a null value is left
         * out); withFilterRule is 1 on a first load.
         */
        @GET("/reading/bookapi/category/books/v1/")
        Single<ApiResponse<BooksInfoModel>> getBooksByCategory(@Query("category_id") int categoryId,
                                                               @Query("sort_by") String sortBy,
                                                               @Query("third_category") String thirdCategory,
                                                               @Query("book_status") String bookStatus,
                                                               @Query("tag") String tag,
                                                               @Query("first_load") int withFilterRule,
                                                               @Query("offset") int offset,
                                                               @Query("limit") int limit);
    }

    public static Service getService() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Service.class);
    }
}
