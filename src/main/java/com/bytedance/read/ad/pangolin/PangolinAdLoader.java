/*
 * Specialises PangolinFeedRequester for ads placed inside chapters. loadAds passes the count
 * straight to request, and each loaded feed ad becomes a ChapterEndCSJLine tagged with the current
 * book's id.
 */
package com.bytedance.read.ad.pangolin;

import com.bytedance.read.ad.ChapterEndCSJLine;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

import io.reactivex.Single;

/**
 * Mid-chapter openadsdk feed ads: each ad becomes a feed-ad card of the book being read.
 */
public class PangolinAdLoader extends PangolinFeedRequester {

    public PangolinAdLoader(String appId, String posId) {
        super(appId, posId);
    }

    @Override
    protected Line createLine(TTFeedAd data) {
        ChapterEndCSJLine line = new ChapterEndCSJLine(AppUtils.getApplication(), data);
        // The book id is read when the line is built, on the main thread after the load, not when
        // loadAds was called.
        line.setBookId(ReaderTracker.getInstance().getCurrentBookId());
        return line;
    }

    public Single<List<Line>> loadAds(int count) {
        return request(count);
    }
}
