/*
 * Answers getUserInfo with the user details UserManager loads at call time, wrapped in an
 * already-completed Single.
 */
package com.bytedance.read.hybrid.bridge.methods.user;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.user.UserManager;

import io.reactivex.Single;

/**
 * description :用户信息方法
 */

public class UserInfoMethod extends BaseBridgeMethod<UserManager.UserInfo, Void> {
    @Override
    protected Single<UserManager.UserInfo> handle(Callback2 callback, Void params) {

        // loadUserInfo runs right away, on whatever thread calls handle, before the Single is even
        // subscribed.
        return Single.just(UserManager.getInstance().loadUserInfo());
    }
}
