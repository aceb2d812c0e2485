/*
 * Shows a Pangolin feed ad as a full-page reader line placed before a chapter, with a button that
 * moves on to the chapter. The constructor builds a FrontChapterAdView and fills it with the ad's
 * media, texts and click bindings; render attaches that view to the page layout, and onVisible
 * starts the gate on the button. On Wi-Fi the button stays disabled until a countdown of about
 * three seconds ends, otherwise it is enabled at once, and isCountDownTimerFinished holds that
 * gate for both the click handler and isInteractive. The chapter id from updateChapterId and the
 * index from setTargetPageIndex go into the chapter_changed broadcast sent on click.
 */
package com.bytedance.read.reader.ad.front;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.read.R;
import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.app.ActivityStack;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 穿山甲章前广告
 */
public class FrontChapterPangolinLine extends Line implements FrontChapterLine {
    private static final long ONE_SECOND_MILLIS = 1000L;
    private final FrontChapterAdView adLayout;
    private final TTFeedAd ad;
    /**
     * Chapter this ad sits in front of, null until updateChapterId runs; read by the click
     * broadcast, the recycle call and the chapter title lookup.
     */
    private String chapterId;
    /**
     * Non-null only while a countdown runs; setTargetPageIndex checks it to decide whether to
     * rewrite the button label itself.
     */
    private CountDownTimer countDownTimer;
    /**
     * Button label without the countdown prefix; it starts as the next-chapter text and
     * setTargetPageIndex may switch it to the previous-chapter text.
     */
    private String nextText;
    /**
     * Gate for the go-next button: the click handler and isInteractive read it, while onVisible
     * and the timer's onFinish set it.
     */
    private boolean isCountDownTimerFinished = false;

    /**
     * Set through setTargetPageIndex and sent as target_page_index on click; stays 0 until that
     * setter is called.
     */
    private int targetChapterPageIndex;


    /**
     * 章前广告实现
     */
    public FrontChapterPangolinLine(Application application, TTFeedAd ad) {
        // nextText is loaded before initLayout because the button setup inside initLayout already
        // writes that label.
        this.ad = ad;
        adLayout = new FrontChapterAdView(application);
        nextText = adLayout.getResources().getString(R.string.continue_next_chapter);
        setStyle(3);
        initLayout();
    }

    /**
     * Reports the height of the page-margins rect from ReaderSettings, so this line's height
     * follows the reader's page settings.
     */
    @Override
    public float getMeasuredHeight() {
        return ReaderSettings.getInstance().getPageMargins().height();
    }

    @Override
    public View getView() {
        return adLayout;
    }

    /**
     * The ad view is moved into this page's layout only when it has a different parent (or none).
     * Existing FrameLayout params are kept, otherwise it fills the parent (-1 is MATCH_PARENT).
     */
    @Override
    public void render(FrameLayout layout, Canvas canvas, Paint paint) {
        View view = getView();
        if (view == null) {
            return;
        }
        if (view.getParent() != layout) {
            ViewUtils.removeFromParent(view);
            layout.addView(view, view.getLayoutParams() instanceof FrameLayout.LayoutParams ?
                    (FrameLayout.LayoutParams) view.getLayoutParams() : new FrameLayout.LayoutParams(-1, -1));
        }
        // Theme and chapter title are refreshed on every render, so a theme change or a chapter
        // name that arrives late is picked up.
        adLayout.applyReaderTheme();
        refreshLazyTitleData();
    }

    /**
     * Each time the line becomes visible, it passes its book and chapter id to
     * FrontChapterAdManager.recycleLine, asks any open reader dialog to close, and resets the
     * button gate.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        Logger2.info("穿山甲章前广告可见 -> " + ad.getTitle());

        FrontChapterAdManager.getInstance().recycleLine(getBookId(), chapterId);

        // 隐藏弹窗
        AppUtils.sendLocalBroadcast(new Intent("action_reading_dismiss_reader_dialog"));
        refreshLazyTitleData();
        // wifi开始执行倒计时、非wifi状态直接允许点击
        if (isWiFiNetwork()) {
            adLayout.getGoNextChapterView().setEnabled(false);
            // The flag is cleared before the timer starts, so a click during this countdown is
            // refused even if an earlier showing had already finished.
            isCountDownTimerFinished = false;
            startCountDownTimer();
        } else {
            adLayout.getGoNextChapterView().setEnabled(true);
            isCountDownTimerFinished = true;
        }

    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        Logger2.info("穿山甲章前广告不可见 -> " + ad.getTitle());
    }

    /**
     * Clears every child of the ad layout, so the media and texts bound in the constructor are
     * gone after recycling.
     */
    @Override
    public void onRecycle() {
        super.onRecycle();
        adLayout.removeAllViews();
    }

    @Override
    public void updateChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public String getCurrentChapterId() {
        return chapterId;
    }

