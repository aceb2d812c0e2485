/*
 * Passes the mine tab's profile refresh and sign-out on to the shared UserManager. Only sign-out
 * reports back, handing the fragment true or false on the main thread once logout completes or
 * fails.
 */
package com.bytedance.read.pages.mine.presenter;

import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.mine.MineFragment;
import com.bytedance.read.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * The mine tab's user: profile refresh and sign-out, whose result reaches the fragment on the main
 * thread.
 */
public class MinePresenter {
    private final MineFragment fragment;

    public MinePresenter(MineFragment fragment) {
        this.fragment = fragment;
    }

    public UserManager getUserManager() {
        return UserManager.getInstance();
    }

    /**
     * Fire-and-forget: no result of the refresh comes back through this presenter.
     */
    public void refreshUserInfo() {
        UserManager.getInstance().refreshUserInfo();
    }

    public void logout() {
        UserManager.getInstance().logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // true arrives only after logout completes; a failure is logged and
                        // delivered as false, and either way the fragment decides what to show.
                        fragment.onLogoutResult(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("退出登录失败：%1s", throwable);
                        fragment.onLogoutResult(false);
                    }
                });
    }
}
