/*
 * Hosts an ad landing page in a fragment. The intent carries a serialized AdModel under
 * "key_model". onCreate reads it, lets the subclass build its layout through initView, then
 * commits either a video fragment or a web fragment into the container given by getContainerId.
 * Subclasses choose the mode with isVideoMode, and with useFormUrl they choose whether a form URL
 * replaces the web URL. In video mode the config and a callback go onto the VideoWebSdkHolder
 * singleton before the fragment is made, and the callback builds the web fragment lazily. Web
 * fragment arguments come from the model plus two optional intent extras.
 */
package com.bytedance.read.ad.dark.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.base.AbsActivity;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;
import com.ss.android.videoweb.sdk.VideoWebConfig;
import com.ss.android.videoweb.sdk.VideoWebSdk;
import com.ss.android.videoweb.sdk.fragment.VideoWebSdkHolder;
import com.ss.android.videoweb.sdk.fragment.VideoWebAdFragment;

public abstract class AbsDarkAdActivity extends AbsActivity {

    /**
     * Set in onCreate only when the extra really is an AdModel and null otherwise, which is why
     * createFragment, createWebArguments and getAdTitle check it before reading.
     */
    protected AdModel adModel;

    /**
     * Returns null when the model is missing or its web URL is empty, so callers must check before
     * starting the activity; onCreate reads the model back from the same "key_model" extra.
     */
    @Nullable
    public static Intent createIntent(Context context, AdModel adModel, Class clazz) {
        if (adModel == null || TextUtils.isEmpty(adModel.getWebUrl())) {
            return null;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtra("key_model", adModel);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof test leaves adModel null, instead of throwing ClassCastException, when
        // the extra is absent or of another type.
        if (getIntent().getSerializableExtra("key_model") instanceof AdModel) {
            adModel = (AdModel) getIntent().getSerializableExtra("key_model");
        }
        // initView runs before the transaction because the subclass's setContentView supplies the
        // container view that replace targets.
        initView(savedInstanceState);
        Fragment fragment = createFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment already sits in the container, such as one the
        // fragment manager restored after recreation.
        fragmentTransaction.replace(getContainerId(), fragment);
        fragmentTransaction.commit();
    }

    /**
     * Without a model there is nothing to show and null is returned; otherwise the subclass's
     * isVideoMode picks video or web.
     */
    protected Fragment createFragment() {
        if (adModel == null) {
            return null;
        }
        Fragment fragment = null;
        if (isVideoMode()) {
            fragment = createVideoFragment();
        } else {
            fragment = createWebFragment();
        }
        return fragment;
    }

    /**
     * The fragment is built with no arguments; this page's data reaches the video side only
     * through the config and callback set on the holder here. Example of the size fallback: a
     * model reporting 720 by 0 yields 720 by 326, and one reporting -1 by -1 yields 580 by 326.
     */
    private VideoWebAdFragment createVideoFragment() {
        // fall back to a default video size when the model has none
        int width = adModel.getVideoInfo().getWidth() <= 0 ? 580 : adModel.getVideoInfo().getWidth();
        int height = adModel.getVideoInfo().getHeight() <= 0 ? 326 : adModel.getVideoInfo().getHeight();

        VideoWebConfig config = new VideoWebConfig(adModel.getId(), adModel.getLogExtra(), getAdTitle(),
                adModel.getVideoInfo().getVideoId(), width, height);
        VideoWebSdkHolder.getInstance().setConfig(config);
        config.setMuted(false);
        VideoWebSdkHolder.getInstance().setSdk(createVideoCallback());
        VideoWebAdFragment videoWebAdFragment = new VideoWebAdFragment();
        return videoWebAdFragment;
    }

    /**
     * Each callback owns at most one web fragment. The first getFragment call creates it, and
     * onPageDestroyed drops it so a later request builds a fresh one. Until then getWebView
     * returns null and isCloseAllowed returns false.
     */
    private VideoWebSdk createVideoCallback() {
        return new VideoWebSdk() {

            AdWebViewFragmentEx fragment;

            @Override
            public Fragment getFragment() {
                if (fragment == null) {
                    fragment = createWebFragment();
                }
                return fragment;
            }

            @Override
            public WebView getWebView() {
                if (this.fragment == null) {
                    return null;
                }
                return fragment.getWebView();
            }

            @Override
            public boolean isCloseAllowed() {
                // Closing is allowed only when the web fragment exists and its handleBack returns
                // true.
                return fragment != null && fragment.handleBack();
            }

            @Override
            public void onPageDestroyed() {
                fragment = null;
            }
        };
    }

    /**
     * Shared by the web path of createFragment and by the video callback, so both load the same
     * arguments.
     */
    private AdWebViewFragmentEx createWebFragment() {
        AdWebViewFragmentEx adWebViewFragmentEx = new AdWebViewFragmentEx();
        adWebViewFragmentEx.setArguments(createWebArguments());
        return adWebViewFragmentEx;
    }

    /**
     * Returns Bundle.EMPTY without a model. The URL is the web URL unless useFormUrl is true and
     * the form URL is non-empty. For example, the submit dialog with an empty form URL still loads
     * the web URL.
     */
    private Bundle createWebArguments() {
        if (adModel == null) {
            return Bundle.EMPTY;
        }
        String url = adModel.getWebUrl();
        if (useFormUrl() && !TextUtils.isEmpty(adModel.getFormUrl())) {
            url = adModel.getFormUrl();
        }
        AdWebViewBrowserFragment.AdBundleBuilder builder =
                new AdWebViewBrowserFragment.AdBundleBuilder(adModel.getId(), adModel.getLogExtra(), url);
        builder.setSource(adModel.getSource()).setDisableDownloadDialog(false);
        // App download data is attached only when a download URL exists. It uses the event tag
        // from getAppAdEvent, the extra from getDownloadAppExtra, and the model's open URL for
        // deeplink opening.
        if (!TextUtils.isEmpty(adModel.getDownloadUrl())) {
            builder.setAppAdInfo(adModel.getSource(), adModel.getPackageName(), adModel.getDownloadUrl(),
                    getAppAdEvent())
                    .setAppExtra(getDownloadAppExtra())
                    .setSupportMultipleDownload(true)
                    .setDeeplinkOpen(1, adModel.getOpenUrl());
        }

        return builder.build();
    }

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public int getContainerId() {
        return R.id.fragment_frame;
    }

    /**
     * Returns an empty string rather than null without a model, so title views can take it
     * directly.
     */
    public String getAdTitle() {
        if (adModel == null) {
            return "";
        }
        return adModel.getWebTitle();
    }

    protected abstract boolean isVideoMode();

    protected boolean useFormUrl() {
        return false;
    }

    /**
     * A missing or empty "bundle_app_ad_event" extra falls back to "landing_ad".
     */
    public String getAppAdEvent() {
        String adEvent = getIntent().getStringExtra("bundle_app_ad_event");
        if (TextUtils.isEmpty(adEvent)) {
            return "landing_ad";
        }
        return adEvent;
    }


    /**
     * A missing or empty "bundle_download_app_extra" extra gives an empty string, never null.
     */
    public String getDownloadAppExtra() {
        String extra = getIntent().getStringExtra("bundle_download_app_extra");
        if (TextUtils.isEmpty(extra)) {
            return "";
        }
        return extra;
    }
}
