package com.bytedance.read.hybrid.bridge.methods.user;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.user.UserManager;

import io.reactivex.w;

/**
 * description :用户信息方法
 */

public class UserInfoMethod extends BaseBridgeMethod<UserManager.UserInfo, Void> {
    /**
     * Loads the user info at call time, so a change of user shows up on the next call.
     */
    @Override
    protected w<UserManager.UserInfo> handle(Callback2 callback, Void params) {

        return w.a(UserManager.getInstance().loadUserInfo());
    }
}
