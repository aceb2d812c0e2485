/*
 * Wires one native ad's views to click handling, show reporting and, for download ads, a download
 * adapter. The constructor builds the adapter only for interaction type 4, and every later use
 * checks it for null. registerViewForInteraction reuses or adds one EmptyView child in the
 * container and binds the click and creative listeners on it. It relays that view's window and
 * show callbacks to the adapter and to the caller's listener.
 */
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.core.adlistener.ClickCreativeListener;
import com.bytedance.sdk.openadsdk.core.adlistener.ClickListener;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.downloadnew.TTDownloadFactory;
import com.bytedance.sdk.openadsdk.downloadnew.core.ITTDownloadAdapter;
import com.bytedance.sdk.openadsdk.event.AdEventManager;
import com.bytedance.sdk.openadsdk.utils.ToolUtils;

import java.util.List;

/**
 * 一条广告的交互管理者
 */

public class InteractionManager {
    private final TTNativeAd mTTAd;
    private final MaterialMeta mMaterialMeta;
    private final Context mContext;
    /**
     * Non-null only when the interaction type is 4; otherwise it stays null for the object's
     * lifetime.
     */
    private ITTDownloadAdapter mDownloadHandler;
    /**
     * The constructor always overwrites this default with its tag argument, even when that
     * argument is null.
     */
    private String mTag = "embeded_ad";

    public InteractionManager(Context context, TTNativeAd ttAd, MaterialMeta materialMeta, String tag) {
        this.mTTAd = ttAd;
        this.mMaterialMeta = materialMeta;
        this.mContext = context;
        this.mTag = tag;
        // interaction type 4: download
        if (mMaterialMeta.getInteractionType() == 4) {
            mDownloadHandler = TTDownloadFactory.createLibDownload(mContext,
                    mMaterialMeta, mTag);
        }
    }

    /**
     * Ignored for ads that are not download ads, because no adapter exists.
     */
    public void setActivity(@NonNull Activity activity) {
        if (mDownloadHandler != null) {
            mDownloadHandler.setActivity(activity);
        }
    }

    public ITTDownloadAdapter getDownloadHandler() {
        return mDownloadHandler;
    }

    /**
     * May be called again on the same container. Views in clickView report onAdClicked and views
     * in creativeView report onAdCreativeClick. Both listeners share the same meta, tag, parent,
     * dislike view and adapter.
     */
    public void registerViewForInteraction(@NonNull final ViewGroup containerView,
            final List<View> clickView, @Nullable final List<View> creativeView,
            @Nullable View dislikeView,
            final TTNativeAd.AdInteractionListener listener) {
        if (mDownloadHandler != null) {
            mDownloadHandler.onResume();
        }
        // Runs on every call, including repeated registrations of the same container.
        AdEventManager.registerNewAdEvent(mMaterialMeta);
        // Reusing an existing EmptyView keeps one per container instead of adding another on each
        // call.
        EmptyView emptyView = findEmptyView(containerView);
        if (emptyView == null) {
            emptyView = new EmptyView(mContext, containerView);
            containerView.addView(emptyView);
        }

        // Runs before the new view lists are set and listeners bound, so an EmptyView reused from
        // an earlier call is reset first.
        emptyView.unbindAll();
        emptyView.setRefClickViews(clickView);
        emptyView.setRefCreativeViews(creativeView);
        if (mDownloadHandler != null) {
            mDownloadHandler.setView(emptyView);
        }
        ClickListener clickListener = new ClickListener(mContext, mMaterialMeta, mTag, ToolUtils.getFromByAdTag(mTag));
        clickListener.setParentView(containerView);
        clickListener.setDislikeView(dislikeView);
        clickListener.setAppDownloadAdapter(mDownloadHandler);
        clickListener.setTTNativeAd(mTTAd);
        // The actionType is dropped; the caller learns only which view was clicked.
        clickListener.setAdClickCallback(new ClickListener.AdClickCallback() {
            @Override
            public void onAdClick(View view, int actionType) {
                if (listener != null) {
                    listener.onAdClicked(view, mTTAd);
                }
            }
        });


        // Set up the same way as the click listener; only the callback differs.
        ClickCreativeListener creativeListener = new ClickCreativeListener(mContext, mMaterialMeta, mTag, ToolUtils.getFromByAdTag(mTag));
        creativeListener.setParentView(containerView);
        creativeListener.setDislikeView(dislikeView);
        creativeListener.setAppDownloadAdapter(mDownloadHandler);
        creativeListener.setTTNativeAd(mTTAd);
        creativeListener.setAdClickCallback(new ClickListener.AdClickCallback() {
            @Override
            public void onAdClick(View view, int actionType) {
                if (listener != null) {
                    listener.onAdCreativeClick(view, mTTAd);
                }
            }
        });

        emptyView.bindListener(clickView, clickListener);
        emptyView.bindListener(creativeView, creativeListener);
        // Maps the EmptyView's lifecycle onto the adapter: focus gain to onResume, focus loss to
        // onPause, attach to init and detach to onDestroy.
        emptyView.setCallback(new EmptyView.Callback() {
            @Override
            public void onWindowFocusChanged(boolean windowFocused) {
                if (mDownloadHandler != null) {
                    if (windowFocused) {
                        mDownloadHandler.onResume();
                    } else {
                        mDownloadHandler.onPause();
                    }
                }
            }

            @Override
            public void onAttachToWindow() {
                if (mDownloadHandler != null) {
                    mDownloadHandler.init();
                }
            }

            @Override
            public void onDetachedFromWindow() {
                if (mDownloadHandler != null) {
                    mDownloadHandler.onDestroy();
                }
            }

            @Override
            public void onShow(View view) {
                // The show event is recorded before the caller's listener runs. A screenshot of
                // the view is sent only when the meta requests one.
                AdEventManager.onShow(mContext, mMaterialMeta, mTag);
                if (listener != null) {
                    listener.onAdShow(mTTAd);
                }
                if (mMaterialMeta.getScreenshot()) {
                    ToolUtils.getScreenshotAndSend(mMaterialMeta, view);
                }
            }
        });

        // Set last, once the listeners and callback are in place.
        emptyView.setNeedCheckingShow(true);
    }

    /**
     * Searches direct children only and returns the first EmptyView, or null. An EmptyView nested
     * deeper is not found, so a new one is added.
     */
    private EmptyView findEmptyView(ViewGroup containerView) {
        for (int i = 0; i < containerView.getChildCount(); i++) {
            View childView = containerView.getChildAt(i);
            if (childView instanceof EmptyView) {
                return (EmptyView) childView;
            }
        }
        return null;
    }

    /**
     * For ads without a download adapter, the listener is dropped without notice.
     */
    public void registerDownloadListener(TTAppDownloadListener listener) {
        if (mDownloadHandler != null) {
            mDownloadHandler.addAppDownloadListener(listener);
        }
    }

}
