/*
 * Builds and runs one sponsored ad that fills a page slot ahead of a chapter in the reader, from
 * filling its view out of an AdModel to reporting show, click and show_over events. The
 * constructor fills the layout and registers an attach listener; attaching adds an autoplay video
 * view on Wi-Fi, and each time the line becomes visible it tries to play that video, starts a
 * 3-second countdown that locks the go-next control, reports impressions and binds a download
 * listener for app ads. Clicks go to handleOtherClick or handleCreativeButtonClick depending on ad
 * type, download progress and an amplified-click setting. Shared state: isCountDownTimerFinished
 * gates isInteractive and the go-next click, hasDownloadFinished makes area clicks act like the
 * button, and startVisibleTime feeds the show_over duration.
 */
package com.bytedance.read.reader.ad.front;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.read.R;
import com.bytedance.read.ad.dark.AdActionHelper;
import com.bytedance.read.ad.dark.download.AdDownloadManager;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.ad.dark.report.TrackUrlInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.ss.android.download.api.b.e;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 封装暗投章前广告数据的 Line 对象，包括创建数据、上报统计等
 */
public class FrontChapterDarkLine extends Line implements FrontChapterLine {
    private static final long ONE_SECOND_MILLIS = 1000;              // 1秒
    private final FrontChapterAdView adLayout;                       // 广告View
    private final AdModel adData;                                    // 广告数据
    /**
     * Non-null only while a countdown runs; onFinish sets it back to null so a later showing can
     * start a new one.
     */
    private CountDownTimer countDownTimer;                           // 倒计时控制器
    /**
     * Read by isInteractive and the go-next click; set false when a video starts and true when the
     * countdown ends, or at once when no video plays.
     */
    private boolean isCountDownTimerFinished = false;                // 倒计时是否完成
    /**
     * Label shown on the go-next control; starts as the next-chapter string and setTargetPageIndex
     * may switch it to the previous-chapter string.
     */
    private String nextText;                                         // "跳转下一章"
    /**
     * Set through updateChapterId; used for the chapter title lookup, the manager call in
     * onVisible and the chapter_changed broadcast.
     */
    private String chapterId;
    /**
     * 0 selects the next-chapter label, any other value the previous-chapter label; sent as
     * target_page_index when the reader is told to change chapter.
     */
    private int targetChapterPageIndex;
    /**
     * Created only by addVideoView, for an autoplay video ad on Wi-Fi; while it is null,
     * tryPlayVideoIfPossible unlocks the go-next control immediately.
     */
    private FrontChapterVideoAd videoHelper;
    /**
     * Set by the onDownloadFinished callback and reset on every bind; while true, clicks on
     * non-button areas run the button action instead.
     */
    private boolean hasDownloadFinished = false;                     //下载类广告的下载情况
    /**
     * Stays -1 until the first onVisible, so getExtraObject adds no duration to a show_over sent
     * before any showing.
     */
    private long startVisibleTime = -1;                              //控件可见的起始时间，可见时更新


    /**
     * Fills the ad view from the model once; initLayout also registers the attach listener that
     * sets up the video and the countdown.
     */
    public FrontChapterDarkLine(Application application, AdModel adModel) {
        this.adData = adModel;
        adLayout = new FrontChapterAdView(application);
        nextText = application.getString(R.string.continue_next_chapter);
        setStyle(3);
        initLayout();
    }

    @Override
    public float getMeasuredHeight() {
        // Takes the height of the reader's page-margins rectangle, so the ad fills the page's
        // content area rather than one text line.
        return ReaderSettings.getInstance().getPageMargins().height();
    }

    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    public void render(FrameLayout parent, Canvas canvas, Paint paint) {
        View v = getView();
        if (v == null) {
            return;
        }

        // Moves the view only when it sits in another container; FrameLayout params already on it
        // are kept, else it fills the parent both ways.
        if (v.getParent() != parent) {
            ViewUtils.removeFromParent(v);
            FrameLayout.LayoutParams layoutParams = v.getLayoutParams() instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) v.getLayoutParams() : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(v, layoutParams);
        }
        // Runs on every render so the ad follows changes to the reader theme.
        adLayout.applyReaderTheme();

