/*
 * Runs a repeating two-step exchange on a private handler thread. start() creates the thread and
 * posts requestPod(); its reply sets pod, and then requestAccess() sends pod with the last bean
 * and reschedules itself. All state is static and shared, and every retry or repeat is posted to
 * the same handler, so start() must run before either request method. Each step is retried up to
 * maxRetries times, and with the default of 0 a single failure ends that step's chain. When
 * enabled is false, neither step sends anything.
 */
package com.ss.sys.ces.heartbeat;

import android.os.Handler;
import android.os.HandlerThread;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.sys.ces.net.HostConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PodHeartbeat {
    /**
     * Looper-backed handler on the "TestHandler" thread. It is null until start() runs, and every
     * callback posts to it.
     */
    private static Handler handler;
    private static String pod;
    private static String bean;
    public static boolean enabled = true;
    /**
     * Set to true once a non-empty pod value is parsed; nothing here sets it back to false.
     */
    public static boolean podReady = false;
    /**
     * Delay between successful access calls: 1800 s becomes 1,800,000 ms, which is thirty minutes.
     */
    public static int intervalSeconds = 1800;
    /**
     * Compared after the failure counter is increased, so with 2, failures 1 and 2 retry and
     * failure 3 stops.
     */
    public static int maxRetries = 0;
    /**
     * Never reset here, so pod retries are counted over the whole life of the process.
     */
    private static int podFailCount = 0;
    private static int accessFailCount = 0;
    /**
     * Holds the runnable that calls requestAccess(), captured inside its own run(). Failures and
     * the periodic repeat re-post this same task.
     */
    private static Runnable pendingRunnable;

    public static void requestPod() {
        if (!enabled)
            return;

        String endpoint = HostConfig.getBaseUrl();
        PodApi api = RetrofitUtils.b(endpoint + "/get")
                .create(PodApi.class);
        // 创建 call
        Call<TypedInput> c = api.postBody("TestBody");
        // 使用异步的方式进行请求
        c.enqueue(new Callback<TypedInput>() {
            @Override
            public void onFailure(Call<TypedInput> arg0, Throwable arg1) {
                podFailCount++;
                if (podFailCount <= maxRetries) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestPod();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call<TypedInput> response,
                                   SsResponse<TypedInput> arg1) {
                try {
                    String json = "";
                    int len = 4096;
                    byte[] data = new byte[len];
                    InputStream buffer = arg1.body().in();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        // Copies the body in 4096-byte chunks until read() reports the end of the
                        // stream; finally closes the stream even if reading throws.
                        while (true) {
                            int read = buffer.read(data, 0, len);
                            if (read > 0) {
                                bytes.write(data, 0, read);
                            }
                            if (read <= 0) {
                                break;
                            }
                        }
                    } finally {
                        buffer.close();
                    }
                    json = bytes.toString();
                    // A blank body leaves pod unchanged. Otherwise pod takes the string form of
                    // the "pod" field, and a missing field throws into the catch below.
                    if (!json.trim().equals("")) {
                        JSONObject rsp = new JSONObject(json);
                        pod = String.valueOf(rsp.get("pod"));
                        if (pod != null && pod.length() > 0) {
                            podReady = true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so requestAccess() is posted after every
                // pod response; requestAccess() returns early while pod is still null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingRunnable = this;
                        try {
                            requestAccess();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the empty string instead of null while no pod has been received.
     */
    public static String getPod() {
        if (pod != null && pod.length() > 0) {
            return pod;
        }
        return "";
    }

    /**
     * Sends pod as a form field, and also bean once an earlier access reply has supplied one.
     */
    public static void requestAccess() {
        if (pod == null)
            return;
        if (!enabled)
            return;
        String endpoint = HostConfig.getBaseUrl();
        PodApi api = RetrofitUtils.b(endpoint + "/access")
                .create(PodApi.class);
        Map<String, String> entity = new HashMap<>();
        entity.put("pod", pod);
        if (bean != null) {
            entity.put("bean", bean);
        }
        api.postAccess(entity).enqueue(new Callback<TypedInput>() {
            @Override
            public void onFailure(Call<TypedInput> arg0, Throwable arg1) {
                accessFailCount++;
                if (accessFailCount <= maxRetries) {
                    // Re-posts pendingRunnable with no delay, so the access call repeats at once.
                    handler.postDelayed(pendingRunnable, 0);
                }
            }

            @Override
            public void onResponse(Call<TypedInput> response,
                                   SsResponse<TypedInput> arg1) {
                try {
                    String json = "";
                    int len = 4096;
                    byte[] data = new byte[len];
                    InputStream buffer = arg1.body().in();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        while (true) {
                            int read = buffer.read(data, 0, len);
                            if (read > 0) {
                                bytes.write(data, 0, read);
                            }
                            if (read <= 0) {
                                break;
                            }
                        }
                    } finally {
                        buffer.close();
                    }
                    json = bytes.toString();
                    if (!json.trim().equals("")) {
                        JSONObject rsp = new JSONObject(json);
                        // The bean from this reply is sent with the next access call.
                        bean = String.valueOf(rsp.get("bean"));
                        if (bean != null) {
                            bean.length();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Schedules the next access round after intervalSeconds, then clears the failure
                // count so later failures get fresh retries.
                handler.postDelayed(pendingRunnable, intervalSeconds * 1000);
                accessFailCount = 0;
            }
        });
    }

    public static void start() {
        if (!enabled)
            return;
        initHandler();
    }

    /**
     * Starts a new handler thread on each call, so calling start() twice runs two independent
     * chains over the same static fields.
     */
    private static void initHandler() {
        HandlerThread testThread = new HandlerThread("TestHandler");
        testThread.start();
        handler = new Handler(testThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestPod();
            }
        });
    }
}
