package com.bytedance.read.pages.mine.presenter;

import android.app.Activity;

import com.bytedance.read.pages.mine.LoginActivity;
import com.bytedance.read.pages.mine.helper.DataSyncManager;
import com.bytedance.read.pages.mine.helper.LoginHelper;

/**
 * LoginActivity's sign-in (LoginHelper's work under the names the activity calls) and the merge
 * of the guest's data that the user confirms after signing in.
 */
public class LoginPresenter extends LoginHelper {
    private final LoginActivity activity;

    public LoginPresenter(LoginActivity activity) {
        super(null);
        this.activity = activity;
    }

    @Override
    protected void onResult(int code, String hint, byte[] captcha) {
        activity.onLoginResult(code, hint, captcha);
    }

    @Override
    protected Activity getActivity() {
        return activity;
    }

    /** A new attempt drops what a previous one left running. */
    public void onLoginClick() {
        DataSyncManager.getInstance().reset();
    }

    public void sendVerificationCode(String phone, String captcha) {
        requestVerificationCode(phone, captcha);
    }

    public void loginByWechat() {
        wechatLogin();
    }

    public void confirmSync() {
        DataSyncManager.getInstance().setSyncCallback(new DataSyncManager.SyncCallback() {
            @Override
            public void onResult(int result) {
                activity.onSyncResult(result);
            }
        });
    }

    public void syncLocalData() {
        DataSyncManager.getInstance().startSync();
    }

    public void syncRemoteData() {
        DataSyncManager.getInstance().startUpload();
    }

    public void cancelSync() {
        DataSyncManager.getInstance().reset();
    }
}