        // 重新获取下一章标题
        refreshLazyTitleData();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Start time for the duration that the next show_over event carries.
        startVisibleTime = SystemClock.elapsedRealtime();
        refreshLazyTitleData();
        tryPlayVideoIfPossible();
        // Passes the current book id and this line's chapterId to
        // FrontChapterAdManager.recycleLine on each showing.
        FrontChapterAdManager.getInstance().recycleLine(getBookId(), chapterId);
        AppUtils.sendLocalBroadcast(new Intent("action_reading_dismiss_reader_dialog"));
        // The show event and the track URLs go out on every showing; the refer is "video" or
        // "image" from getShowRefer.
        sendEvent("show", getShowRefer());
        AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getTrackUrlList(), adData.getId(), adData.getLogExtra()));
        Logger2.info("广告当前可见，title = %s", adData.getTitle());

        // 首次可见时，上报一次展现
        if (adLayout.getTag() == null) {
            // A non-null tag marks that the AT/front show report has already gone out for this
            // view, so later showings skip it.
            adLayout.setTag(Object.class);
            AdEventReporter.reportShowWithType(getReaderActivity(), getBookId(), "show", String.valueOf(adData.getId()), "AT", "front");
        }
        // Binding comes after the reports and resets hasDownloadFinished; the callbacks then
        // refresh the button text from the download state.
        bindDownloadStatusChangeListener();
    }

    /**
     * Called from onVisible and from the attach callback and needs both attached and visible, so
     * whichever of the two happens last starts playback.
     */
    private void tryPlayVideoIfPossible() {
        if (!isAttachedToWindow) {
            Logger2.info("暂不启动播放，暗投章前广告, -> %s 还没有被添加到windows", adData.getTitle());
            return;
        }

        if (!isVisible()) {
            Logger2.info("暂不启动播放，暗投章前广告, -> %s 当前不可见", adData.getTitle());
            return;
        }

        if (videoHelper != null) {
            Logger2.info("暗投章前广告 -> %s 视频启动播放", adData.getTitle());
            videoHelper.playVideo();

            // 禁用掉下一章的文字
            adLayout.getGoNextChapterView().setEnabled(false);
            isCountDownTimerFinished = false;
            startCountDownTimer();
        } else {
            Logger2.info("暗投章前广告 -> %s 不播放视频了", adData.getTitle());
            // With no video there is nothing to wait for, so the control and isInteractive unlock
            // at once.
            adLayout.getGoNextChapterView().setEnabled(true);
            isCountDownTimerFinished = true;
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // show_over carries the time since the last onVisible; the download listener is dropped so
        // a hidden ad stops taking updates.
        sendEvent("show_over", getShowRefer());
        unBindDownloadStatusListener();
        Logger2.info("暗投章前广告不可见 -> " + adData.getTitle());
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        unBindDownloadStatusListener();
        // Clears every child of the ad layout, the video view included, and stops playback if a
        // video helper exists.
        adLayout.removeAllViews();
        if (videoHelper != null) {
            videoHelper.stopVideo();
        }
    }

    @Override
    public void updateChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public String getCurrentChapterId() {
        return chapterId;
    }

    @Override
    public void setTargetPageIndex(int targetChapterPageIndex) {
        this.targetChapterPageIndex = targetChapterPageIndex;
        // The new label shows the next time updateGoNextText runs; text already on screen is not
        // refreshed here.
        if (targetChapterPageIndex == 0) {
            this.nextText = adLayout.getResources().getString(R.string.continue_next_chapter);
        } else {
            this.nextText = adLayout.getResources().getString(R.string.continue_prev_chapter);
        }
    }

    @Override
    public boolean isInteractive() {
        // False while the countdown runs; true once it ends, or right away when no video plays.
        return isCountDownTimerFinished;
    }

    /**
     * Set by the attach listener; tryPlayVideoIfPossible reads it to avoid playing before the view
     * is in a window.
     */
    private boolean isAttachedToWindow = false;

    private void initLayout() {
        // A null model leaves the view unfilled, with no click or attach listeners.
        if (adData == null) {
            return;
        }


        // 1. 设置 imageView
        if (adData.getImageList() != null && !adData.getImageList().isEmpty()) {
            adLayout.setImageUrl(adData.getImageList().get(0).getUrl());
        }

        // 2. 设置 title
        adLayout.setTitle(adData.getTitle());

        // 3. 设置 desc
        adLayout.setDesc(adData.getDescription());

        // 4. 设置 广告来源
        adLayout.setAdFrom(adData.getSource() + " 赞助正版章节");

        // The play icon follows hasVideo alone, even when autoplay or Wi-Fi rules keep the video
        // from being added.
        adLayout.setPlayVisible(adData.hasVideo());


        // 5. 设置 button 按钮
        if (isSupportAdType()) {
            adLayout.setActionTextAndIcon(adData.getButtonText(), getLeftTextDrawable());
        } else {
            adLayout.setActionTextAndIcon("查看详情", getLeftTextDrawable());
        }

        initViewClickListener();
        initFrontChapterLine();

        adLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                isAttachedToWindow = true;
                Logger2.info("暗投章前广告-onViewAttachedToWindow");
                // addVideoView returns false when no video will play; the "3秒后" text is then
                // swapped for the plain label, since no countdown will run.
                boolean nextPlayDelay = addVideoView();
                if (!nextPlayDelay) {
                    updateGoNextText(-1);
                }
                tryPlayVideoIfPossible();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isAttachedToWindow = false;
                Logger2.info("暗投章前广告-onViewDetachedFromWindow");
                // Detaching counts as becoming invisible through the inherited dispatchVisibility.
                dispatchVisibility(false);
                unBindDownloadStatusListener();
                if (videoHelper != null) {
                    videoHelper.stopVideo();
                }
            }
        });
    }

    /**
     * Three gates in turn: the model has a video, autoplay is on, and the network is Wi-Fi. The
     * helper and its view are made once and reused on later attaches.
     */
    private boolean addVideoView() {
        if (!adData.hasVideo()) {
            Logger2.info("没有章前视频广告信息，可直接跳过");
            return false;
        }

        if (!adData.isVideoAutoPlay()) {
            Logger2.info("章前视频广告不是自动播放，可直接跳过");
            return false;
        }

        if (!isWiFiNetwork()) {
            Logger2.info("章前视频广告是自动播放,但不是WiFi环境，可直接跳过");
            return false;
        }

        if (videoHelper == null) {
            videoHelper = new FrontChapterVideoAd(adData);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // 再把videoView 添加到 adView里面
            adLayout.addAdViewWithParams(videoHelper.getOrCreateView(getReaderActivity()), params);
        }
        Logger2.info("章前视频广告添加成功，随时准备自动播放");
        return true;
    }

    private boolean isWiFiNetwork() {
        return NetworkUtils.e(adLayout.getContext()) == NetworkUtils.NetworkType.WIFI;
    }

    private void initFrontChapterLine() {
        // Shows "3秒后" text at alpha 0.3 before any countdown has begun.
        updateGoNextText(3);
        adLayout.setGoNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Before the countdown ends a click only logs; after it, a local chapter_changed
                // broadcast carries the book, chapter, page index and ignore_front_ad=true.
                if (isCountDownTimerFinished) {
                    Intent intent = new Intent("chapter_changed");
                    intent.putExtra("bookId", ReaderTracker.getInstance().getCurrentBookId());
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("ignore_front_ad", true);
                    intent.putExtra("target_page_index", targetChapterPageIndex);
                    AppUtils.sendLocalBroadcast(intent);
                } else {
                    Logger2.info("倒计时还没结束无法点击到下一章");
                }
            }
        });
    }

    /**
     * Exactly four types count as supported; a null model or an empty type gives false.
     */
    private boolean isSupportAdType() {
        if (adData != null) {
            String type = adData.getType();
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "app":
                    case "web":
                    case "action":
                    case "form":
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 以下方法的参数，是点击广告区域的上报参数
     */
    private void initViewClickListener() {

        // Every area listener follows the same pattern: an app ad with the amplified-click setting
        // runs the button action; otherwise handleOtherClick runs with the area's refer, followed
        // by a click event.
        adLayout.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (shouldClickAsCreativeButton()) {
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

                // The image area reports "video" or "image" as its refer, matching the show
                // events.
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

        // The button skips the amplified-click check and always runs the type-specific action,
        // then the AT/front click report.
        adLayout.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                handleCreativeButtonClick();
                AdEventReporter.reportShowWithType(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT", "front");
            }
        });

        adLayout.getAdContentLayout().setOnClickListener(new View.OnClickListener() {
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

    /**
     * Once the download has finished, any area click runs the button action; before that it makes
     * the generic ad click and sends the click track URLs. The AT/front click report goes out in
     * both cases.
     */
    private void handleOtherClick(String refer) {
        if (hasDownloadFinished) {
            handleCreativeButtonClick();
        } else {
            AdActionHelper.handleAdClick(getContext(), adData, refer);
            AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getClickTrackUrlList(), adData.getId(), adData.getLogExtra(), true));
        }
        AdEventReporter.reportShowWithType(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT", "front");
    }

    /**
     * True means the click was consumed here, app ads only and only with the amplified setting on,
     * so the caller skips its own event.
     */
    private boolean shouldClickAsCreativeButton() {
        if (isDownloadAd() && ReadingSettings.isClickAreaAmplified()) {
            handleCreativeButtonClick();
            AdEventReporter.reportShowWithType(getReaderActivity(), getBookId(), "click", String.valueOf(adData.getId()), "AT", "front");
            return true;
        }
        return false;
    }

    private void handleCreativeButtonClick() {
        // Click track URLs are reported before the type check, so they go out even when the type
        // is empty.
        AdEventReporter.reportTrackUrls(new TrackUrlInfo(adData.getClickTrackUrlList(), adData.getId(), adData.getLogExtra(), true));
        String type = adData.getType();

        if (TextUtils.isEmpty(type)) {
            Logger2.error("广告数据异常，type为空");
            return;
        }

        switch (type) {
            case "app":
                // An app ad without a download URL falls back to the generic click handler.
                if (TextUtils.isEmpty(adData.getDownloadUrl())) {
                    AdActionHelper.handleAdClick(getContext(), adData, "more_button");
                } else {
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            AdDownloadManager.getInstance().startDownload(adData.getDownloadUrl(), adData.getId(), 2, createDownloadEventConfig(), createDownloadController());
                        }
                    };

                    // On Wi-Fi, or when a task for this URL already exists, the download starts at
                    // once; on mobile data with no task, the confirm dialog runs the same action
                    // only if the user confirms.
                    if (isWiFiNetwork() || AdDownloadManager.getInstance().hasDownloadTask(adData.getDownloadUrl())) {
                        action.run();
                    } else {
                        showDownloadConfirmDialog(action);
                    }
                }
                break;
            case "web":
                AdActionHelper.handleAdClick(getContext(), adData, "more_button");
                sendEvent("click", "more_button");
                break;
            case "form":
                AdActionHelper.openSubmitDialog(getContext(), adData);
                sendEvent("click", "reserve_button");
                break;
            case "action":
                // call_button is always reported; click_call and the dialer follow only when a
                // phone number exists, otherwise the landing page opens.
                sendEvent("click", "call_button");
                if (!TextUtils.isEmpty(adData.getPhoneNumber())) {
                    sendEvent("click_call", "call_button");
                    AdActionHelper.callPhoneNumber(getContext(), adData.getPhoneNumber());
                    break;
                }
                AdActionHelper.openLanding(getContext(), adData);
                break;
            // An unknown type is logged and still opens the landing page.
            default:
                Logger2.error("广告数据异常，不支持 type = %s", type);
                AdActionHelper.openLanding(getContext(), adData);
                break;
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside tap; cancel does nothing, so the
     * download starts only on confirm.
     */
    private void showDownloadConfirmDialog(@NonNull final Runnable action) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(getReaderActivity());
        dialog.setTitleRes(R.string.download_hint_title);
        dialog.setMessageRes(R.string.download_hint_msg);
        dialog.setConfirmTextRes(R.string.confirm);
        dialog.setCancelTextRes(R.string.dialog_negative);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                action.run();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Builds the controller passed to startDownload; its only runtime input is whether the ad web
     * view's download setting is enabled.
     */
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

    /**
     * Supplies the tag and label strings the download library reports with: "novel_ad" for most
     * tags, "embeded_ad" for one, and click and failure labels for each button action.
     */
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
     * Restores the model's button text and icon after the idle, start and failure callbacks.
     */
    private void setDefaultActionButton() {
        adLayout.setActionTextAndIcon(adData.getButtonText(), getLeftTextDrawable());
    }

    /**
     * The listener key is adLayout.hashCode(), the same key bindDownloadStatusChangeListener uses,
     * so the two must stay in step.
     */
    private void unBindDownloadStatusListener() {
        if (!TextUtils.isEmpty(adData.getDownloadUrl())) {
            AdDownloadManager.getInstance().unbindDownloadListener(adData.getDownloadUrl(), adLayout.hashCode());
        }
    }

    private boolean isDownloadAd() {
        return "app".equals(adData.getType());
    }

    private void bindDownloadStatusChangeListener() {
        // Reset before the type check, so non-app ads always keep it false and app ads learn the
        // finished state again only from the callback.
        hasDownloadFinished = false;
        if (!isDownloadAd() || TextUtils.isEmpty(adData.getDownloadUrl())) {
            return;
        }

        AdDownloadManager.getInstance().bindDownloadListener(adLayout.hashCode(), new com.ss.android.download.api.a.d() {
            @Override
            public void onIdle() {
                Logger2.info("广告, 下载类，没有开始下载，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadStart(@NonNull com.ss.android.download.api.a.c model, @Nullable com.ss.android.download.api.a.a_2 controller) {
                Logger2.info("广告, 下载类，开始下载，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadActive(e downloadModel, int percent) {
                Logger2.info("广告, 下载类，正在下载，title = %s, percent = %s", adData.getTitle(), percent);
                // Fills already_download_percent with the percent, e.g. 42 becomes that string
                // with "42" in it.
                adLayout.setActionText(adLayout.getResources().getString(R.string.already_download_percent, String.valueOf(percent)));
            }

            @Override
            public void onDownloadPaused(e info, int percent) {
                Logger2.info("广告, 下载类，下载暂停，title = %s, percent = %s", adData.getTitle(), percent);
                adLayout.setActionText("继续下载");
            }

            @Override
            public void onDownloadFailed(e downloadModel) {
                Logger2.info("广告, 下载类，下载失败，title = %s", adData.getTitle());
                setDefaultActionButton();
            }

            @Override
            public void onDownloadFinished(e downloadModel) {
                Logger2.info("广告, 下载类，下载完成，title = %s", adData.getTitle());
                adLayout.setActionText(adLayout.getResources().getString(R.string.install_immediately));
                // From here on, area clicks go through handleCreativeButtonClick instead of the
                // generic ad click.
                hasDownloadFinished = true;
            }

            @Override
            public void onInstalled(e downloadModel) {
                Logger2.info("广告, 下载类，安装完成，title = %s", adData.getTitle());
                adLayout.setActionText("立即打开");
            }
        }, adData.toDownloadModel());
    }

    /**
     * Refer used for show, show_over and image clicks.
     */
    private String getShowRefer() {
        return adData.hasVideo() ? "video" : "image";
    }

    /**
     * 获取左侧图标资源
     *
     * @return drawable
     */
    private Drawable getLeftTextDrawable() {
        // Case-insensitive match, so "App" also gets the download icon.
        if ("app".equalsIgnoreCase(adData.getType())) {     // 应用
            return ContextCompat.getDrawable(getContext(), R.drawable.icon_download);
        }
        return null;
    }

    private String getBookId() {
        return ReaderTracker.getInstance().getCurrentBookId();
    }

    /**
     * 延迟刷新下一章标题，仅在标题为空时重新获取
     */
    private void refreshLazyTitleData() {
        TextView nextChapterTitle = adLayout.getNextChapterTitleView();
        // Fills the title only while it is empty, so the first non-empty chapter name stays; a
        // missing name leaves it blank for the next render or showing.
        if (TextUtils.isEmpty(nextChapterTitle.getText())) {
            String current = ReaderTracker.getInstance().getChapterName(chapterId);
            if (!TextUtils.isEmpty(current)) {
                nextChapterTitle.setText(String.format("下一章：%s", current));
            }
        }
    }

    private void startCountDownTimer() {
        // At most one running timer per line; a finished one is dropped so the next showing waits again.
        if (countDownTimer != null) {
            return;
        }
        // 3 秒倒计时
        countDownTimer = new CountDownTimer(3100, ONE_SECOND_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / ONE_SECOND_MILLIS;
                Logger2.info("暗投章前广告倒计时进行中，%s ,text = %s", second, nextText);
                updateGoNextText(second);
            }

            @Override
            public void onFinish() {
                Logger2.info("暗投章前广告倒计时结束");
                // The flag is set and the timer cleared before the control is re-enabled, so a
                // click right after sees the finished state.
                isCountDownTimerFinished = true;
                countDownTimer = null;
                updateGoNextText(-1);
                adLayout.getGoNextChapterView().setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void updateGoNextText(long second) {
        TextView tv = adLayout.getGoNextChapterView();
        // Zero or less shows the plain label at alpha 0.6; a positive value adds the seconds at
        // alpha 0.3, e.g. 2 gives "2秒后，" plus the label.
        if (second <= 0) {
            adLayout.setGoNextLayoutAlpha(0.6f);
            tv.setText(nextText);
        } else {
            adLayout.setGoNextLayoutAlpha(0.3f);
            tv.setText(String.format(Locale.getDefault(), "%d秒后，%s", second, nextText));
        }
    }

    @Nullable
    private Activity getReaderActivity() {
        return ReaderTracker.getInstance().getCurrentActivity();
    }

    /**
     * Falls back to the ad view's context, the Application passed to the constructor, when no
     * reader activity exists.
     */
    @NonNull
    private Context getContext() {
        Context context = getReaderActivity();
        if (context == null) {
            context = adLayout.getContext();
        }

        return context;
    }

    private void sendEvent(String label, String refer) {
        // downloadAd is a case-insensitive app-type check; extra data is attached only for
        // show_over.
        boolean downloadAd = "app".equalsIgnoreCase(adData.getType());
        AdEventReporter.reportAdEventWithExtra(adData.getId(), "novel_ad", label, refer, adData.getLogExtra(), downloadAd, getExtraObject(label));
    }

    private JSONObject getExtraObject(String eventName) {
        // Duration in milliseconds since the last onVisible; a JSON failure is printed and the
        // object goes out without it.
        if ("show_over".equals(eventName) && startVisibleTime > 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("duration", SystemClock.elapsedRealtime() - startVisibleTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }
        return null;
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // Every instance returns the same "AT" id, which matches the type string in the show and
        // click reports.
        return "AT";
    }
}
