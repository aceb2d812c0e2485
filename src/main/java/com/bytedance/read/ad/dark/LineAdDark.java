/*
 * Shows an ad as one line of a reader page. It wraps a DarkAdLayout filled from the AdModel, and
 * render attaches that view into the page's FrameLayout at the line's top offset. Becoming visible
 * reports show events and track URLs, then binds a download-status listener keyed by the layout's
 * hash code. That listener rewrites the action button text as a download moves on, and it is
 * unbound when the line becomes invisible, detaches or is recycled. Clicks outside the button go
 * through handleOtherClick, or become button clicks for download ads when the amplified click area
 * setting is on. The button dispatches by ad type in handleCreativeButtonClick.
 */
package com.bytedance.read.ad.dark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.read.R;
import com.bytedance.read.ad.dark.download.AdDownloadManager;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.ad.dark.report.TrackUrlInfo;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.read.widget.DarkAdLayout;
import com.ss.android.download.api.a.c;
import com.ss.android.download.api.b.e;
import com.ss.android.downloadlib.g;

public class LineAdDark extends Line {

    /**
     * Built on the application context. Actions that need an Activity use getContext(), which
     * prefers the reader's current activity.
     */
    private final DarkAdLayout adLayout;
    private final AdModel adData;
    /**
     * Reset on every bind and set true only by onDownloadFinished. While it is true, clicks
     * outside the button take the button path.
     */
    private boolean hasDownloadFinished = false;

