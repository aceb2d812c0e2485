/*
 * Turns one openadsdk feed ad into a chapter-end card. It copies the ad's title, source, logo and
 * valid image URLs into the view, then registers the view with the ad so the SDK reports taps and
 * shows. Those callbacks forward "click" or "show" events to AdEventReporter under the current
 * book id.
 */
package com.bytedance.read.ad;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.widget.ChapterEndAdView;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One openadsdk feed ad as a chapter-end card; its shows and clicks are reported as "CSJ" under the
 * book it was shown in.
 */
public class ChapterEndCSJLine extends Line {
    private final ChapterEndAdView adView;
    /**
     * Set after construction. The callbacks read it when the event happens, so reports carry null
     * until setBookId is called.
     */
    private String bookId;

    public ChapterEndCSJLine(Application application, final TTFeedAd ad) {
        setStyle(2);
        adView = new ChapterEndAdView(application);
        adView.setTitle(ad.getTitle());
        adView.setAdFrom(ad.getSource());
        adView.setLogoBitmap(ad.getAdLogo());
        // Only non-null, valid images add URLs. A null image list leaves the list empty.
        List<String> urls = new ArrayList<>();
        if (ad.getImageList() != null) {
            for (TTImage image : ad.getImageList()) {
                if (image != null && image.isValid()) {
                    urls.add(image.getImageUrl());
                }
            }
        }
        adView.setImageUrlList(urls);
        // adView serves as both the clickable view and the creative view, so the whole card takes
        // taps.
        List<View> views = Collections.<View>singletonList(adView);
        ad.registerViewForInteraction(adView, views, views, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Both click callbacks report the same "click" event, so the two kinds of click
                // are not told apart.
                AdEventReporter.reportShow(adView.getContext(), bookId, "click", "", "CSJ");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdEventReporter.reportShow(adView.getContext(), bookId, "click", "", "CSJ");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AdEventReporter.reportShow(adView.getContext(), bookId, "show", "", "CSJ");
            }
        });
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public float getMeasuredHeight() {
        return ChapterEndBookLine.measure(adView);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        ChapterEndBookLine.attach(this, adView, container);
        // Night mode is reapplied on every render and is on only when the reader theme is 5.
        adView.setNightMode(ReaderSettings.getInstance().getTheme() == 5);
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // A fixed id that every instance of this line shares.
        return "CSJ";
    }
}
