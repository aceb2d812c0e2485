/*
 * Application entry point that wires the app's services and SDKs together during onCreate in a
 * fixed order. AppLifecycleMonitor and AppUtils are set up before AppInfo is created, and AppInfo
 * is then handed to the event, push, ad and video initialisers. Instrumentation calls bracket the
 * constructor, attachBaseContext and onCreate, and PageStatsManager brackets the whole onCreate.
 * The class also forces a font scale of 1 on its resources, flushes impressions under memory
 * pressure and, on API 28 and above, marks the hidden API warning as already shown.
 */
package com.bytedance.read.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.apm.agent.instrumentation.AppInstrumentation;
import com.bytedance.read.ad.dark.DarkAdInitializer;
import com.bytedance.read.ad.exciting.video.ExcitingVideoManager;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.base.AuthTokenConfig;
import com.bytedance.read.base.config.ConfigInitializer;
import com.bytedance.read.base.core.CoreInitializer;
import com.bytedance.read.base.event.EventInitializer;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.base.impression.ImpressionManager;
import com.bytedance.read.base.impression.ImpressionTracker2;
import com.bytedance.read.base.log.LogInitializer;
import com.bytedance.read.base.service.ServiceInitializer;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.common.AppConstants;
import com.bytedance.read.http.HttpHeaderInterceptor;
import com.bytedance.read.http.HttpLogInterceptor;
import com.bytedance.read.hybrid.HybridInitializer;
import com.bytedance.read.polaris.PolarisInitializer;
import com.bytedance.read.push.PushInitializer;
import com.bytedance.read.push.daemon.PushDaemonService;
import com.bytedance.read.report.PageStatsManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.services.app.context.AppContextProvider;
import com.ss.android.account.c_2;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MainApplication extends android.support.multidex.MultiDexApplication {
    public MainApplication() {
        super();
        AppInstrumentation.initStart();
        AppInstrumentation.initEnd();
    }

    @Override
    public void onCreate() {
        AppInstrumentation.onCreateStart();
        // Started before super.onCreate, so the measurement covers all of startup up to
        // onAppCreateEnd at the end of this method.
        PageStatsManager.getInstance().onAppCreateStart(this);
        super.onCreate();
        new ServiceInitializer().init(this);
        PushDaemonService.start(this);
        AppLifecycleMonitor.getInstance().init(this);
        disableHiddenApiWarning();

        // Stores the Application that AppUtils' broadcast and context helpers read, and registers
        // the callbacks that fill ActivityStack.
        AppUtils.init(this);
        final AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        // Registers a provider under AppContextProvider.class that delegates to appInfo;
        // getAppName returns appInfo.d(), which is AppInfo's channel value.
        com.bytedance.frameworks.a.a.b.a(AppContextProvider.class, new AppContextProvider() {
            @Override
            public Context getContext() {
                return appInfo.a();
            }

            @Override
            public String getAppName() {
                return appInfo.d();
            }
        });

        HttpConfig.init(new HttpConfig.Provider() {

            @NonNull
            @Override
            public Application getApplication() {
                return MainApplication.this;
            }

            @NonNull
            @Override
            public int getAppId() {
                return AppConfig.getAppId();
            }

            @NonNull
            @Override
            public List<Interceptor> getInterceptors() {
                // Builds a new list on each call, with the header interceptor placed ahead of the
                // log interceptor.
                List<Interceptor> interceptors = new LinkedList<>();
                interceptors.add(new HttpHeaderInterceptor());
                interceptors.add(new HttpLogInterceptor());
                return interceptors;
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                // Built on every call, so the gender parameter follows the current value held by
                // UserManager.
                HashMap<String, String> deviceInfo = new HashMap<>();
                int gender = UserManager.getInstance().getGender();
                deviceInfo.put("gender", String.valueOf(gender));
                return deviceInfo;
            }
        });
        EventInitializer.init(appInfo);
        new ImpressionTracker2().init();
        AppConstants.init(getApplicationContext());
        new SsConfigInitializer().initialize(this);
        HybridInitializer.init(getApplicationContext());
        // Errors that reach RxJava's global handler are logged with their stack trace; with no
        // handler set, RxJava hands undeliverable errors to the thread's uncaught exception
        // handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logError(throwable);
            }

            public void logError(Throwable error) throws Exception {
                Logger2.error("unpredicted error happens when using RxJava, error = %s",
                        new Object[]{Log.getStackTraceString(error)});
            }
        });
        PushInitializer.init(appInfo);
        new DarkAdInitializer().initialize(appInfo);
        ExcitingVideoManager.getInstance().init(appInfo);
        c_2.a(new AccountDependencies());
        c_2.a(new com.ss.android.account.a.a.a() {
            @Override
            public com.bytedance.sdk.account.f.a a() {
                return new com.ss.android.account.b_2.a();
            }
        });
        AuthTokenConfig.init(this);
        PolarisInitializer.init(this);

        new CoreInitializer().init(this);
        new ConfigInitializer().init(this);
        new LogInitializer().init(this);
        PageStatsManager.getInstance().onAppCreateEnd();
        AppInstrumentation.onCreateEnd();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        flushImpressions();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Flushes at every trim level, not only at the critical ones.
        flushImpressions();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1 is reset; for example, a system font setting of 1.3 is rewritten
        // to 1, so text sizes ignore the user's font size choice.
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;
            // Updates the Resources object in place, so later lookups through it also see a scale
            // of 1.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void flushImpressions() {
        ImpressionManager.getInstance().flush();
    }

    private void disableHiddenApiWarning() {
        // The hidden API warning only exists from API 28 on, so older versions return early.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        try {
            // Each reflective step has its own try, so a failure here still lets the
            // ActivityThread step run.
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the receiver and returns
            // the process's ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the warning as already shown on the current ActivityThread, so it is not
            // displayed.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        AppInstrumentation.attachBaseContextStart();
        super.attachBaseContext(base);
        AppInstrumentation.attachBaseContextEnd();
    }
}
