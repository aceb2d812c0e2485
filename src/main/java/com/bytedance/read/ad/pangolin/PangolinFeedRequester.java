package com.bytedance.read.ad.pangolin;

import com.bytedance.read.reader.model.Line;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Loads feed ads of one app id and position id and turns each into a reader line made by
 * createLine. The lines are built on the main thread, where the SDK answers.
 */
public abstract class PangolinFeedRequester {
    private final String appId;
    private final String posId;

    public PangolinFeedRequester(String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    protected abstract Line createLine(TTFeedAd data);

    public Single<List<Line>> request(int count) {
        PangolinAdManager.getInstance().init(appId);
        return PangolinAdManager.getInstance().loadFeedAds(posId, count)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<TTFeedAd>, List<Line>>() {
                    @Override
                    public List<Line> apply(List<TTFeedAd> ads) {
                        List<Line> lines = new ArrayList<>(ads.size());
                        for (TTFeedAd ad : ads) {
                            Line line = createLine(ad);
                            if (line != null) {
                                lines.add(line);
                            }
                        }
                        return lines;
                    }
                });
    }
}
