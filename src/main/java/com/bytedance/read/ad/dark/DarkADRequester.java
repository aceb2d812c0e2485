/*
 * Fetches ad models from a remote banner endpoint and turns each non-null model into a reader
 * Line. requestAdLines builds the query from the requested count and two overridable hooks, and
 * turns a non-zero response code into an ErrorCodeException. It then moves to the main thread,
 * wraps each model through createAdLine and replaces any error with an empty list, so subscribers
 * never receive a failure. Subclasses change the request and the line type by overriding
 * getBannerType, getCreatorId and createAdLine.
 */
package com.bytedance.read.ad.dark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.dark.model.AdResponse;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.reader.model.Line;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dark广告请求，将返回的广告转换为Line
 */
public class DarkADRequester {

    private final Context appContext;

    public DarkADRequester(Context context) {
        // Keeping only the application context means this requester and the lines it creates do
        // not hold on to an Activity that was passed in.
        this.appContext = context.getApplicationContext();
    }

    // 创建Line的实现类
    protected Line createAdLine(AdModel model) {
        return new LineAdDark(appContext, model, true);
    }

    // 请求参数 banner_type，子类可重写
    protected String getBannerType() {
        // An empty value here leaves banner_type out of the query entirely, as buildParams shows.
        return "";
    }

    // 请求参数 creator_id，子类可重写
    protected String getCreatorId() {
        return "";
    }

    private interface IAdApi {
        @GET
        Single<AdResponse> getAdModelList(@Url String url, @QueryMap Map<String, Object> params);
    }

    private Single<List<AdModel>> requestAdModels(int size) {
        // A new API service is created for every request.
        return ApiServiceFactory.create(AppConfig.getApiHost(), IAdApi.class)
                .getAdModelList("http://i.adservice.example/api/ad/v1/banner/", buildParams(size, getCreatorId(), getBannerType()))
                .map(new Function<AdResponse, List<AdModel>>() {
            @Override
            public List<AdModel> apply(AdResponse response) throws Exception {
                // Any code other than 0 becomes an error, which onErrorReturn later replaces with
                // an empty list.
                if (response.getCode() != 0) {
                    throw new ErrorCodeException(response.getCode(), response.getMessage());
                }
                // A null item list becomes an empty list, so the later mapping can call size() on
                // it.
                return response.getAdItems() == null ? Collections.<AdModel>emptyList() : response.getAdItems();
            }
        });
    }

    private Map<String, Object> buildParams(int size, String creatorId, String bannerType) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_from", "novel");
        // For example, buildParams(3, "", "top") produces ad_from=novel, ad_count=3 and
        // banner_type=top, with creator_id left out. The count is sent as given, even when it is
        // zero or negative.
        map.put("ad_count", size);
        if (!TextUtils.isEmpty(creatorId)) {
            map.put("creator_id", creatorId);
        }
        if (!TextUtils.isEmpty(bannerType)) {
            map.put("banner_type", bannerType);
        }

        return map;
    }

    public Single<List<Line>> requestAdLines(int size) {
        return requestAdModels(size)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<AdModel>, List<Line>>() {
                    @Override
                    public List<Line> apply(List<AdModel> adModels) {
                        Logger2.info("请求头条广告成功 banner_type = %s，size = %s", getBannerType(), adModels.size());
                        List<Line> list = new ArrayList<>(adModels.size());
                        for (int i = 0; i < adModels.size(); i++) {
                            AdModel adModel = adModels.get(i);
                            // Null models are skipped, so the result can hold fewer lines than
                            // were requested.
                            if (adModel != null) {
                                list.add(createAdLine(adModel));
                            }
                        }
                        return list;
                    }
                })
                .onErrorReturn(new Function<Throwable, List<Line>>() {
                    @Override
                    public List<Line> apply(Throwable throwable) throws Exception {
                        Logger2.error("请求头条广告失败,banner_type = %s ，error = %s", getBannerType(), Log.getStackTraceString(throwable));
                        // Every failure, including network errors and ErrorCodeException, becomes
                        // an empty list after it is logged.
                        return Collections.emptyList();
                    }
                });
    }
}
