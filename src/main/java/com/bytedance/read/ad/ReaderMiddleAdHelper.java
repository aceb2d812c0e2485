/*
 * Supplies chapter-break ad lines to the reader, drawing them from the MiddleAdManager singleton.
 * createAdLines returns an empty list when there are no ad sources, when lineNum is zero or
 * negative, or when the current book is marked ad-free. Otherwise it returns lineNum placeholder
 * LineViewWrapper objects, each given this helper as its LineSource. When a placeholder becomes
 * visible, it reports a fill-rate status for the line it holds.
 */
package com.bytedance.read.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.ad.middle.MiddleAdManager;
import com.bytedance.read.reader.model.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 阅读器章间广告辅助类
 */
public class ReaderMiddleAdHelper implements LineSource {
    @Nullable
    @Override
    public Line nextLine() {
        // May return null, so callers must handle the case where no ad line is available.
        return MiddleAdManager.getInstance().pollLine();
    }

    @NonNull
    public List<Line> createAdLines(int lineNum, float width) {
        if (MiddleAdManager.getInstance().getSourceCount() <= 0 || lineNum <= 0) {
            return Collections.emptyList();
        }
        Logger2.info("isNoAd in ReaderMiddleAdHelper bookId: %1s", ReaderTracker.getInstance().getCurrentBookId());
        if (ReaderSettings.getInstance().isNoAdBook(ReaderTracker.getInstance().getCurrentBookId())) {
            Logger2.info("阅读器免广告，本次章间广告关闭");
            return Collections.emptyList();
        }
        // The list is pre-sized to lineNum because exactly lineNum wrappers are added below.
        List<Line> lines = new ArrayList<>(lineNum);
        for (int i = 0; i < lineNum; i++) {
            lines.add(new LineViewWrapper(this, width) {
                @Override
                public void onVisible() {
                    super.onVisible();
                    Line line = getRealLine();
                    // If no real line is behind the wrapper when it becomes visible, nothing is
                    // reported.
                    if (line == null) {
                        return;
                    }
                    reportAdFillRate(line.getUniqueId());
                }

                private void reportAdFillRate(String uniqueId) {
                    if (TextUtils.isEmpty(uniqueId)) {
                        return;
                    }

                    // Each of the four recognised uniqueIds maps to a status from 0 to 3, for
                    // example "GDT" gives 3. Any other id keeps -1 and returns early, so only
                    // known ids are sent.
                    int status = -1;
                    switch (uniqueId) {
                        case "CSJ":
                            status = 2;
                            break;
                        case "GDT":
                            status = 3;
                            break;
                        case "AT":
                            status = 1;
                            break;
                        case "BOOK_MIDDLE":
                            status = 0;
                            break;
                    }
                    if (status < 0) {
                        return;
                    }
                    try {
                        // The status is sent as a single "status" field together with the
                        // reader_ad_fill_rate event name. A failure while building or sending it
                        // is only printed and does not reach the reader.
                        JSONObject jsonObject = new JSONObject().put("status", status);
                        com.bytedance.framwork.core.monitor.e.a("reader_ad_fill_rate", jsonObject, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return lines;
    }

    @Override
    public void onRecycle() {

    }

    public void clearAds() {
        MiddleAdManager.getInstance().prefetchAds();
    }

}
