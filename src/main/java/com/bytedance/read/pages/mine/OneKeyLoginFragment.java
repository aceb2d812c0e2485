/*
 * Offers login with a number and carrier name supplied by OneKeyLoginHelper. A tap shows a loading
 * dialog and subscribes to UserManager's oneKeyLogin. Success logs the result and asks the helper
 * to sync and refresh user data, and onSyncResult then closes the activity or falls back. Failure,
 * or the link to use another method, replaces this fragment with LoginFragment tagged with
 * fragment_from, so that screen's back button returns here. The subscription is kept so that
 * onDestroy can dispose of it.
 */
package com.bytedance.read.pages.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.util.Logger;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.pages.mine.helper.DataSyncManager;
import com.bytedance.read.pages.mine.helper.OneKeyLoginHelper;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.PrivacyTextUtils;
import com.bytedance.read.util.StatusBarUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.LoadingDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class OneKeyLoginFragment extends AbsFragment {

    private TextView carrierTypeText;
    private TextView mobileNumText;
    private TextView privacyText;
    private TextView loginButton;
    private FragmentManager fragmentManager;
    private OneKeyLoginHelper loginHelper;
    private LoadingDialog loadingDialog;
    private String fromPage;
    /**
     * Holds the subscription from the most recent login tap; each tap overwrites it.
     */
    private Disposable loginDisposable;

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater viewInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View contentView = viewInflater.inflate(R.layout.fragment_onekey_login, viewGroup, false);
        contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(viewGroup.getContext()), 0, 0);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHelper = new OneKeyLoginHelper(this);
        // The login source comes from the "from" argument, defaulting to empty, and is reported as
        // login_from.
        fromPage = getArguments().getString("from", "");
    }

    private void initViews(View contentView) {
        carrierTypeText = contentView.findViewById(R.id.onekey_login_carrier_type);
        mobileNumText = contentView.findViewById(R.id.onekey_login_mobile_num);
        privacyText = contentView.findViewById(R.id.onekey_login_user_privacy);
        loginButton = contentView.findViewById(R.id.onekey_login_tv);

        // Back here always closes the activity, unlike LoginFragment, which may swap fragments.
        contentView.findViewById(R.id.onekey_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(getActivity());
            }
        });
        contentView.findViewById(R.id.onekey_login_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Logged without login_type, since false is passed, before switching to SMS login.
                logEvent("login_verify_code_pick", false, null);
                switchToLoginFragment();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The dialog is shown before subscribing. On success it stays up until
                // onSyncResult dismisses it, and on error the error handler dismisses it.
                showLoading();
                logEvent("login_click", true, null);
                // The Action runs when the login stream completes and the Consumer runs on error;
                // either one may arrive after the user has left, which onDestroy guards against.
                loginDisposable = UserManager.getInstance().oneKeyLogin().subscribe(new Action() {
                    @Override
                    public void run() {
                        Logger.info("OneKeyLoginFragment", new Object[]{"一键登录成功"});
                        logEvent("login_result", true, "success");
                        loginHelper.syncUserData();
                        loginHelper.refreshUserData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the dialog is dismissed, a toast is shown, the failure is
                        // logged, and the user is moved to SMS login.
                        dismissLoading();
                        ToastUtils.showToast(getResources().getString(R.string.onekey_login_login_fail));
                        logEvent("login_result", true, "fail");
                        switchToLoginFragment();
                    }
                });
            }
        });

        mobileNumText.setText(OneKeyLoginHelper.getMobileNumber());
        carrierTypeText.setText(String.format(
                getResources().getString(R.string.onekey_login_carrier_type),
                OneKeyLoginHelper.getCarrierName()));
        // The carrier name is passed for the privacy text, whereas LoginFragment passes null.
        privacyText.setText(PrivacyTextUtils.buildPrivacyText(this, OneKeyLoginHelper.getCarrierName()));
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("登录中");
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * SYNC_SUCCESS closes the activity, and SYNC_FAILED falls back to SMS login. Any other code
     * leaves the loading dialog showing.
     */
    public void onSyncResult(int result) {
        switch (result) {
            case DataSyncManager.SYNC_SUCCESS:
                ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(getActivity());
                dismissLoading();
                break;
            case DataSyncManager.SYNC_FAILED:
                ToastUtils.showToast(getResources().getString(R.string.onekey_login_login_fail));
                dismissLoading();
                switchToLoginFragment();
                break;
        }
    }

    /**
     * login_type is added as one_click only when isOneKeyLogin is true, and result only when
     * non-null. Errors are logged instead of thrown.
     */
    private void logEvent(String event, boolean isOneKeyLogin, String result) {
        JSONObject extraObject = new JSONObject();
        try {
            extraObject.putOpt("login_from", fromPage);
            if (isOneKeyLogin) {
                extraObject.putOpt("login_type", "one_click");
            }
            if (result != null) {
                extraObject.putOpt("result", result);
            }
            EventReporter.reportEvent(event, extraObject);
        } catch (Exception e) {
            Logger.error("无法保存Page信息，error = %s", e);
        }
    }

    /**
     * Replaces this fragment in the same container. The fragment_from argument makes
     * LoginFragment's back button return here instead of closing the activity.
     */
    private void switchToLoginFragment() {
        fragmentManager = getFragmentManager();
        Fragment fragment = new LoginFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_from", "OneKeyLoginFragment");
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment, ((LoginFragment) fragment).getPageName());
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs a login_show event with login_type one_click.
        logEvent("login_show", true, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A login answer that comes after the screen is gone would touch a detached fragment.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }
}
