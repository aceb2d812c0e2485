/*
 * Builds and runs the "mine" page. It inflates the layout, sends each entry click to EventReporter
 * with a PageRecorder, then opens the matching screen through ReaderNavigator or Polaris. The user
 * area is drawn from MinePresenter's UserManager and switches between logged-in and logged-out
 * layouts. It is redrawn on resume and when a broadcast arrives. Logout goes through a confirm
 * dialog whose confirm button calls presenter.logout, and onLogoutResult handles the outcome.
 * Polaris balance data arrives through onSuccess, and onCreate must run before createContentView
 * because the views depend on the presenter.
 */
package com.bytedance.read.pages.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.article.common.debug.DebugUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.model.PolarisData;
import com.bytedance.read.R;
import com.bytedance.read.app.AppInfo;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.AutoUnregisterReceiver;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.pages.debug.DebugActivity;
import com.bytedance.read.pages.mine.presenter.MinePresenter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.BorderShadowLayout;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的页面
 */
public class MineFragment extends AbsFragment implements PolarisCallback<PolarisData>, ConfirmDialogBuilder.ConfirmDialogListener {
    /**
     * Shows the user name when logged in and a login prompt otherwise, as set in updateUserView.
     */
    private TextView nameOrLoginHintView;
    private TextView someHintView;
    private TextView interestNameView;
    private SimpleDraweeView avatarView;

    /**
     * Visible only while logged in; onLogoutResult hides it right after a successful logout.
     */
    private View logoutLayout;
    private ConstraintLayout userInfoLayout;
    private View arrowView;

    /**
     * Created in onCreate and used by createContentView, onResume, onConfirm and the receiver, so
     * none of them may run before onCreate.
     */
    private MinePresenter presenter;
    /**
     * Replaced by a new dialog on every click of the logout row.
     */
    private Dialog logoutDialog;

    /**
     * Shown only for logged-in users; updateUserView toggles it with the login state.
     */
    private View polarisLayout;
    /**
     * Assigned in initPolarisEntries and written only by onSuccess.
     */
    private TextView cashBalanceView;
    private TextView goldBalanceView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MinePresenter(this);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Pads the top by the status bar height so the content starts below it. Container is
        // dereferenced here, so despite @Nullable it must not be null.
        view.setPadding(0, ScreenUtils.getStatusBarHeight(container.getContext()), 0, 0);

