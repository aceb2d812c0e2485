/*
 * Wraps a replaceable WebViewClient so that one client object can stay installed on a WebView
 * while the client doing the real work is swapped through setDelegate. Every callback reads the
 * delegate field at call time, so a change takes effect on the next callback. Callbacks added in
 * later API levels are forwarded only when the running SDK is high enough. When no delegate takes
 * them, the two request-object overloads fall back to their URL-string overloads, where a subclass
 * can answer.
 */
package com.bytedance.ttwebview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards each callback to an optional delegate. With no delegate, void callbacks do nothing
 * (except that SSL errors are cancelled), boolean ones return false, and intercept callbacks
 * return null.
 */
class DelegatingWebViewClient extends WebViewClient {

    public void setDelegate(WebViewClient webViewClientDelegate) {
        this.delegate = webViewClientDelegate;
    }

    public WebViewClient getDelegate() {
        return delegate;
    }

    /**
     * May be null, which selects the defaults described on the class. No copy is kept, so
     * getDelegate returns exactly what setDelegate last received.
     */
    private WebViewClient delegate;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (delegate != null) {
            boolean result = delegate.shouldOverrideUrlLoading(view, url);
            return result;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean result = delegate.shouldOverrideUrlLoading(view, request);
            return result;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }

    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }

    }

    /**
     * Below M nothing is forwarded, even when a delegate is set.
     */
    @TargetApi(23)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delegate.onPageCommitVisible(view, url);
        }

    }

    /**
     * There is no runtime SDK check here, so the delegate is called whenever one is set. A null
     * result leaves the WebView to load the resource itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (delegate != null) {
            return delegate.shouldInterceptRequest(view, url);
        } else {
            return null;
        }
    }

    /**
     * Has the same shape as the request overload of shouldOverrideUrlLoading. With a delegate on
     * LOLLIPOP or later, the delegate answers directly. Without one, the URL string goes through
     * the string overload, where a subclass can supply a response.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return delegate.shouldInterceptRequest(view, request);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            return null;
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Request-based error callbacks reach the delegate only on M or later. The older four-argument
     * overload above is forwarded on every level.
     */
    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delegate.onReceivedError(view, request, error);
        }

    }

    @TargetApi(23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }

    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }

    }

    /**
     * With no delegate, the handler is cancelled so the load does not go on over the failed
     * connection. With a delegate, calling proceed or cancel is left entirely to it.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            handler.cancel();
        }

    }

    /**
     * Client certificate requests reach the delegate only on LOLLIPOP or later. With no delegate,
     * nothing is done with the request.
     */
    @TargetApi(21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            delegate.onReceivedClientCertRequest(view, request);
        }

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        } else {
            return false;
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }

    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }

    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }

    }

    /**
     * Below O, or with no delegate, this returns false, telling the framework the lost renderer
     * was not handled by this client.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (delegate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return delegate.onRenderProcessGone(view, detail);
        } else {
            return false;
        }
    }

}
