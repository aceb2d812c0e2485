/*
 * Web fragment that installs a form helper as its JS injector. The first createJsInjector call
 * builds the helper around the fragment's web view and adds to the user agent. The helper's
 * listener finishes the host activity on submit or close. A submit also reports "otherclick" with
 * the ad id and log extra read back from the fragment's arguments. onDestroy releases the helper.
 */
package com.bytedance.read.ad.dark.ui;

import android.os.Bundle;

import com.ss.android.adwebview.JsInjector;
import com.ss.android.adwebview.WebView4Ad;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;
import com.bytedance.read.ad.dark.form.AdFormHelper;
import com.bytedance.read.ad.dark.form.AdFormListener;
import com.bytedance.read.ad.dark.report.AdEventReporter;

public class AdWebViewFragmentEx extends AdWebViewBrowserFragment {

    private AdFormHelper formHelper;

    @Override
    protected JsInjector createJsInjector() {
        // Built once, so repeated calls return the same helper and the listener and user agent
        // change are applied a single time.
        if (formHelper == null) {
            formHelper = sendDetailShowEvent();
            setupListeners();
        }

        return formHelper;
    }

    private void setupListeners() {
        WebView4Ad webView4Ad = getWebView();
        // With no web view yet, the user agent is left unchanged.
        if (webView4Ad == null) {
            return;
        }
        String userAgent = webView4Ad.getSettings().getUserAgentString();
        // Appends a fixed token to the existing user agent rather than replacing it.
        webView4Ad.getSettings().setUserAgentString(userAgent + " ;NewsArticle");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (formHelper != null) {
            formHelper.release();
        }

    }

    /**
     * Builds the helper and its listener; this method reports nothing itself.
     */
    private AdFormHelper sendDetailShowEvent() {
        AdFormHelper helper = new AdFormHelper(getWebView());
        helper.setListener(new AdFormListener() {
            @Override
            public void onSubmitClick() {
                resumeDownloadButton();
                // getActivity returns null once the fragment is detached, so finish is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onClose() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return helper;
    }

    private void resumeDownloadButton() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A missing "ad_id" reports 0, and a missing log extra key passes null, since
        // Bundle.getString returns null for absent keys.
        AdEventReporter.reportAdEvent(bundle.getLong("ad_id", 0),
                "novel_ad", "otherclick",
                "form_button", bundle.getString("bundle_download_app_log_extra"));
    }
}