        // Only debug builds show the debug entry; otherwise the row keeps whatever visibility the
        // layout gives it.
        if (DebugUtils.isDebug(getContext())) {
            ConstraintLayout clGoDebug = (ConstraintLayout) view.findViewById(R.id.cl_go_debug);
            clGoDebug.setVisibility(View.VISIBLE);
            clGoDebug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every click handler here calls ClickInstrumentation.onClick first, before
                    // its own work.
                    ClickInstrumentation.onClick(view);
                    Intent intent = new Intent(getActivity(), DebugActivity.class);
                    startActivity(intent);
                }
            });
        }

        view.findViewById(R.id.cl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                // Reports use PageRecorder("mine", module, action, parent), where the parent comes
                // from createPageRecorder.
                EventReporter.report("click", new PageRecorder("mine", "feedback", "enter", createPageRecorder()));
                ReaderNavigator.openFeedback(view.getContext());
            }
        });

        //阅读记录
        view.findViewById(R.id.cl_reading_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                EventReporter.report("click", new PageRecorder("mine", "recent", "enter", createPageRecorder()));
                // Navigation gets a second, fresh parent recorder rather than the one just
                // reported.
                ReaderNavigator.openReadingHistory(getActivity(), createPageRecorder());
            }
        });
        view.findViewById(R.id.cl_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                ReaderNavigator.openHelp(view.getContext());
            }
        });

        //关于番茄
        view.findViewById(R.id.cl_about_tomato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                EventReporter.report("click", new PageRecorder("mine", "update", "enter", createPageRecorder()));
                ReaderNavigator.openAbout(view.getContext());
            }
        });

        //当前版本
        TextView textView = (TextView) view.findViewById(R.id.tv_current_version);
        String versionName = AppInfo.getInstance(getContext()).getVersionName();
        // Drops the last dot-separated part, so "1.2.3" becomes "1.2". With no dot, lastIndexOf
        // returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
        String shortVersion = versionName.substring(0, versionName.lastIndexOf("."));
        textView.setText(String.format("%s", shortVersion));

        //阅读偏好
        view.findViewById(R.id.cl_reading_preferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                PageRecorder pageRecorder = new PageRecorder("mine", "profile", "enter", createPageRecorder());
                EventReporter.report("click", pageRecorder);
                // The same recorder that was reported is handed on to the label selection screen.
                ReaderNavigator.openLabelSelection(getActivity(), false, pageRecorder);
            }
        });
        //用户信息
        userInfoLayout = (ConstraintLayout) view.findViewById(R.id.cl_user_info);
        // Opens login. updateUserView disables this layout while logged in, so the handler only
        // fires for logged-out users.
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                PageRecorder pageRecorder = new PageRecorder("mine", "information", "login", createPageRecorder());
                EventReporter.report("click", pageRecorder);
                ReaderNavigator.openLogin(getActivity(), pageRecorder);
            }
        });
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head_portrait);
        nameOrLoginHintView = (TextView) view.findViewById(R.id.tv_name_or_login_hin);
        someHintView = (TextView) view.findViewById(R.id.tv_some_hint);
        logoutLayout = view.findViewById(R.id.ll_logout_layout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The enter event is reported before the dialog is built and shown.
                reportLogoutEnter();
                logoutDialog = createLogoutDialog();
                logoutDialog.show();
            }
        });
        interestNameView = (TextView) view.findViewById(R.id.tv_interest_name);
        arrowView = view.findViewById(R.id.iv_arrow_beside_head_portrait);

        polarisLayout = view.findViewById(R.id.mine_polaris_layout);

        // Draws at once from the current UserManager state, then asks the presenter to refresh.
        // The receiver redraws when the user-info response action arrives.
        updateUserView(presenter.getUserManager());
        presenter.refreshUserInfo();

        initPolarisEntries(view);
        return view;
    }

    /**
     * Returns early on a null manager, leaving the views as they were. Otherwise it sets text,
     * visibility and the avatar for the current login state and gender.
     */
    private void updateUserView(UserManager userManager) {
        if (userManager == null) {
            return;
        }
        if (userManager.isLoggedIn()) {
            // The name comes from the UserManager singleton, not the passed manager. A null or
            // empty name is shown as "".
            String userName = UserManager.getInstance().getUserName();
            if (StringUtils.isEmpty(userName)) {
                userName = "";
            }
            nameOrLoginHintView.setText(userName);
            someHintView.setText(getResources().getString(R.string.mine_login_hint));
            logoutLayout.setVisibility(View.VISIBLE);
            // Disabling the layout stops its login click handler from firing while a user is
            // logged in.
            userInfoLayout.setEnabled(false);
            arrowView.setVisibility(View.GONE);

            String avatarUrl = userManager.getAvatarUrl();
            // A remote avatar loads only for a non-empty URL, and the default-image branch below
            // can override it.
            if (!StringUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadImage(avatarView, avatarUrl);
            }
            polarisLayout.setVisibility(View.VISIBLE);
        } else {
            nameOrLoginHintView.setText(getResources().getString(R.string.mine_not_login_hint1));
            someHintView.setText(getResources().getString(R.string.mine_not_login_hint));
            logoutLayout.setVisibility(View.GONE);
            userInfoLayout.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
            polarisLayout.setVisibility(View.GONE);
        }
        // Gender 0 shows the girl label, 1 shows the boy label, and any other value clears the
        // label.
        int gender = userManager.getGender();
        if (gender == 0) {
            interestNameView.setText(getResources().getString(R.string.interest_girl));
        } else if (gender == 1) {
            interestNameView.setText(getResources().getString(R.string.interest_boy));
        } else {
            interestNameView.setText("");
        }


        // Logged out, a default image always loads: girl for gender 0, boy for any other value.
        // Logged in with avatar type 0, the logged-in default replaces the remote load started
        // above. The URI is a local resource URI built from the resource id.
        if (!UserManager.getInstance().isLoggedIn()) {
            int res = gender == 0 ? R.mipmap.pic_default_girl : R.mipmap.pic_default_boy;
            String url = "res://mipmap-xxhdpi/" + res;
            ImageLoader.loadImage(avatarView, url);
        } else {
            if (UserManager.getInstance().getAvatarType() == 0) {
                int res = gender == 0 ? R.mipmap.pic_default_girl_logined : R.mipmap.pic_default_boy_logined;
                String url = "res://mipmap-xxhdpi/" + res;
                ImageLoader.loadImage(avatarView, url);
            }
        }

    }

    //退出登陆回调
    public void onLogoutResult(Boolean value) {
        // Unboxing the Boolean throws NullPointerException if value is null. On success only the
        // logout row is hidden here; the rest of the user area changes on the next updateUserView.
        if (value) {
            logoutLayout.setVisibility(View.GONE);
            showLogoutToast();
            // UserManager is told of the logout only after the toast is shown.
            UserManager.getInstance().onLogoutSuccess();
        } else {
            ToastUtils.showToast("退出登录失败");
        }

    }

    /**
     * With both cancel flags false, neither the back key nor an outside touch closes the dialog,
     * so it ends only through onConfirm or onCancel.
     */
    private Dialog createLogoutDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getActivity());
        builder.setTitle("退出确认");
        builder.setMessage("退出后就没有阅读记录了哦！");
        builder.setConfirmText(getResources().getString(R.string.dialog_confirm_logout));
        builder.setCancelText(getResources().getString(R.string.dialog_negative));
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setDialogListener(this);
        return builder.create();
    }

    @Override
    public void onConfirm() {
        // Reports type "logout" with the confirm button text, then starts the logout through the
        // presenter.
        EventReporter.report("click", new PageRecorder("mine", "logout", "popup", createPageRecorder()).addParam("type", "logout").addParam("string", getResources().getString(R.string.dialog_confirm_logout)));
        presenter.logout();
    }

    @Override
    public void onCancel() {
        // Cancel only reports type "cancel" with the negative button text; nothing else changes.
        EventReporter.report("click", new PageRecorder("mine", "logout", "popup", createPageRecorder()).addParam("type", "cancel").addParam("string", getResources().getString(R.string.dialog_negative)));
    }

    private void showLogoutToast() {

        // Inflated with no parent because the toast owns the view. The toast shows centered for a
        // short time.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_logout_toast, null);
        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(root);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the receiver's registration with the fragment's destruction, so its callbacks stop
        // after onDestroy.
        actionReceiver.unregister();
    }


    /**
     * Listens for three actions; onAction ignores any other action.
     */
    private final AutoUnregisterReceiver actionReceiver = new AutoUnregisterReceiver("action_reading_user_gender_update",
            "action_reading_data_sync_option",
            "action_reading_user_info_response") {
        @Override
        public void onAction(@NonNull Context context, @NonNull Intent intent, @NonNull String action) {
            // The receiver is registered when the fragment is built, before onCreate and the views.
            if (presenter == null || nameOrLoginHintView == null) {
                return;
            }
            switch (action) {
                case "action_reading_user_gender_update":
                case "action_reading_data_sync_option":
                    // A gender update and a data sync option both trigger the same presenter
                    // refresh. Only the user-info response action redraws the views.
                    presenter.refreshUserInfo();
                    break;
                case "action_reading_user_info_response":
                    updateUserView(presenter.getUserManager());
                    break;
                default:
                    break;
            }
        }
    };

    private void reportLogoutEnter() {
        EventReporter.report("click", new PageRecorder("mine",
                "logout",
                "enter",
                createPageRecorder()
        ));
    }

    /**
     * Builds a new parent recorder from the host activity on each call, so every event gets its
     * own instance.
     */
    private PageRecorder createPageRecorder() {
        return ReportHelper.getPageRecorder(getActivity(), "mine");
    }

    private void initPolarisEntries(View container) {
        ((BorderShadowLayout) container.findViewById(R.id.mine_polaris_entries))
                .setShadow(DensityUtils.dp2px(container.getContext(), 8.0F), 0, DensityUtils.dp2px(container.getContext(), 7.0F), Color.parseColor("#0d000000"), 0.2f);

        container.findViewById(R.id.polaris_entry_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Each entry passes a page number and the source "mine" to Polaris. Gold and
                // income history both pass 4.
                Polaris.openPolarisPage(v.getContext(), 5, "mine");
            }
        });

        container.findViewById(R.id.polaris_entry_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // 金币中心
                Polaris.openPolarisPage(v.getContext(), 4, "mine");
            }
        });

        container.findViewById(R.id.polaris_entry_manage_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                Polaris.openPolarisPage(v.getContext(), 11, "mine");
            }
        });

        container.findViewById(R.id.polaris_entry_invite_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // 邀请好友
                Polaris.openPolarisPage(v.getContext(), 1, "mine");
            }
        });

        container.findViewById(R.id.polaris_entry_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // 奖励提现
                Polaris.openPolarisPage(v.getContext(), 10, "mine");
            }
        });

        container.findViewById(R.id.polaris_entry_income_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // 奖励历史
                Polaris.openPolarisPage(v.getContext(), 4, "mine");
            }
        });

        // These must be assigned before registerCallback below.
        cashBalanceView = ((TextView) container.findViewById(R.id.polaris_cash_balance));
        goldBalanceView = ((TextView) container.findViewById(R.id.polaris_gold_balance));

        // Registration comes last so that cashBalanceView and goldBalanceView are already assigned
        // when onSuccess writes to them.
        Polaris.registerCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh Polaris data on every resume; results come back through onSuccess.
        Polaris.refreshData(true, null);
        // Redraws the user area on each resume, picking up login changes made on other screens.
        updateUserView(presenter.getUserManager());
    }

    @Override
    public void onSuccess(PolarisData data) {
        // A null result is ignored. Cash and gold are each updated only when present, so a missing
        // part keeps its previous text.
        if (data == null) {
            return;
        }
        if (data.cash != null) {
            // Cash amount is in hundredths: 1234 becomes 12.34 and prints "12.34". The double
            // casts avoid integer division, and format uses the default locale.
            cashBalanceView.setText(String.format("%.2f", (double) data.cash.amount / (double) 100));
        }
        if (data.gold != null) {
            // Gold is shown as the raw integer amount, with no scaling.
            goldBalanceView.setText(String.valueOf(data.gold.amount));
        }
    }

    @Override
    public void onFailed(int i, String s) {

    }
}
