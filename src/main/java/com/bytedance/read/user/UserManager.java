/*
 * Keeps the current user's profile in memory as one UserInfo and mirrors each change to the JSON
 * string under key_acct_user, which the constructor reads back at start. Sign-in with a code,
 * sign-out, profile refresh, gender and interest updates are mostly exposed as RxJava Single or
 * Completable values, and their requests run only once a caller subscribes. A successful sign-in
 * stores only the new user id and broadcasts it; onLoginSuccess then refreshes the rest of the
 * profile. A successful sign-out replaces the record with a default guest, clears tokens and
 * cookies, and reloads the visitor's labels. Flags for label setup and the first request live in
 * the same preferences file.
 */
package com.bytedance.read.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.framwork.core.monitor.e;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.pages.debug.DebugConfig;
import com.bytedance.read.pages.interest.api.model.GenderRequest;
import com.bytedance.read.pages.interest.api.model.UserPreferenceData;
import com.bytedance.read.pages.interest.api.model.UserPreferenceRequest;
import com.bytedance.read.pages.interest.model.PreferenceModel;
import com.bytedance.read.pages.mine.api.model.UserInfoData;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.sdk.account.api.a.d;
import com.google.gson.annotations.SerializedName;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the user record, so every getter reads the same in-memory
 * UserInfo that the update paths write and persist.
 */
@SuppressWarnings({"WeakerAccess"})
public class UserManager {
    // Volatile so the double-checked locking in getInstance never hands out a reference before the
    // constructor has finished.
    private static volatile UserManager instance;
    // Kept in a field so the listener passed to the sign-in client stays referenced from this
    // object after subscribe returns.
    private com.bytedance.sdk.account.c.b.a.a loginListener;
    private final Context appContext;
    private final SharedPreferences preferences;
    // Never null: the constructor fills it from loadUserInfo, which always returns an object, and
    // resetUser replaces it only with a new UserInfo.
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private UserInfo userInfo;

