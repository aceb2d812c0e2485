/*
 * Supplies the lines shown at the end of chapters from one static LineDataBox shared by every
 * helper. The box is built lazily from the chapter-end configuration: an ad box for end type
 * "CSJ", a recommended-book box for "Recommend", and none otherwise. prefetch() fills an empty box
 * in the background, nextLine() takes one line from it, and createLineViews() makes wrappers that
 * pull lines from this helper and report which kind was shown. The ad box survives recycling; the
 * book box is recycled with its helper.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.read.ad.pangolin.PangolinAdManager;
import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.ChapterEndModel;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChapterEndHelper implements LineSource {

    private Activity activity;
    private final String bookId;
    /**
     * Built by whichever helper first calls initBox(); null until then, after a book box is
     * recycled, or when the configuration allows no box.
     */
    private static LineDataBox cachedBox;
    /**
     * The book of the newest helper: the static box outlives the helper that built it.
     */
    private static String currentBookId;

    public ChapterEndHelper(Activity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
        currentBookId = bookId;
    }

    private void initBox() {
        // At most one build while the static box exists; while it is null, the configuration is
        // read again on every call, so a later configuration can still create a box.
        if (cachedBox != null) {
            return;
        }
        ChapterEndModel config = ReadingSettings.getChapterEndConfig();
        if (config == null || "NONE".equals(config.getEndType())) {
            Logger2.warn("没有获取到AB数据，无法初始化章末数据，data = " + config);
            return;
        }
        // The ad box is tried first. Only when it cannot be built (wrong type, or a missing app or
        // position id) is the book box tried, and that needs type "Recommend"; other types such as
        // "Card" leave the box null.
        cachedBox = createCsjBox();
        if (cachedBox == null) {
            cachedBox = createRecommendBox();
        }
        Logger2.info("基于AB测试，初始化章末广告位 ，结果 = %s", cachedBox);
    }

    @Nullable
    private LineDataBox createRecommendBox() {
        ChapterEndModel config = ReadingSettings.getChapterEndConfig();
        if (config == null || !"Recommend".equals(config.getEndType())) {
            Logger2.info("阅读器本次章末推荐书籍关闭");
            return null;
        }
        Logger2.info("阅读器本次章末推荐书籍打开");
        Single<List<Line>> dataSource = ApiClient.getApi().getPushBookInfo("end_chapter")
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<ApiResponse<BookInfo>, List<Line>>() {
                    @Override
                    public List<Line> apply(ApiResponse<BookInfo> bookInfo) throws Exception {
                        return toBookLines(bookInfo);
                    }

                    private List<Line> toBookLines(ApiResponse<BookInfo> bookInfo) {
                        // A failed response gives an empty list, which refill() reports as false.
                        return bookInfo.isSuccess() ? Collections.<Line>singletonList(new ChapterEndBookLine(activity, bookInfo.data)) : Collections.<Line>emptyList();
                    }
                });
        LineDataBox box = new LineDataBox(-1, dataSource);
        box.setProviderName("章末推荐书籍-4");
        box.setProviderType("recommend_box");
        return box;
    }

    @Nullable
    private LineDataBox createCsjBox() {
        ChapterEndModel config = ReadingSettings.getChapterEndConfig();
        if (config == null || !"CSJ".equals(config.getEndType()) || TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(config.getAdPositionId())) {
            return null;
        }
        String appId = config.getAppId();
        String adPositionId = config.getAdPositionId();
        PangolinAdManager.getInstance().init(appId);
        // Each refill asks for 3 feed ads, with the request subscribed on the main thread.
        Single<List<Line>> dataSource = PangolinAdManager.getInstance().loadFeedAds(adPositionId, 3).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<List<TTFeedAd>, List<Line>>() {
            @Override
            public List<Line> apply(List<TTFeedAd> list) throws Exception {
                return toLines(list);
            }

            private List<Line> toLines(List<TTFeedAd> list) {
                if (list.isEmpty()) {
                    return Collections.emptyList();
                }
                List<Line> lines = new ArrayList<>(list.size());
                for (TTFeedAd item : list) {
                    // Only ads with image mode 4 become lines; null entries and other modes are
                    // dropped, so a refill can yield fewer than 3 lines or none.
                    if (item != null && item.getImageMode() == 4) {
                        // Lines get the application context rather than the activity, because the
                        // box holding them is static.
                        ChapterEndCSJLine line = new ChapterEndCSJLine(AppUtils.getApplication(), item);
                        // currentBookId is read when the ads arrive, so a line is tagged with the
                        // newest helper's book, not necessarily the book that asked for it.
                        line.setBookId(currentBookId);
                        lines.add(line);
                    }
                }
                return lines;
            }
        });
        // Ad lines expire after 3600000 ms, one hour; when read after that, LineDataBox's consumer
        // recycles them.
        LineDataBox box = new LineDataBox(3600000L, dataSource);
        box.setProviderName("章末穿山甲广告-1");
        box.setProviderType("dark_box");
        return box;
    }

    @Override
    public void onRecycle() {
        if (isDarkBox()) {
            Logger2.info("阅读器章末广告全局有效，不需要回收");
            // The kept box must not keep this reader alive.
            activity = null;
        } else {
            // The book box is recycled and cleared so the next helper builds a fresh one.
            ImpressionUtils.recycle(cachedBox);
            cachedBox = null;
        }
    }

    public void prefetch() {
        if (isNoAd()) {
            Logger2.info("阅读器免广告，章末不需要准备广告");
            return;
        }
        initBox();
        LineDataBox box = cachedBox;
        if (box == null) {
            return;
        }
        // A box holding any item, live or expired, is not refilled here.
        if (box.isEmpty()) {
            box.refill().subscribeOn(Schedulers.io()).subscribe();
            Logger2.info("章末即将准备广告");
        } else {
            Logger2.info("章末不需要准备广告,count = " + box.count());
        }
    }

    @Nullable
    @Override
    public Line nextLine() {
        initBox();
        LineDataBox box = cachedBox;
        if (box == null) {
            return null;
        }
        // take() may return null and starts a background refill once fresh lines run out.
        return box.take();
    }

    @NonNull
    public List<LineViewWrapper> createLineViews(int lineCount, float lineHeight) {
        initBox();
        // lineCount is the number of wrapper lines; each wrapper is lineHeight tall. For
        // example, lineCount 3 gives three wrappers.
        if (cachedBox == null || lineCount <= 0) {
            return Collections.emptyList();
        }
        // This check comes after initBox(), so the box type it depends on is already known.
        if (isNoAd()) {
            return Collections.emptyList();
        }
        List<LineViewWrapper> lines = new ArrayList<>(lineCount);
        for (int i = 0; i < lineCount; i++) {
            lines.add(new LineViewWrapper(this, lineHeight) {
                @Override
                public void onVisible() {
                    // Reports status 0 for a book line and 1 for an ad line; other lines report
                    // nothing.
                    super.onVisible();
                    Line realLine = getRealLine();
                    if (realLine instanceof ChapterEndBookLine) {
                        reportEndAdFillRate(0);
                    } else if (realLine instanceof ChapterEndCSJLine) {
                        reportEndAdFillRate(1);
                    }
                }

                private void reportEndAdFillRate(int position) {
                    if (position < 0) {
                        return;
                    }
                    // Any exception from building the JSON or from the reporting call is printed
                    // and swallowed, so showing the line is never cut short by reporting.
                    try {
                        com.bytedance.framwork.core.monitor.e.a("reader_chapter_end_ad_fill_rate", new JSONObject().put("status", position), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return lines;
    }

    private boolean isNoAd() {
        Logger2.info("isNoAd in ReaderChapterEndHelper bookId: %1s", bookId);
        // Both conditions must hold: a no-ad book still gets the recommended-book box, and only
        // the ad box is suppressed.
        return ReaderSettings.getInstance().isNoAdBook(bookId) && isDarkBox();
    }

    private boolean isDarkBox() {
        return cachedBox != null && "dark_box".equals(cachedBox.getProviderType());
    }

    public ButtonLine createButtonLine(String buttonName, String buttonSubName, String toastContent) {
        return new ButtonLine(activity, buttonName, buttonSubName, toastContent);
    }

    public ChapterEndSmallPicLine createSmallPicLine(String title, String cover, ChapterEndModel config) {
        // Returns null unless the end type is "Card".
        if (config == null || !"Card".equals(config.getEndType())) {
            return null;
        }
        return new ChapterEndSmallPicLine(activity, title, cover);
    }

    public float getLineHeight(ChapterEndModel config) {
        if (config == null || config.getEndType() == null) {
            return 0;
        }
        float height = 0;
        // "Recommend" and "CSJ" use 150 dp and "Card" uses 165 dp, each converted to pixels for
        // the application; "NONE" and unknown types give 0.
        switch (config.getEndType()) {
            case "Recommend":
            case "CSJ":
                height = DensityUtils.dpToPx(getApplication(), 150);
                break;
            case "Card":
                height = DensityUtils.dpToPx(getApplication(), 165);
                break;
            case "NONE":
                break;
            default:
                break;
        }
        return height;
    }

    private Application getApplication() {
        return activity.getApplication();
    }
}
