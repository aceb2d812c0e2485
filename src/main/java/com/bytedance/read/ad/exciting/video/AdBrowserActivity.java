/*
 * Browser screen for an ad URL. start packs the id, log extra, URL and intercept flag into a
 * bundle from AdBundleBuilder and nests it under "BUNDLE_EXTRA". onCreate hands that inner bundle
 * to an AdWebViewBrowserFragment. The back button and the system back key both step back through
 * the web view's history and finish only when none is left. The close button finishes at once.
 */
package com.bytedance.read.ad.exciting.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.read.R;
import com.ss.android.adwebview.WebView4Ad;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

public class AdBrowserActivity extends AppCompatActivity {

    private AdWebViewBrowserFragment browserFragment;
    private ImageView backButton;
    private ImageView closeButton;

    /**
     * The builder's bundle travels as one nested extra so it reaches the fragment as its arguments
     * unchanged.
     */
    public static void start(Context context, long id, String logExtra, String url, int interceptFlag) {
        Bundle bundle = new AdWebViewBrowserFragment.AdBundleBuilder(id, logExtra, url)
                .setAdInterceptFlag(interceptFlag).build();
        Intent intent = new Intent(context, AdBrowserActivity.class);
        intent.putExtra("BUNDLE_EXTRA", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_browser);
        setupFragment();
        bindViews();
        // Must follow bindViews because it dereferences both button fields.
        setClickListeners();
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        closeButton = findViewById(R.id.btn_close);
    }

    private void setClickListeners() {
        // One listener serves both buttons and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView4Ad webView4Ad = getWebView();
                switch (view.getId()) {
                    case R.id.btn_back:
                        // Same rule as onBackPressed: go back in web history if possible,
                        // otherwise leave.
                        if (webView4Ad != null && webView4Ad.canGoBack()) {
                            webView4Ad.goBack();
                        } else {
                            finish();
                        }
                        break;
                    case R.id.btn_close:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        backButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    private void setupFragment() {
        Bundle bundle = getIntent().getExtras();
        // Without intent extras no fragment is added and browserFragment stays null, so getWebView
        // returns null and both back paths simply finish.
        if (bundle != null) {
            browserFragment = new AdWebViewBrowserFragment();
            browserFragment.setArguments(bundle.getBundle("BUNDLE_EXTRA"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.browser_fragment_container, browserFragment)
                    .commit();
        }
    }

    /**
     * Null until setupFragment has created the fragment, and also while the fragment has no web
     * view.
     */
    private WebView4Ad getWebView() {
        if (browserFragment != null) {
            return browserFragment.getWebView();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        WebView4Ad webView4Ad = getWebView();
        if (webView4Ad != null && webView4Ad.canGoBack()) {
            webView4Ad.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
