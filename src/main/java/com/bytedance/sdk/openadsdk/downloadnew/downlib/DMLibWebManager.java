/*
 * Adapts a web-page download, identified only by its URL and icon, to ITTDownloadAdapter by
 * building one download model at construction and binding it through LibHolder. Construction and
 * onResume bind that model with the current context, and onDestroy unbinds it by URL and drops the
 * context reference. Cancel and status-change calls go to LibHolder keyed by the URL, while
 * listener, view, id and activity setters do nothing and the query methods return false or 0.
 */
package com.bytedance.sdk.openadsdk.downloadnew.downlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.core.InternalContainer;
import com.bytedance.sdk.openadsdk.downloadnew.core.ITTDownloadAdapter;
import com.bytedance.sdk.openadsdk.downloadnew.downlib.model.LibModelFactory;
import com.ss.android.download.api.a.c;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class DMLibWebManager implements ITTDownloadAdapter {

    private WeakReference<Context> mContextRef;
    /**
     * Records whether a bind is outstanding, so unbindDownload calls LibHolder only after a bind
     * and only once per bind.
     */
    private AtomicBoolean mIsBind = new AtomicBoolean(false);
    private String mDownloadUrl;
    private String mAppIcon;
    private c mDownloadModel;

    public DMLibWebManager(Context context, String downloadUrl, String appIcon) {
        this.mContextRef = new WeakReference<>(context);
        this.mDownloadUrl = downloadUrl;
        this.mAppIcon = appIcon;
        // Built once here; every later bind reuses this same model instance.
        mDownloadModel = LibModelFactory.buildDownloadModel4Web(downloadUrl, appIcon).a();
        init();
    }

    private Context getContext() {
        // Falls back to the shared InternalContainer context when the weak reference has been
        // collected or nulled by onDestroy.
        if (mContextRef != null && mContextRef.get() != null) {
            return mContextRef.get();
        }
        return InternalContainer.getContext();
    }

    @Override
    public void init() {
        bindDownload();
    }

    @Override
    public void cancelDownload(long downloadId) {
        // The downloadId argument is ignored; the cancel is keyed by the URL alone.
        LibHolder.get().a(mDownloadUrl, true);
    }

    @Override
    public void cancelDownload() {
        cancelDownload(0);
    }

    @Override
    public void changeDownloadStatus() {
        LibHolder.get().a(mDownloadUrl);
    }

    @Override
    public void handleAdClick() {

    }

    @Override
    public void setView(View view) {

    }

    @Override
    public long getDownloadId() {
        return 0;
    }

    @Override
    public void setDownloadId(long downloadId) {

    }

    @Override
    public void removeAppDownloadListener(TTAppDownloadListener downloadListener) {

    }

    @Override
    public void addAppDownloadListener(TTAppDownloadListener downloadListener) {

    }

    @Override
    public void addOnEventLogHandler(int networkType, OnEventLogHandler handler) {

    }

    @Override
    public boolean canOpenByPackage() {
        return false;
    }

    @Override
    public boolean canOpenByDeepLink() {
        return false;
    }

    @Override
    public boolean canOpenByDownload() {
        return false;
    }

    @Override
    public void resetEventTag(String extraEventTag) {

    }

    @Override
    public boolean getShouldSendClick() {
        return false;
    }

    @Override
    public boolean isJsDownloader() {
        return false;
    }
    
    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void onDestroy() {
        // Unbinds before dropping the reference; a later onResume still binds, using the fallback
        // context.
        unbindDownload();
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }


    @Override
    public void onResume() {
        bindDownload();
    }

    @Override
    public void onPause() {

    }

    private synchronized void unbindDownload() {
        if (mIsBind.get()) {
            mIsBind.set(false);
            LibHolder.get().b(mDownloadUrl);
        }
    }

    /**
     * Binds on every call, even when already bound; the flag only marks that an unbind is now due.
     */
    private synchronized void bindDownload() {
        mIsBind.get();
        mIsBind.set(true);
        LibHolder.get().a(getContext(), null, mDownloadModel);
    }

}