    /**
     * Style 2 marks a text ad and 3 any other ad. The detach listener unbinds download updates
     * when the view leaves the window. initLayout runs last because it reads adData and wires the
     * click listeners.
     */
    public LineAdDark(Context context, AdModel adData, boolean isText) {
        adLayout = new DarkAdLayout(context.getApplicationContext(), isText);
        this.adData = adData;
        setStyle(isText ? 2 : 3);
        adLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                unBindDownloadStatusListener();
            }
        });
        initLayout();
    }


    /**
     * The show event and track URLs are reported on every call. reportShow "show" fires only once
     * per layout, because the tag set to Object.class marks it and is never cleared here.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        sendEvent("show", getShowRefer());
        AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getTrackUrlList(), adData.getId(), adData.getLogExtra()));
        Logger2.info("广告当前可见，title = %s", adData.getTitle());
        if (adLayout.getTag() == null) {
            adLayout.setTag(Object.class);
            AdEventReporter.reportShow(getReaderActivity(), getBookId(), "show", String.valueOf(adData.getId()), "AT");
        }
        bindDownloadStatusChangeListener();
    }

    /**
     * Sends show_over with the same video/image refer used for show, and stops download updates
     * while off screen.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();
        sendEvent("show_over", getShowRefer());
        Logger2.info("广告当前不可见，title = %s", adData.getTitle());
        unBindDownloadStatusListener();
    }

    /**
     * A null adData leaves the layout empty and without click listeners. Only the first image of
     * the list is used.
     */
    private void initLayout() {
        if (adData == null) {
            return;
        }
        if (adData.getImageList() != null && !adData.getImageList().isEmpty()) {
            adLayout.setImageUrl(adData.getImageList().get(0).getUrl());
        }
        adLayout.setTitle(adData.getTitle());
        adLayout.setDesc(adData.getDescription());
        adLayout.setAdFrom(adData.getSource());
        adLayout.setHasVideo(adData.hasVideo());
        // Supported types show the ad's own button text, and all other types show a fixed label.
        // The icon comes from getLeftTextDrawable either way.
        if (isSupportAdType()) {
            adLayout.setActionButton(adData.getButtonText(), getLeftTextDrawable());
        } else {
            adLayout.setActionButton("查看详情", getLeftTextDrawable());
        }
        initViewClickListener();
    }

    /**
     * True for exactly four types: app, form, action and web. Null, empty or any other type gives
     * false.
     */
    private boolean isSupportAdType() {
        if (adData != null) {
            String type = adData.getType();
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "app":
                    case "form":
                    case "action":
                    case "web":
                        return true;
                }
            }
        }
        return false;

    }

    /**
     * Each listener outside the button first calls shouldClickAsCreativeButton. When that returns
     * true it has already handled and reported the click, so the listener returns without sending
     * its own event. The button always reports a reportShow "click" after handling.
     */
    private void initViewClickListener() {
        adLayout.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) { // 是下载类广告，转成按钮点击
                    return;
                }
                handleOtherClick("title");
                sendEvent("click", "title");
            }
        });
        adLayout.setDescOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) {
                    return;
                }
                handleOtherClick("subtitle");
                sendEvent("click", "subtitle");
            }
        });
        adLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) {
                    return;
                }
                // The image refer is "video" or "image", depending on hasVideo.
                handleOtherClick(getShowRefer());
                sendEvent("click", getShowRefer());
            }
        });
        adLayout.setAdFromOnCLickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) {
                    return;
                }
                handleOtherClick("name");
                sendEvent("click", "name");
            }
        });
        adLayout.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                handleCreativeButtonClick();
                AdEventReporter.reportShow(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT");
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) {
                    return;
                }
                handleOtherClick("blank");
                sendEvent("click", "blank");
            }
        });
    }

    private g getDownloader() {
        return g.a(adLayout.getContext());
    }

    /**
     * 点击除按钮之外的区域
     */
    private void handleOtherClick(String refer) {
        // Once a download has finished, a click anywhere goes to the button path, which also
        // reports the click track URLs. The reportShow "click" below is sent in both branches.
        if (hasDownloadFinished) {
            handleCreativeButtonClick();
        } else {
            AdActionHelper.handleAdClick(getContext(), adData, refer);
            AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getClickTrackUrlList(), adData.getId(), adData.getLogExtra(), true));
        }
        AdEventReporter.reportShow(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT");
    }

    /**
     * @return 是否转成按钮点击
     */
    private boolean shouldClickAsCreativeButton() {
        // Both conditions are needed. When they hold, this method already handles and reports the
        // click, so callers must skip their own handling.
        if (isDownloadAd() && ReadingSettings.isClickAreaAmplified()) {
            handleCreativeButtonClick();
            AdEventReporter.reportShow(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT");
            return true;
        }
        return false;
    }

    private void handleCreativeButtonClick() {
        // Click track URLs are reported before the type check, so they are sent even when type is
        // empty.
        AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getClickTrackUrlList(), adData.getId(), adData.getLogExtra(), true));
        String type = adData.getType();
        if (TextUtils.isEmpty(type)) {
            Logger2.error("广告数据异常，type为空");
            return;
        }
        switch (type) {
            case "web":
                AdActionHelper.handleAdClick(getContext(), adData, "more_button");
                sendEvent("click", "more_button");
                break;
            case "app":
                // An app ad with no download URL is handled like a web ad click.
                if (TextUtils.isEmpty(adData.getDownloadUrl())) {
                    AdActionHelper.handleAdClick(getContext(), adData, "more_button");
                } else {
                    Runnable downloadTask = new Runnable() {
                        @Override
                        public void run() {
                            AdDownloadManager.getInstance().startDownload(adData.getDownloadUrl(), adData.getId(),
                                    2, createDownloadEventConfig(), createDownloadController());
                        }
                    };
                    // The download starts at once on Wi-Fi or when a task for this URL already
                    // exists. Otherwise it runs only if the user confirms the dialog.
                    if (isWiFiNetwork() || AdDownloadManager.getInstance().hasDownloadTask(adData.getDownloadUrl())) {
                        downloadTask.run();
                    } else {
                        showDownloadConfirmDialog(downloadTask);
                    }
                }
                break;
            case "action":
                // call_button is always sent. click_call is sent only when there is a number, and
                // without one the landing page opens.
                sendEvent("click", "call_button");
                if (!TextUtils.isEmpty(adData.getPhoneNumber())) {
                    sendEvent("click_call", "call_button");
                    AdActionHelper.callPhoneNumber(getContext(), adData.getPhoneNumber());
                } else {
                    AdActionHelper.openLanding(getContext(), adData);
                }
                break;
            case "form":
                AdActionHelper.openSubmitDialog(getContext(), adData);
                sendEvent("click", "reserve_button");
                break;
            // Unknown types are logged and still open the landing page, so every non-empty type
            // leads to some screen.
            default:
                Logger2.error("广告数据异常，不支持 type = %s", type);
                AdActionHelper.openLanding(getContext(), adData);
                break;
        }
    }

    private boolean isWiFiNetwork() {
        return NetworkUtils.e(adLayout.getContext()) == NetworkUtils.NetworkType.WIFI;
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user has to pick a
     * button. Cancel does nothing, and the runnable runs only on confirm.
     */
    private void showDownloadConfirmDialog(@NonNull final Runnable runnable) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(getReaderActivity());
        dialog.setTitleRes(R.string.download_hint_title);
        dialog.setMessageRes(R.string.download_hint_msg);
        dialog.setConfirmTextRes(R.string.confirm);
        dialog.setCancelTextRes(R.string.dialog_negative);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                runnable.run();
            }
        });
        dialog.show();
    }

    private com.ss.android.download.api.a.a_2 createDownloadController() {
        return new com.ss.android.downloadad.api.a.a.a_2()
                .a(1)
                .b(0)
                .a(true)
                .b(com.ss.android.adwebview.AdWebViewSettings.getDownloadSettings().isEnabled())
                .c(true)
                .c(0)
                .d(true)
                .a();
    }

    private com.ss.android.downloadad.api.a.b createDownloadEventConfig() {
        return new com.ss.android.downloadad.api.a.b.a()
                .d("novel_ad")
                .a("novel_ad")
                .g("novel_ad")
                .h("novel_ad")
                .b("novel_ad")
                .i("novel_ad")
                .f("novel_ad")
                .e("novel_ad")
                .c("embeded_ad")
                .l("click")
                .o("click_continue")
                .p("click_install")
                .q("click_open")
                .n("click_pause")
                .m("click_start")
                .t("download_failed")
                .a();
    }

    /**
     * Restores the ad's own button text and icon. The download listener calls it for the idle,
     * started and failed states.
     */
    private void setDefaultActionButton() {
        adLayout.setActionButton(adData.getButtonText(), getLeftTextDrawable());
    }

    /**
     * Ads without a download URL never bind, so there is nothing to remove. The URL and
     * adLayout.hashCode() are the same key pair used when binding.
     */
    private void unBindDownloadStatusListener() {
        if (TextUtils.isEmpty(adData.getDownloadUrl())) {
            return;
        }
        getDownloader().a(adData.getDownloadUrl(), adLayout.hashCode());
    }

    private boolean isDownloadAd() {
        return "app".equals(adData.getType());
    }

    /**
     * hasDownloadFinished is reset before the early return, so non-download ads always keep it
     * false. Only "app" ads with a download URL register the callbacks below.
     */
    private void bindDownloadStatusChangeListener() {
        hasDownloadFinished = false;
        if (!isDownloadAd() || TextUtils.isEmpty(adData.getDownloadUrl())) {
            return;
        }
        getDownloader().a(adLayout.hashCode(), new com.ss.android.download.api.a.d() {
            @Override
            public void onIdle() {
                Logger2.info("广告, 下载类，没有开始下载，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadStart(@NonNull c model, @Nullable com.ss.android.download.api.a.a_2 controller) {
                Logger2.info("广告, 下载类，开始下载，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadActive(e info, int percent) {
                Logger2.info("广告, 下载类，正在下载，title = %s, percent = %s", adData.getTitle(), percent);
                // The percent fills the already_download_percent format string. For example, 42 is
                // passed as "42".
                adLayout.setActionText(adLayout.getResources().getString(R.string.already_download_percent, String.valueOf(percent)));
            }

            @Override
            public void onDownloadPaused(e info, int percent) {
                Logger2.info("广告, 下载类，下载暂停，title = %s, percent = %s", adData.getTitle(), percent);
                // A paused download shows a fixed resume label until another state callback
                // changes it.
                adLayout.setActionText("继续下载");
            }

            @Override
            public void onDownloadFailed(e info) {
                Logger2.info("广告, 下载类，下载失败，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadFinished(e info) {
                Logger2.info("广告, 下载类，下载完成，title = %s", adData.getTitle());
                adLayout.setActionText(adLayout.getResources().getString(R.string.install_immediately));
                // onInstalled does not clear this flag, so after install, clicks outside the
                // button still take the button path.
                hasDownloadFinished = true;
            }

            @Override
            public void onInstalled(e info) {
                Logger2.info("广告, 下载类，安装完成，title = %s", adData.getTitle());
                // After install the button shows a fixed open label instead of the install text.
                adLayout.setActionText("立即打开");
            }
        }, adData.toDownloadModel());
    }

    private String getShowRefer() {
        return adData.hasVideo() ? "video" : "image";
    }

    /**
     * The type is matched ignoring case here, while isDownloadAd compares "app" exactly. Every
     * type other than app gets no icon.
     */
    private Drawable getLeftTextDrawable() {
        if ("app".equalsIgnoreCase(adData.getType())) {
            return ContextCompat.getDrawable(getContext(), R.drawable.icon_download);
        }
        return null;
    }

    /**
     * Measures lazily only while no height exists yet. It uses the full screen width EXACTLY and
     * at most the screen height. For example, on a 1080x1920 screen the width is fixed at 1080 and
     * the height is capped at 1920. Later calls return the stored height.
     */
    @Override
    public float getMeasuredHeight() {
        if (adLayout.getMeasuredHeight() <= 0) {
            int viewWidth = adLayout.getResources().getDisplayMetrics().widthPixels;
            int heightSpec = View.MeasureSpec.makeMeasureSpec(adLayout.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
            adLayout.measure(widthSpec, heightSpec);
        }
        return adLayout.getMeasuredHeight();
    }

    @Override
    public void render(FrameLayout layout, Canvas canvas, Paint paint) {
        View view = getView();
        if (view == null) {
            return;
        }
        // A view can have only one parent, so it is removed before being added to this page.
        // Layout params that are already FrameLayout params are reused with their old top margin.
        // New params take the line's top from getRectF().
        if (view.getParent() != layout) {
            ViewUtils.removeFromParent(view);
            FrameLayout.LayoutParams layoutParams;
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = (int) getRectF().top;
            }
            layout.addView(view, layoutParams);
        }
        // Runs on every render, passing whether the reader theme id equals 5.
        adLayout.updateTheme(ReaderSettings.getInstance().getTheme() == 5);
    }

    @Nullable
    @Override
    public View getView() {
        return adLayout;
    }

    private void sendEvent(String tag, String refer) {
        boolean isAppAd = "app".equalsIgnoreCase(adData.getType());
        // The app flag is matched ignoring case, like getLeftTextDrawable.
        AdEventReporter.reportAdEvent(adData.getId(), "novel_ad", tag, refer, adData.getLogExtra(), isAppAd);
    }

    @Nullable
    private Activity getReaderActivity() {
        return ReaderTracker.getInstance().getCurrentActivity();
    }

    @NonNull
    private Context getContext() {
        // Falls back to the layout's application context when the tracker has no current activity,
        // which keeps the @NonNull contract.
        Context context = getReaderActivity();
        return context == null ? adLayout.getContext() : context;
    }

    private String getBookId() {
        return ReaderTracker.getInstance().getCurrentBookId();
    }

    /**
     * Stops download updates and clears the layout's child views when the line is recycled.
     */
    @Override
    public void onRecycle() {
        super.onRecycle();
        unBindDownloadStatusListener();
        adLayout.removeAllViews();
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // The same "AT" string is passed as the last argument of every reportShow call here.
        return "AT";
    }
}
