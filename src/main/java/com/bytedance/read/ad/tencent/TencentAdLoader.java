/*
 * Loads native express ads and turns them into reader Lines. loadAds wraps one SDK load request in
 * a Single. A listener built for each subscription emits the loaded views or an
 * ErrorCodeException, and it reports show and click events tagged with the current book id. The
 * views are then mapped to LineAdTencent lines with style 2. Any failure is logged and becomes an
 * empty list, so callers get a list rather than an error.
 */
package com.bytedance.read.ad.tencent;

import android.content.Context;
import android.util.Log;

import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentAdLoader {
    private final Context context;
    private final String appId;
    private final String posId;

    public TencentAdLoader(Context context, String appid, String posId) {
        this.context = context;
        this.appId = appid;
        this.posId = posId;
    }

    private NativeExpressAD createAd(NativeAdListener listener) {
        // Each call creates a new ad object bound to the given listener; it is used only to start
        // one load.
        NativeExpressAD splashAD = new NativeExpressAD(context, createAdSize(), appId, posId, listener);
        // Video ads are set to play muted, and the auto-play policy value 0 is passed to the SDK
        // as it is.
        splashAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true).build());
        return splashAD;
    }

    private ADSize createAdSize() {
        return new ADSize(-1, -2);
    }

    private Single<List<NativeExpressADView>> loadAdsObservable(int adCount) {
        return Single.create(new SingleOnSubscribe<List<NativeExpressADView>>() {
            @Override
            public void subscribe(final SingleEmitter<List<NativeExpressADView>> emitter) {
                // The load starts inside subscribe, so the Single is cold: each subscriber creates
                // its own ad object and requests adCount ads.
                createAd(new NativeAdListener() {
                    @Override
                    public void onADClicked(NativeExpressADView t) {
                        super.onADClicked(t);
                        // The book id is read when the click happens, not when the ad loaded.
                        AdEventReporter.reportShow(context, getChannelId(), "click", "", "GDT");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView t) {
                        super.onADExposure(t);
                        AdEventReporter.reportShow(context, getChannelId(), "show", "", "GDT");
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> data) {
                        super.onADLoaded(data);
                        // The Single succeeds with the whole list at once. Exposure and click
                        // callbacks that come later still report events after the Single has
                        // finished.
                        emitter.onSuccess(data);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        super.onNoAD(adError);
                        // The SDK error's code and message are carried in an ErrorCodeException;
                        // loadAds turns this error into an empty list.
                        emitter.onError(new ErrorCodeException(adError.getErrorCode(), adError.getErrorMsg()));
                    }

                }).loadAD(adCount);
            }
        });
    }

    private String getChannelId() {
        return ReaderTracker.getInstance().getCurrentBookId();
    }

    public Single<List<Line>> loadAds(int adCount) {
        return loadAdsObservable(adCount)
                .map(new Function<List<NativeExpressADView>, List<Line>>() {
                    @Override
                    public List<Line> apply(List<NativeExpressADView> list) throws Exception {
                        // Each ad view becomes one line; style 2 gives it 20dp side margins, so
                        // two loaded ads give a list of two LineAdTencent objects.
                        List<Line> lines = new ArrayList<>(list.size());
                        for (NativeExpressADView ad : list) {
                            lines.add(new LineAdTencent(ad, 2));
                        }
                        Logger2.log("请求广点通广告成功,size = %s", lines.size());
                        return lines;
                    }
                })
                .onErrorReturn(new Function<Throwable, List<Line>>() {
                    @Override
                    public List<Line> apply(Throwable throwable) throws Exception {
                        Logger2.logError("请求广点通广告失败，error = %s", Log.getStackTraceString(throwable));
                        // Errors from the load and from the map step above both end here, so the
                        // result is an empty list instead of a failed Single.
                        return Collections.emptyList();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
