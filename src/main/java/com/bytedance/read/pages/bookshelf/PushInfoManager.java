package com.bytedance.read.pages.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.bookshelf.api.BookshelfApiProvider;
import com.bytedance.read.pages.bookshelf.api.model.push.PushInfo;
import com.bytedance.read.pages.bookshelf.model.RecommendResult;
import com.bytedance.read.user.UserManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * What the shelf shows above its books: the free-ad message while the user has free-ad time (until
 * it is tapped once), else the server's recommendation.
 */
public class PushInfoManager {

    private static final String PREFERENCES = "bookshelf_push_info";
    private static final String KEY_CLICKED = "free_ad_info_clicked";

    /**
     * True once the free-ad message has been tapped: it is not shown again.
     */
    public boolean skipPushInfo() {
        return preferences().getBoolean(KEY_CLICKED, false);
    }

    public boolean isFreeAd() {
        return UserManager.getInstance().isFreeAdValid();
    }

    /**
     * The free-ad message with the days left, null without free-ad time.
     */
    public PushInfo getPushInfo() {
        if (!isFreeAd()) {
            return null;
        }
        PushInfo pushInfo = new PushInfo();
        pushInfo.text = AppUtils.getApplication().getString(R.string.bookshelf_free_ad_info,
                String.valueOf(Math.round(UserManager.getInstance().getFreeAdDay())));
        return pushInfo;
    }

    public void onPushInfoClick() {
        preferences().edit().putBoolean(KEY_CLICKED, true).apply();
    }

    /**
     * The recommendation, on the main thread; a failed request gives an empty one.
     */
    public Single<RecommendResult> fetchRecommend() {
        return BookshelfApiProvider.getApi().fetchRecommend()
                .map(new Function<ApiResponse<RecommendResult>, RecommendResult>() {
                    @Override
                    public RecommendResult apply(ApiResponse<RecommendResult> response) throws Exception {
                        if (!response.isSuccess() || response.data == null) {
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .onErrorReturn(new Function<Throwable, RecommendResult>() {
                    @Override
                    public RecommendResult apply(Throwable throwable) {
                        Logger2.error("书架推荐请求失败 error = %s", throwable);
                        return new RecommendResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private SharedPreferences preferences() {
        return AppUtils.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
