/*
 * Holds process-wide, lazily created singletons for the ad SDK: the application context, the event
 * dispatcher, the network API, the tracking-URL sender, the settings and the log uploader. Each
 * getter uses double-checked locking on a volatile field, so an instance is built once and later
 * reads take no lock. The dispatcher, tracker and uploader use a multi-process variant when
 * MultiGlobalInfo reports multi-process support, and otherwise a local implementation built from
 * sContext and the helpers here. setContext must run before the first getter that captures
 * sContext, because each instance keeps whatever context was set when it was created.
 */
package com.bytedance.sdk.openadsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.settings.TTSdkSettings;
import com.bytedance.sdk.openadsdk.event.AdEvent;
import com.bytedance.sdk.openadsdk.event.AdEventDispatcher;
import com.bytedance.sdk.openadsdk.event.AdEventDispatcher4MultiProcess;
import com.bytedance.sdk.openadsdk.event.AdEventRepertoryImpl;
import com.bytedance.sdk.openadsdk.event.AdEventThread;
import com.bytedance.sdk.openadsdk.log.uploader.ILogUploader;
import com.bytedance.sdk.openadsdk.log.uploader.LogUploaderImpl;
import com.bytedance.sdk.openadsdk.log.uploader.LogUploaderImpl4MultiProcess;
import com.bytedance.sdk.openadsdk.multipro.MultiGlobalInfo;
import com.bytedance.sdk.openadsdk.track.TrackAdUrl;
import com.bytedance.sdk.openadsdk.track.TrackAdUrlImpl;
import com.bytedance.sdk.openadsdk.track.TrackAdUrlImpl4MultiProcess;
import com.bytedance.sdk.openadsdk.track.TrackRetryRepertoryImpl;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

public class InternalContainer {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context sContext;
    private static volatile AdEventDispatcher<AdEvent> sAdEventAdEventDispatcher;
    private static volatile NetApi<AdEvent> sNetApi;
    private static volatile TrackAdUrl sTrackAdUrl;
    private static volatile TTSdkSettings sSdkSettings;
    private static volatile ILogUploader sLogUploader;

    public static Context getContext() {
        return sContext;
    }

    public static synchronized void setContext(Context context) {
        // Only the first non-null context is kept, and it is reduced to the application context so
        // no Activity is held statically; later calls change nothing.
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static AdEventDispatcher<AdEvent> getAdEventAdEventDispatcher() {
        // The outer check skips locking once the dispatcher exists. The inner check under the lock
        // stops two threads that both saw null from each creating a dispatcher.
        if (sAdEventAdEventDispatcher == null) {
            synchronized (InternalContainer.class) {
                if (sAdEventAdEventDispatcher == null) {
                    if (MultiGlobalInfo.isSupportMultiProcess()) {
                        sAdEventAdEventDispatcher = new AdEventDispatcher4MultiProcess();
                    } else {
                        // The local dispatcher gets the shared NetApi from getNetApi, which takes
                        // the same class lock again; Java monitors are reentrant, so this does not
                        // deadlock.
                        sAdEventAdEventDispatcher = new AdEventDispatcher<AdEvent>(
                                new AdEventRepertoryImpl(sContext),
                                getNetApi(),
                                getAdEventPolicy(),
                                getNetworkConnectChecker(sContext)
                        );
                    }
                }
            }
        }

        return sAdEventAdEventDispatcher;
    }

    public static NetApi<AdEvent> getNetApi() {
        if (sNetApi == null) {
            synchronized (InternalContainer.class) {
                if (sNetApi == null) {
                    sNetApi = new NetApiImpl(sContext);
                }
            }
        }
        return sNetApi;
    }

    public static TrackAdUrl getTrackAdUrl() {
        if (sTrackAdUrl == null) {
            // This locks on TrackAdUrl.class rather than InternalContainer.class, so building the
            // tracker does not wait on dispatcher or NetApi creation.
            synchronized (TrackAdUrl.class) {
                if (sTrackAdUrl == null) {
                    if (MultiGlobalInfo.isSupportMultiProcess()) {
                        sTrackAdUrl = new TrackAdUrlImpl4MultiProcess();
                    } else {
                        sTrackAdUrl = new TrackAdUrlImpl(sContext, new TrackRetryRepertoryImpl(sContext));
                    }
                }
            }
        }
        return sTrackAdUrl;
    }


    private static AdEventThread.Policy getAdEventPolicy() {
        return AdEventThread.Policy.createDefault();
    }

    private static AdEventThread.NetworkConnectChecker getNetworkConnectChecker(final Context context) {
        return new AdEventThread.NetworkConnectChecker() {

            @Override
            public boolean hasConnect() {
                // Connectivity is checked on every call rather than cached, using the context
                // captured when the checker was built.
                return NetworkUtils.checkWifiAndGPRS(context);
            }
        };
    }

    public static TTSdkSettings getSdkSettings() {
        if (sSdkSettings == null) {
            synchronized (TTSdkSettings.class) {
                if (sSdkSettings == null) {
                    sSdkSettings = new TTSdkSettings();
                }
            }
        }
        return sSdkSettings;
    }

    public static ILogUploader getLogStatsUploader() {
        if (sLogUploader == null) {
            // The lock is on LogUploaderImpl.class, so the multi-process choice and creation
            // happen once even if several threads race here.
            synchronized (LogUploaderImpl.class) {
                if (sLogUploader == null) {
                    if (MultiGlobalInfo.isSupportMultiProcess()) {
                        sLogUploader = new LogUploaderImpl4MultiProcess();
                    } else {
                        sLogUploader = new LogUploaderImpl();
                    }
                }
            }
        }
        return sLogUploader;
    }
}
