package com.bytedance.read.pages.interest;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.pages.interest.api.InterestApiClient;
import com.bytedance.read.pages.interest.model.PreferenceModel;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The interest label groups from the server, each label marked when the current user (or guest)
 * has chosen it.
 */
public class InterestDataManager {
    private static volatile InterestDataManager instance;

    public static InterestDataManager getInstance() {
        if (instance == null) {
            synchronized (InterestDataManager.class) {
                if (instance == null) {
                    instance = new InterestDataManager();
                }
            }
        }
        return instance;
    }

    /** Loads the groups and hands them to onSuccess on the main thread, or the failure to onError. */
    public void loadPreferences(Consumer<List<PreferenceModel>> onSuccess, Consumer<Throwable> onError) {
        InterestApiClient.getApi().getPreferences()
                .map(new Function<ApiResponse<List<PreferenceModel>>, List<PreferenceModel>>() {
                    @Override
                    public List<PreferenceModel> apply(ApiResponse<List<PreferenceModel>> response) throws Exception {
                        if (!response.isSuccess() || response.data == null) {
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        return response.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
