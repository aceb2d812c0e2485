/*
 * Connects the ad web-view library to app services during startup, then calls
 * PangolinAdManager.init. initialize runs three steps in order. First, initAdWebView hands e an
 * anonymous e.b whose a() assembles an e.a from a config built out of appInfo, an ad-info
 * provider, an event tracker, a schema handler and the web-view settings JSON, plus a dialog
 * factory, a network provider and an IWXAPI provider. Next, registerCallbacks sets an event logger
 * and a share helper on VideoWebSdkHolder. Last, PangolinAdManager is initialised.
 */
package com.bytedance.read.ad.dark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.ad.dark.settings.IAdWebViewSettings;
import com.bytedance.read.ad.pangolin.PangolinAdManager;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.SyncValueHolder;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.adwebview.base.api.f;
import com.ss.android.adwebview.e;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.b_2;
import com.ss.android.videoweb.sdk.fragment.VideoWebSdkHolder;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 头条广告配置与初始化
 */
public class DarkAdInitializer {

    public void initialize(final b_2 appInfo) {

        initAdWebView(appInfo);

        registerCallbacks();

        PangolinAdManager.getInstance().init();
    }

    private void initAdWebView(final b_2 appInfo) {
        // The application context from appInfo is captured once and shared by the ad-info and
        // tracker providers below.
        final Context context = appInfo.a().getApplicationContext();
        e.a().a(new e.b() {
            @Override
            public e.a a() {
                // The e.a is built only when a() is invoked, so the settings JSON is read at that
                // moment, not when initialize runs.
                e.a builder = new e.a(
                        createConfig(appInfo), createAdInfoProvider(context),
                        createTrackerProvider(context), createSchemaHandler(), getWebViewSettings())
                        .a(createDialogFactory())
                        .a(createNetworkProvider())
                        .a(createWxApiProvider());

                return builder;
            }
        });
    }

    private void registerCallbacks() {
        // 这个接口用来外层第三方统计接口的接入
        VideoWebSdkHolder.getInstance().setEventLogger(new com.ss.android.videoweb.sdk.AdEventLogger() {
            @Override
            public void onEvent(Context context, String tag, String label, long val, long ext, JSONObject extJson) {
                // Each event is forwarded unchanged, with a fixed category string placed ahead of
                // the tag.
                com.ss.android.common.d.b.a(context, "umeng", tag, label, val, ext, extJson);
            }
        });

        // 这个是需要外层去做分享的行为,里面的model就是分享参数
        VideoWebSdkHolder.getInstance().setWebHelper(new com.ss.android.videoweb.sdk.AdWebHelper() {
            @Override
            public void share(Activity context, com.ss.android.videoweb.sdk.VideoWebConfig model) {
                // Sharing only logs the model; no share action happens here.
                Logger2.info("执行分享逻辑，model = %s", model);
            }
        });
    }

    private JSONObject getWebViewSettings() {
        return SettingsManager.obtain(IAdWebViewSettings.class).getAdWebViewConfig();
    }

    private com.ss.android.adwebview.base.api.c createDialogFactory() {
        return new com.ss.android.adwebview.base.api.c() {
            @Override
            public Dialog a(Context context, String title, String message, String confirmStr, String cancelStr,
                    final com.ss.android.adwebview.base.api.c.a listener) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
                // The dialog does not exist yet when the click listeners are built, so they read
                // it through this holder, which is filled once create() returns.
                final SyncValueHolder<Dialog> dialogHolder = new SyncValueHolder<>();
                builder
                        .setTitle(title)
                        .setMessage(message)
                        .setConfirmButton(confirmStr, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickInstrumentation.onClick(v);
                                // Confirm calls listener.a and cancel calls listener.b, and each
                                // receives the created dialog.
                                listener.a(dialogHolder.get());
                            }
                        })
                        .setCancelButton(cancelStr, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickInstrumentation.onClick(v);
                                listener.b(dialogHolder.get());
                            }
                        });
                dialogHolder.setValue(builder.create());
                return dialogHolder.get();
            }
        };
    }

    private com.ss.android.adwebview.thirdlib.a.b createWxApiProvider() {
        return new com.ss.android.adwebview.thirdlib.a.b() {
            @Override
            public IWXAPI a(Context context) {
                return AppConfig.getInstance().createWxApi(context);
            }
        };
    }

    private f createNetworkProvider() {
        return new f() {
            // The client is created on the first download and reused for every later one.
            private OkHttpClient client;

            @Override
            public String a(@NonNull String host, @NonNull String url, @Nullable Map<String, String> paramsMap) {
                IADNetworkApi iadNetworkApi = RetrofitUtils.a("http://ib.adservice.example", IADNetworkApi.class);
                try {
                    // execute() blocks the calling thread until the response arrives. An
                    // unsuccessful response and any exception both end in a null result.
                    SsResponse<String> response = iadNetworkApi.executeGet(url, paramsMap).execute();
                    if (response.isSuccessful()) {
                        return response.body();
                    }
                } catch (Exception e) {
                    Logger2.error("fail to execute ad request apiUrl = %s, query = %s ,error =%s", url, paramsMap, e);
                }

                return null;
            }

            @Override
            public InputStream a(@NonNull String url) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                try {
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        // On success the open stream passes to the caller, who must close it. On
                        // any other outcome the body is closed here.
                        return body.byteStream();
                    }
                    if (body != null) {
                        body.close();
                    }
                } catch (Exception e) {
                    Logger2.error("fail to download ad file ,error =%s", e);
                }
                return null;
            }
        };
    }

    private com.ss.android.adwebview.base.api.b createConfig(final b_2 appInfo) {
        return new com.ss.android.adwebview.base.api.b.a()
                .a(appInfo.a())
                .b(String.valueOf(appInfo.j()))
                .c(appInfo.d())
                .a(appInfo.b())
                .d(appInfo.c())
                .e(String.valueOf(appInfo.f()))
                .a();

    }

    private com.ss.android.adwebview.base.api.a createAdInfoProvider(final Context context) {
        return new com.ss.android.adwebview.base.api.a() {
            @Override
            public String a() {
                return AppLog.m();
            }

            @Override
            public String b() {
                // The user id comes from UserManager at the moment it is asked for, so it follows
                // login changes.
                return UserManager.getInstance().getUserId();
            }

            @Override
            public Address c() {
                return com.ss.android.common.location.b.a(context).a();
            }
        };
    }

    private com.ss.android.adwebview.base.api.d createTrackerProvider(final Context context) {
        return new com.ss.android.adwebview.base.api.d() {

            @Override
            public void a(String s, String s1, String s2, long l, long l1, JSONObject jsonObject) {
                // Tracker calls are forwarded with their arguments unchanged.
                com.ss.android.common.d.b.a(context, s, s1, s2, l, l1, jsonObject);
            }

            @Override
            public void a(String tag, JSONObject extra) {
                com.ss.android.common.d.a.a(tag, extra);
            }
        };
    }

    private com.ss.android.adwebview.base.api.g createSchemaHandler() {
        return new com.ss.android.adwebview.base.api.g() {
            @Override
            public void a(String adSchema) {
                Logger2.info("AdWebViewSchemaHandler -> schema = %s", adSchema);
                // The schema is logged, and AdActionHelper.openSchema then acts on it.
                AdActionHelper.openSchema(adSchema);
            }
        };
    }


    public interface IADNetworkApi {
        @GET
        Call<String> executeGet(@Url String url, @QueryMap Map<String, String> params);
    }
}