    /**
     * A value of 0 selects the next-chapter label and any other value the previous-chapter label.
     * While a countdown runs the label is left alone, because the next tick rebuilds it from
     * nextText; otherwise it is rewritten at once without a prefix.
     */
    @Override
    public void setTargetPageIndex(int targetPageIndex) {
        this.targetChapterPageIndex = targetPageIndex;
        if (targetChapterPageIndex == 0) {
            nextText = adLayout.getResources().getString(R.string.continue_next_chapter);
        } else {
            nextText = adLayout.getResources().getString(R.string.continue_prev_chapter);
        }
        if (countDownTimer == null) {
            updateGoNextText(-1);
        }
    }

    /**
     * False during a Wi-Fi countdown, true once it ends or straight away when not on Wi-Fi.
     */
    @Override
    public boolean isInteractive() {
        return isCountDownTimerFinished;
    }

    /**
     * Any network type other than WIFI makes onVisible enable the button without a countdown.
     */
    private boolean isWiFiNetwork() {
        return NetworkUtils.e(adLayout.getContext()) == NetworkUtils.NetworkType.WIFI;
    }

    /**
     * Order is media first, then ad binding, then button setup; the detach listener passes false
     * to dispatchVisibility whenever the view leaves a window.
     */
    private void initLayout() {
        addImageOrVideo();
        bindFeedAdData();
        initFrontChapterLine();
        adLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger2.info("章前广告-onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger2.info("章前广告-onViewDetachedFromWindow");
                dispatchVisibility(false);
            }
        });
    }

    /**
     * The button starts disabled with the plain label. A click only broadcasts chapter_changed
     * once isCountDownTimerFinished is true, and is otherwise just logged.
     */
    private void initFrontChapterLine() {
        updateGoNextText(-1);
        adLayout.getGoNextChapterView().setEnabled(false);
        adLayout.setGoNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCountDownTimerFinished) {
                    // The broadcast carries the current book, this line's chapter, ignore_front_ad
                    // set to true, and the index chosen by setTargetPageIndex.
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

    private void addImageOrVideo() {
        adLayout.setLogoBitmap(ad.getAdLogo());
        // 图片模式 5 为视频
        if (ad.getImageMode() != 5) {
            adLayout.setImageUrl(getImageUrl());
        } else {
            // Video mode embeds the SDK's own ad view; if the SDK returns none, only the logo is
            // set.
            View adView = ad.getAdView();
            if (adView != null) {
                adLayout.addAdView(adView);
            }
        }

    }

    /**
     * Only the first image is used: a null or empty list, a null first entry, or an invalid image
     * all give an empty string.
     */
    private String getImageUrl() {
        if (ad.getImageList() == null || ad.getImageList().isEmpty()) {
            return "";
        }
        TTImage image = ad.getImageList().get(0);
        if (image != null && image.isValid()) {
            return image.getImageUrl();
        }
        return "";
    }


    /**
     * The content layout is registered as the creative view, while which views take clicks depends
     * on the ad type and a setting.
     */
    private void bindFeedAdData() {
        List<View> creativeViewList = new ArrayList<>();
        ViewGroup creativeView = adLayout.getAdContentLayout();
        creativeViewList.add(creativeView);
        List<View> clickViewList = new ArrayList<>();
        // 交互类型 4 为下载
        if (4 == ad.getInteractionType() && ReadingSettings.isClickAreaAmplified()) {
            // With the amplified click setting, download ads take clicks on the whole content area
            // as well as the button; every other case takes clicks only on the button.
            clickViewList.add(creativeView);
            clickViewList.add(adLayout.getActionButton());
        } else {
            clickViewList.add(adLayout.getActionButton());
        }
        ad.registerViewForInteraction(creativeView, creativeViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger2.info("穿山甲 - 广告" + FrontChapterPangolinLine.this.ad.getTitle() + "被点击");
                // Body clicks and creative-button clicks report the same click event, with source
                // CSJ and position front.
                AdEventReporter.reportShowWithType(getContext(), getBookId(), "click", "", "CSJ", "front");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Logger2.info("穿山甲 - 广告" + FrontChapterPangolinLine.this.ad.getTitle() + "创意按钮被点击");
                AdEventReporter.reportShowWithType(getContext(), getBookId(), "click", "", "CSJ", "front");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Logger2.info("穿山甲 - 广告 %s 展示, mode = %s", FrontChapterPangolinLine.this.ad.getTitle(), FrontChapterPangolinLine.this.ad.getImageMode());
                AdEventReporter.reportShowWithType(getContext(), getBookId(), "show", "", "CSJ", "front");
            }
        });
        // The ad's description goes in the title slot and its title in the description line,
        // followed by a fixed sponsor note.
        adLayout.setTitle(ad.getDescription());
        adLayout.setDesc(ad.getTitle() + " 赞助正版章节");
        adLayout.setAdFrom(ad.getSource());

        TextView actionButton = adLayout.getActionButton();
        // The action button follows the interaction type. Download ads get a listener that drives
        // the label, 5 shows a call label, and 2 and 3 show a details label. Any other type hides
        // the button and logs an error.
        switch (ad.getInteractionType()) {
            case 4:
                if (adLayout.getContext() instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) adLayout.getContext());
                }
                actionButton.setVisibility(View.VISIBLE);
                bindDownloadListener(actionButton, ad);
                break;
            case 5:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("立即拨打");
                break;
            case 2:
            case 3:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("查看详情");
                break;
            default:
                actionButton.setVisibility(View.GONE);
                Logger2.error("交互类型异常, title = %s, interactionType = %s", ad.getTitle(), ad.getInteractionType());
        }
    }

    /**
     * The label tracks download state: idle or failed shows download, active or paused shows a
     * percentage, finished shows install, and installed shows open.
     */
    private void bindDownloadListener(final TextView button, final TTFeedAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if (!isActive()) return;
                button.setText("立即下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isActive()) return;
                // Percent is integer division on longs, e.g. 30 of 120 bytes gives 3000 / 120 =
                // 25. A non-positive total shows 0 instead of dividing by zero.
                int percent = totalBytes <= 0 ? 0 : (int) (currBytes * 100 / totalBytes);
                String string
                        = adLayout.getResources().getString(R.string.already_download_percent, String.valueOf(percent));
                button.setText(string);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isActive()) return;
                int percent = totalBytes <= 0 ? 0 : (int) (currBytes * 100 / totalBytes);
                String string
                        = adLayout.getResources().getString(R.string.already_download_percent, String.valueOf(percent));
                button.setText(string);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isActive()) return;
                button.setText("立即下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isActive()) return;
                button.setText("点击打开");

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isActive()) return;
                button.setText("点击安装");
            }

            private boolean isActive() {
                return true;
            }
        });
    }

    /**
     * Event reports use the top activity from ActivityStack, not the ad view's context.
     */
    private Context getContext() {
        return ActivityStack.getInstance().getTopActivity();
    }

    private String getBookId() {
        return ReaderTracker.getInstance().getCurrentBookId();
    }

    /**
     * 延迟刷新章节数据
     */
    private void refreshLazyTitleData() {
        // The title is filled once. A view that already has text, or a chapter name the tracker
        // cannot give yet, returns early, so later calls from render and onVisible retry until the
        // name is known.
        TextView nextChapterTitleView = adLayout.getNextChapterTitleView();
        if (!TextUtils.isEmpty(nextChapterTitleView.getText())) {
            return;
        }
        String chapterName = ReaderTracker.getInstance().getChapterName(chapterId);
        if (TextUtils.isEmpty(chapterName)) {
            return;
        }
        nextChapterTitleView.setText(String.format("下一章：%s", chapterName));
    }

    private void startCountDownTimer() {
        // At most one countdown runs per line; a finished one is dropped so the next showing waits again.
        if (countDownTimer != null) {
            return;
        }
        // 3100 ms with 1-second ticks: the first tick gives 3100 / 1000 = 3, so the label counts
        // down from 3 seconds.
        countDownTimer = new CountDownTimer(3100L,
                ONE_SECOND_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateGoNextText(millisUntilFinished / ONE_SECOND_MILLIS);
            }

            @Override
            public void onFinish() {
                Logger2.info("穿山甲 章前广告倒计时结束");
                // onFinish opens the gate, clears the timer reference, and restores the plain
                // label and the enabled button.
                isCountDownTimerFinished = true;
                countDownTimer = null;
                updateGoNextText(-1);
                adLayout.getGoNextChapterView().setEnabled(true);
            }
        };
        countDownTimer.start();
    }


    /**
     * A remaining time of 0 or less shows plain nextText at alpha 0.6. A positive value shows the
     * seconds prefix at alpha 0.3, e.g. 2 gives a label starting with 2秒后.
     */
    private void updateGoNextText(long remainTime) {
        if (remainTime <= 0) {
            adLayout.setGoNextLayoutAlpha(0.6f);
            adLayout.getGoNextChapterView().setText(nextText);
        } else {
            adLayout.setGoNextLayoutAlpha(0.3f);
            adLayout.getGoNextChapterView().setText(String.format(Locale.getDefault(),"%d秒后，%s", remainTime,
                    nextText));
        }
        // 强制重绘，防止不刷新导致的文案不刷新
        adLayout.getGoNextChapterView().forceLayout();
        adLayout.getGoNextChapterView().requestLayout();
    }

    /**
     * Returns the same constant for every instance of this line.
     */
    @NonNull
    @Override
    public String getUniqueId() {
        return "CSJ";
    }
}