    private UserManager(Context context) {
        this.appContext = context.getApplicationContext();
        // The constructor loads the cache once; later changes go to memory first and are then
        // written back by saveUserInfo or an equivalent put.
        preferences = LocalStorage.getSharedPreferences(context, "acct_user_info_cache");
        userInfo = loadUserInfo();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null)
                    instance = new UserManager(AppUtils.getApplication());
            }
        }
        return instance;
    }

    // A null result from the cached JSON, for example on first launch when nothing is stored, is
    // replaced by a default UserInfo, so callers always get an object.
    public UserInfo loadUserInfo() {
        //读缓存
        UserInfo cached = JsonUtils.fromJsonSafe(preferences.getString("key_acct_user", ""), UserInfo.class);
        //缓存为空，创建默认
        if (cached == null) {
            cached = new UserInfo();
        }
        return cached;
    }

    @NonNull
    public String getUserId() {
        // userId is a long, so this gives its decimal form; a guest record with id 0 gives "0".
        return String.valueOf(userInfo.userId);
    }

    //是否登录
    public boolean isLoggedIn() {
        // Signed in means any id other than 0: a default UserInfo gives "0" and so false, while an
        // id of 42 gives "42" and so true.
        return !"0".equals(getUserId());
    }

    //用户名
    public String getUserName() {
        return userInfo.userName;
    }

    //用户头像
    public String getAvatarUrl() {
        return userInfo.avatarUrl;
    }

    public int getGender() {
        return userInfo.gender;
    }

    //广告是否有效：免广告开启，剩余有广时长大于0
    public boolean isFreeAdValid() {
        // The debug override wins on its own; otherwise both conditions must hold, so freeAd true
        // with freeAdLeft 0 still gives false.
        return DebugConfig.getInstance().isFreeAdForced() || (userInfo.freeAd && userInfo.freeAdLeft > 0);
    }

    //免广告天数
    public float getFreeAdDay() {
        return userInfo.freeAdDay;
    }

    //免广告到期时间
    public long getFreeAdExpire() {
        return userInfo.freeAdExpire;
    }

    //剩余免广告时间
    public long getFreeAdLeft() {
        return userInfo.freeAdLeft;
    }

    // Runs only from resetUser; it empties the stored X-Tt-Token value and overwrites four cookies
    // with an expiry in the past so the WebView drops them.
    private void clearLoginCookies() {
        com.ss.android.account.token.a.b();
        appContext.getSharedPreferences("token_shared_preference",
                Context.MODE_PRIVATE).edit().putString("X-Tt-Token", "").apply();
        CookieManager.getInstance().setCookie(".sdk-host.example", "sid_tt=; expires=Thu Jan 01 1970 08:00:00 GMT;");
        CookieManager.getInstance().setCookie(".sdk-host.example", "uid_tt=; expires=Thu Jan 01 1970 08:00:00 GMT;");
        CookieManager.getInstance().setCookie(".sdk-host.example", "sessionid=;expires=Thu Jan 01 1970 08:00:00 GMT;");
        CookieManager.getInstance().setCookie(".sdk-host.example", "sid_guard=;expires=Thu Jan 01 1970 08:00:00 GMT;");
        // From API 21 CookieManager.flush writes pending cookie changes to storage; older versions
        // need CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(appContext).sync();
        }
    }

    public boolean isVip() {
        return userInfo.vip;
    }

    // 0: no avatar of its own, the default picture for the gender is shown.
    public int getAvatarType() {
        return userInfo.avatarType;
    }

    public int getLoginBy() {
        return userInfo.loginBy;
    }

    // The Single emits a LoginResult whose message is empty when sign-in finished and holds the
    // captcha image when an image captcha must be shown and checked first; failures come out as
    // ErrorCodeException with the code.
    public Single<LoginResult> loginWithCode(final String mobile, final String code, final String captcha) {
        return Single.create(new SingleOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final SingleEmitter<LoginResult> emitter) throws Exception {
                // Three overloads of a are called back: one with only the response on success, one
                // with an int error code, and one with a captcha image string.
                loginListener = new com.bytedance.sdk.account.c.b.a.a() {
                    @Override
                    public void a(d<com.bytedance.sdk.account.c.a.c> response) {//可以拿到sdk返回的参数
                        // The old id is read before it is overwritten so receivers of the login
                        // broadcast can tell which user was replaced, for example "0" after
                        // signing in as a guest.
                        long previousUserId = userInfo.userId;
                        userInfo.userId = response.e.i.d();
                        userInfo.loginBy = 0;
                        // Only the id and loginBy change here; name, avatar and privileges keep
                        // their old values until fetchUserInfo runs.
                        preferences.edit().putString("key_acct_user", userInfo.toJson()).apply();
                        // Reading progress is reloaded after the new id is in place, so it is
                        // loaded for the new user.
                        ProgressManager.getInstance().reload();
                        AppUtils.sendLocalBroadcast(new Intent("action_reading_user_login")
                                .putExtra("key_previous_user_id", String.valueOf(previousUserId)));
                        Logger2.info("校验短信验证码成功");

                        try {
                            e.a("user_login_status", new JSONObject().putOpt("status", "0"), null, null);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }

                        // An empty message makes LoginResult.isEmpty true, which marks a completed
                        // sign-in.
                        emitter.onSuccess(new LoginResult(""));
                    }

                    @Override
                    public void a(d<com.bytedance.sdk.account.c.a.c> response, int errorCode) {
                        Logger2.info("校验验证码失败 %1s", errorCode);

                        try {
                            e.a("user_login_status", new JSONObject().putOpt("status", String.valueOf(errorCode)), null, null);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }

                        emitter.onError(new ErrorCodeException(errorCode, "校验验证码失败"));
                    }

                    @Override
                    public void a(d<com.bytedance.sdk.account.c.a.c> response, String captchaImage) {//可以拿到sdk返回的参数
                        Logger2.info("校验短信验证码，返回信息表示需要显示并校验图片验证码");
                        // Emitted as success, not error, so the caller must check isEmpty to tell
                        // a completed sign-in from a captcha request.
                        emitter.onSuccess(new LoginResult(captchaImage));
                    }
                };
                //noinspection unchecked
                com.bytedance.sdk.account.b.d.a(AppUtils.getApplication()).a(mobile, captcha, code, loginListener);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void refreshUserInfo() {
        // Subscribes with no handlers; outcomes are visible only through the broadcast, the log
        // and the privilege update flag.
        fetchUserInfo().subscribe();
    }

    // A response code other than 0 is logged and still completes normally, while a network or
    // parse failure reaches the subscriber as an error after the flag is cleared in doOnError.
    public io.reactivex.Completable fetchUserInfo() {
        // The request carries the stored loginBy value, which a code sign-in sets to 0 and a fresh
        // guest record holds as -1.
        return com.bytedance.read.pages.mine.api.MineApiClient.getApi().getUserInfo(userInfo.loginBy)
                .flatMapCompletable(new Function<ApiResponse<UserInfoData>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(ApiResponse<UserInfoData> response) throws Exception {
                        if (response.code == 0) {
                            final UserInfoData data = response.data;
                            Logger2.info("freeAd -> %s", data.toString());
                            userInfo.userName = data.userName;
                            userInfo.gender = data.gender;
                            userInfo.avatarUrl = data.avatarUrl;
                            userInfo.avatarType = data.avatarType;
                            userInfo.vip = data.vip;
                            userInfo.freeAd = data.freeAd;
                            userInfo.freeAdDay = data.freeAdDay;
                            userInfo.freeAdLeft = data.freeAdLeft;
                            userInfo.freeAdExpire = data.freeAdExpire;
                            PrivilegeManager.getInstance().updatePrivileges(data.privileges);
                            // Fields are copied and saved before the broadcast, so receivers that
                            // call the getters see the new values.
                            preferences.edit().putString("key_acct_user", userInfo.toJson()).apply();
                            //发送UserInfoResponse广播
                            AppUtils.sendLocalBroadcast(new Intent("action_reading_user_info_response"));
                            PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
                            if (!privilegeManager.getUpdateSucceeded()) {
                                privilegeManager.reportUpdateFailure();
                            }
                            privilegeManager.setUpdateSucceeded(true);
                            Logger2.info("获取或更新用户信息成功");
                        } else {
                            PrivilegeManager.getInstance().setUpdateSucceeded(false);
                            Logger2.info("获取或更新用户信息错误，错误码：%1s，错误信息：%2s", response.code, response.message);
                        }
                        return io.reactivex.Completable.complete();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PrivilegeManager.getInstance().setUpdateSucceeded(false);
                        Logger2.info("获取或更新用户信息失败，失败信息：%1s", throwable);
                    }
                });
    }

    /** After a sign-in: loads the new user's profile and privileges. */
    public void onLoginSuccess() {
        refreshUserInfo();
    }

    /** After a sign-out (logout() has reset the user): loads the guest's profile and privileges. */
    public void onLogoutSuccess() {
        refreshUserInfo();
    }

    /**
     * One-key sign-in takes the number from the carrier's sign-in service, which this build does
     * not have: it fails, and the screen falls back to sign-in with a code.
     */
    public io.reactivex.Completable oneKeyLogin() {
        // Always fails with code -1 and never contacts a server.
        return io.reactivex.Completable.error(new ErrorCodeException(-1, "one-key login is not available"));
    }

    public io.reactivex.Completable updateGender(final int gender) {
        // The initialized flag is written at call time, before subscription, so it stays set even
        // when the gender request later fails.
        LocalStorage.getPreferences(appContext, "key_Initialized").edit().putBoolean("key_whether_Initialized", true).apply();
        return com.bytedance.read.pages.interest.api.InterestApiClient.getApi()
                .setInterest(new GenderRequest(gender))
                .flatMapCompletable(new Function<ApiResponse, CompletableSource>() {
                    @Override
                    public CompletableSource apply(ApiResponse response) throws Exception {
                        if (response.isSuccess()) {
                            userInfo.gender = gender;
                            saveUserInfo(userInfo);
                            AppUtils.sendLocalBroadcast(new Intent("action_reading_user_gender_update"));
                        } else {
                            // Throwing inside flatMapCompletable turns a rejected response into an
                            // error of the returned Completable, and the local gender stays
                            // unchanged.
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        return io.reactivex.Completable.complete();
                    }
                });
    }

    public io.reactivex.Completable logout() {
        return io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(final io.reactivex.CompletableEmitter emitter) {
                com.bytedance.sdk.account.b.d.a(AppUtils.getApplication()).a(new com.bytedance.sdk.account.api.a.a<com.bytedance.sdk.account.api.a.c>() {
                    @Override
                    public void a(com.bytedance.sdk.account.api.a.c result) {
                        // result.a tells success; on failure result.b is used as the numeric code
                        // and result.c as the message of the ErrorCodeException.
                        if (result.a) {
                            Logger2.info("退出登录成功");

                            try {
                                e.a("user_logout_status", new JSONObject().putOpt("status", "0"), null, null);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }

                            emitter.onComplete();
                        } else {
                            Logger2.info("退出登录失败，失败码：%1s，失败信息：%2s", result.b, result.c);

                            try {
                                e.a("user_logout_status", new JSONObject().putOpt("status", String.valueOf(result.b)), null, null);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }

                            emitter.onError(new ErrorCodeException(result.b, result.c));
                        }
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                resetUser();
                fetchVisitorLabels();
            }
        });
    }

    // The previous id is captured before the record is replaced, so the logout broadcast carries
    // the old id rather than "0".
    private void resetUser() {
        String previousUserId = String.valueOf(userInfo.userId);
        // A new UserInfo has id 0, so isLoggedIn turns false as soon as this line runs.
        userInfo = new UserInfo();
        preferences.edit().putString("key_acct_user", userInfo.toJson()).apply();
        clearLoginCookies();
        ProgressManager.getInstance().reload();
        AppUtils.sendLocalBroadcast(new Intent("action_reading_user_logout")
                .putExtra("key_previous_user_id", previousUserId));
    }

    // Loads the visitor's stored preferences and adds the id of every label whose isSet is true;
    // after resetUser the list starts out empty.
    private void fetchVisitorLabels() {
        com.bytedance.read.pages.interest.InterestDataManager.getInstance().loadPreferences(new Consumer<List<PreferenceModel>>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void accept(List<PreferenceModel> preferenceModels) throws Exception {
                for (PreferenceModel preferenceModel : preferenceModels) {
                    for (PreferenceModel.LabelModel labelModel : preferenceModel.labelModels) {
                        if (labelModel.isSet) {
                            userInfo.labelIds.add(labelModel.id);
                        }
                    }
                }
                // Saved once after the whole loop rather than once per label; on failure only an
                // error is logged and the labels stay empty.
                saveUserInfo(userInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("fetch visitor label failed: %s", throwable);
            }
        });
    }

    private void saveUserInfo(UserInfo userInfo) {
        preferences.edit().putString("key_acct_user", userInfo.toJson()).apply();
    }

    public void markUserActive() {
        // retry(3) resubscribes up to three times on error, so the request is tried at most four
        // times; a non-zero response code counts as a reply and is only logged.
        com.bytedance.read.user.api.UserApiClient.getApi().maskActive().retry(3L).subscribe(new Consumer<ApiResponse<Void>>() {
            @Override
            public void accept(ApiResponse<Void> response) throws Exception {
                if (response.code == 0) {
                    Logger2.info("mark user active successfully");
                } else {
                    Logger2.info("mark user active with code: %d", response.code);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("mark user active failed: %s", throwable);
            }
        });
    }

    public io.reactivex.Completable updateInterests(final List<Integer> idList) {
        // An empty id list completes at once without sending anything and without setting the
        // label flag.
        if (CollectionUtils.isEmpty(idList)) {
            return io.reactivex.Completable.complete();
        }
        return ApiClient.getApi().setUserPreference(new UserPreferenceRequest(idList))
                .flatMapCompletable(new Function<ApiResponse<UserPreferenceData>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(ApiResponse<UserPreferenceData> response) throws Exception {
                        if (response.isSuccess()) {
                            // The label flag is set on any successful response, while gender is
                            // changed only when the server also returns data.
                            markLabelSet();
                            if (response.data != null) {
                                userInfo.gender = response.data.gender;
                                saveUserInfo(userInfo);
                            }
                        } else {
                            throw new ErrorCodeException(response.code, response.message);
                        }
                        return io.reactivex.Completable.complete();
                    }
                });
    }

    // The new ids are saved locally before the request, so they stay saved even if updateInterests
    // fails.
    public io.reactivex.Completable saveLabels(List<PreferenceModel.LabelModel> labelModels) {//将标签保存到本地和服务器
        userInfo.labelIds.clear();
        for (PreferenceModel.LabelModel labelModel : labelModels) {
            userInfo.labelIds.add(labelModel.id);
        }
        saveUserInfo(userInfo);
        // The live labelIds list is passed, not a copy, so changes to it before the request is
        // built would be sent too.
        return updateInterests(userInfo.labelIds);
    }

    public void markLabelSet() {
        preferences.edit().putBoolean("key_user_label_has_set", true).apply();
    }

    // Defaults to false until markLabelSet has run at least once.
    public boolean hasSetLabels() {
        return preferences.getBoolean("key_user_label_has_set", false);
    }

    public void markFirstRequestDone() {
        preferences.edit().putBoolean("key_is_first_request", false).apply();
    }

    // Defaults to true until markFirstRequestDone writes false.
    public boolean isFirstRequest() {
        return preferences.getBoolean("key_is_first_request", true);
    }

    // Same local replacement as saveLabels but without any server request.
    public void cacheLabels(List<PreferenceModel.LabelModel> labelModels) {
        userInfo.labelIds.clear();
        for (PreferenceModel.LabelModel labelModel : labelModels) {
            userInfo.labelIds.add(labelModel.id);
        }
        saveUserInfo(userInfo);
    }

    //标签ID
    public List<Integer> getLabelIds() {
        // Returns the live list, so a caller's changes alter the in-memory record; they reach
        // storage only at the next save.
        return userInfo.labelIds;
    }

    // Serialized as JSON under key_acct_user; the SerializedName keys fix the stored field names,
    // so renaming a Java field keeps old caches readable.
    public static class UserInfo {
        @SerializedName("user_id")
        long userId = 0; //0 表示未登录
        @SerializedName("user_name")
        String userName = "";
        @SerializedName("avatar_url")
        String avatarUrl = "";
        @SerializedName("gender")
        int gender = 2;
        @SerializedName("avatar_type")
        int avatarType = 0;
        @SerializedName("is_vip")
        boolean vip = false;
        @SerializedName("login_by")
        int loginBy = -1;
        @SerializedName("free_ad")
        boolean freeAd = false;
        @SerializedName("free_ad_day")
        float freeAdDay = 0;
        @SerializedName("free_ad_expire")
        long freeAdExpire = 0;
        @SerializedName("free_ad_left")
        long freeAdLeft = 0;
        @SerializedName("user_label_id_set")
        List<Integer> labelIds = new ArrayList<>();

        public String toJson() {
            return JsonUtils.toJson(this);
        }
    }

    // Result of a code sign-in: an empty message means done, otherwise it holds the captcha image
    // that must be solved first.
    public static class LoginResult {
        public final String message;

        /**
         * Private, so only UserManager can create results.
         */
        private LoginResult(String message) {
            this.message = message;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either counts as a completed sign-in.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(message);
        }
    }
}
