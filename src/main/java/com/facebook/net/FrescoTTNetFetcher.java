/*
 * Downloads encoded images for the Fresco pipeline, choosing per fetch between an INetworkApi
 * download call and an OkHttp call. Each fetch stamps submitTime on its TTNetFetchState, hooks
 * cancellation into the producer context, may bracket the download with connection-class sampling,
 * and hands the body stream to the pipeline Callback. On success a completeRunnable is stored on
 * the fetch state and run later from onFetchCompletion, which reports status and timing to the
 * static ImageCallBack and to ImageStrategy. Failures pass through one of the two handleException
 * overloads, which report the same way. The OkHttp path can re-issue a failed call through
 * RetryInterceptManager while the retry count stays below its maximum.
 */
package com.facebook.net;

import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.HttpHooks;
import com.bytedance.frameworks.baselib.network.http.HttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.executor.CancellationExecutor;
import com.bytedance.frameworks.baselib.network.http.parser.StreamUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlParser;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.ExpandCallback;
import com.bytedance.retrofit2.IMetricsCollect;
import com.bytedance.retrofit2.IRequestInfo;
import com.bytedance.retrofit2.RequestBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.INetworkApi;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.request.RequestContext;
import com.bytedance.ttnet.request.TTNetRequestInfo;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.TTDiskCacheProducer;
import com.ss.alog.middleware.AlogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches images with TTNet; falls back to OkHttp when the OkHttp debug flag is set
 * or the TTNet config check fails.
 */
public class FrescoTTNetFetcher extends BaseNetworkFetcher<FrescoTTNetFetcher.TTNetFetchState> {

    /**
     * Runs the cancel step when cancellation is requested on the main looper, so that work is
     * moved off the main thread.
     */
    private Executor mCancellationExecutor;
    /**
     * Process-wide switch read by fetch(); while true, every fetch takes the OkHttp path whatever
     * the TTNet config says.
     */
    private static boolean sDebugOk3 = false;

    public static void setDebugOk3(boolean debug) {
        sDebugOk3 = debug;
    }

    public FrescoTTNetFetcher() {
        this(new CancellationExecutor());
    }

    public FrescoTTNetFetcher(Executor cancellationExecutor) {
        mCancellationExecutor = cancellationExecutor;
    }

    /**
     * Log tag used by the OkHttp path and by getHostAddress.
     */
    private static final String TAG = "OkHttpNetworkFetchProducer";

    /**
     * Response header name, matched case-insensitively in getOutIp, whose value is used as the
     * remote address.
     */
    public static final String PNAME_REMOTE_ADDRESS = "x-snssdk.remoteaddr";

    /**
     * One static listener shared by all fetcher instances; every success and error path checks it
     * for null before reporting.
     */
    private static ImageCallBack sImageCallBack;

    public static void setImageCallBack(ImageCallBack imageCallBack) {
        sImageCallBack = imageCallBack;
    }

    /**
     * Gets one report per finished fetch: duration is fetchCompleteTime minus submitTime (or time
     * elapsed since submit on error), startTime is submitTime, and extra holds requestId plus
     * size, status and timing keys on success, or retryCount on error.
     */
    public interface ImageCallBack {
        void onImageOkCallBack(long duration, long startTime, ResponseWrap responseWrap, TTNetRequestInfo reqInfo, Throwable e, JSONObject extra);

        void onImageErrorCallBack(long duration, long startTime, ResponseWrap responseWrap, TTNetRequestInfo reqInfo, Throwable e, JSONObject extra);
    }

    /**
     * Builds the per-request state; its constructor reads the size of any partially cached image
     * so the download can resume with a Range header.
     */
    @Override
    public TTNetFetchState createFetchState(
            Consumer<EncodedImage> consumer,
            ProducerContext producerContext) {
        return new TTNetFetchState(consumer, producerContext);
    }

    /**
     * Takes the TTNet path only when the debug flag is off and the config reports TTNet enabled;
     * otherwise it uses OkHttp. A null fetch state returns without calling back.
     */
    @Override
    public void fetch(final TTNetFetchState fetchState, final Callback callback) {
        if (fetchState == null) {
            return;
        }
        if (!sDebugOk3 && TTNetConfig.getInstance(Fresco.getContext()).isTtnetEnabled()) {
            fetchWithTtnet(fetchState, callback);
        } else {
            fetchWithOK3(fetchState, callback);
        }
    }

    /**
     * Runs the runnable that the response handler stored before calling callback.onResponse; the
     * success report and the ImageStrategy update happen here, after the pipeline has taken the
     * stream.
     */
    @Override
    public void onFetchCompletion(final TTNetFetchState fetchState, int byteSize) {
        fetchState.completeRunnable.run();
    }

    /**
     * Reports only the byte count the pipeline passes in, under the image_size key.
     */
    @Override
    public Map<String, String> getExtraMap(TTNetFetchState fetchState, int byteSize) {
        Map<String, String> extraMap = new HashMap<String, String>(1);
        extraMap.put(IMAGE_SIZE, Integer.toString(byteSize));
        return extraMap;
    }

    /**
     * Splits the URL into an RPC server and method, builds the service (through
     * RetryInterceptManager when it is open), and enqueues an asynchronous download. It returns
     * early for a null URI, an empty URL or a URL that UrlParser cannot split. An exception thrown
     * while setting up the call goes to callback.onFailure.
     */
    private void fetchWithTtnet(final TTNetFetchState fetchState, final Callback callback) {
        // Stamped before any validation, so queue and total times are measured from submission.
        fetchState.submitTime = System.currentTimeMillis();
        Uri uri = fetchState.getUri();
        if (uri == null) {
            return;
        }
        String url = uri.toString();

        if (StringUtils.isEmpty(url)) {
            return;
        }

        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            // parseUrl fills params and returns the server and method parts; a null result ends
            // the fetch here.
            Pair<String, String> pair = UrlParser.parseUrl(url, params);
            if (pair == null) {
                return;
            }
            String rpcServer = pair.first;
            String rpcMethod = pair.second;

            INetworkApi inst = null;
            // When retry interception is open, the service comes from RetryInterceptManager, and a
            // RetryWrapException later carries the retry count back to callHandleException.
            if (RetryInterceptManager.inst().isOpen()) {
                inst = RetryInterceptManager.inst().getRetrofitService(rpcServer, INetworkApi.class);
            } else {
                inst = RetrofitUtils.createService(rpcServer, INetworkApi.class);
            }


            // Passed into the call and read again by getOutIp as a fallback source of the remote
            // IP.
            final RequestContext requestContext = new RequestContext();


            // Headers stay null unless part of the image is already cached; for example,
            // tempFileLength 4096 gives "Range: bytes=4096-", which requests only the remainder.
            List<Header> headers = null;
            if (fetchState.tempFileLength > 0) {
               headers = new LinkedList<Header>();
               headers.add(new Header("Range", "bytes=" + fetchState.tempFileLength + "-"));
            }

            if (Logger.debug()) {
                Logger.d("FrescoTTNetFetcher", "request image url = " + url);
            }

            if (inst != null) {
                // The call is created here but not started until enqueue below, so the
                // cancellation hook is in place first.
                final Call<TypedInput> call = inst.downloadFile(false, -1, rpcMethod, params, headers, requestContext);
                // Cancellation from the producer context cancels the call directly when it is
                // requested off the main looper, and hands the cancel to mCancellationExecutor
                // when it is requested on the main looper.
                fetchState.getContext().addCallbacks(
                        new BaseProducerContextCallbacks() {
                            @Override
                            public void onCancellationRequested() {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    call.cancel();
                                } else {
                                    mCancellationExecutor.execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    call.cancel();
                                                }
                                            });
                                }
                            }
                        });
                // Sampling starts only when a hook is installed and it accepts this URL; the final
                // copy lets both callbacks stop sampling only when it was started.
                final HttpHooks.CdnSamplingHook cdnSampling = HttpHooks.getCdnSamplingHook();
                boolean isCdnSampling = false;
                if (cdnSampling != null && cdnSampling.shouldSample(url)) {
                    ConnectionClassManager.getInstance().startSampling();
                    isCdnSampling = true;
                }
                final boolean finalIsCdnSampling = isCdnSampling;
                call.enqueue(
                        new ExpandCallback<TypedInput>() {
                            // Filled from the response extra info on success, or from the
                            // exception or the call on failure; shared by all methods of this
                            // callback.
                            TTNetRequestInfo reqInfo = null;
                            // Time the response or failure arrived, later used as
                            // responseBackTime; stays -1 until then.
                            long completeReadResponse = -1;

                            @Override
                            public void onAsyncPreRequest(RequestBuilder builder) {

                            }

                            // Runs when the response arrives. It throws on a non-successful
                            // response, then hands the body stream to the pipeline and stores the
                            // completion runnable.
                            @Override
                            public void onAsyncResponse(
                                    Call<TypedInput> call, SsResponse<TypedInput> response) {
                                InputStream inputStream = null;

                                try {
                                    completeReadResponse = System.currentTimeMillis();

                                    if (response == null) {
                                        return;
                                    }
                                    TypedInput inputData = response.body();
                                    // Turning the status into an IOException sends it through
                                    // callHandleException in the same way as a network error.
                                    if (!response.isSuccessful()) {
                                        throw new IOException("Unexpected HTTP code " + response.code());
                                    }
                                    inputStream = inputData.in();
                                    long contentLength = inputData.length();
                                    // A negative (unknown) length, or a resumed request not
                                    // answered with 206 Partial Content, is passed on as 0. For
                                    // example, tempFileLength 4096 with a 200 reply means the body
                                    // is the whole file, so its length is not passed as the
                                    // remainder.
                                    if (contentLength < 0 || (fetchState.tempFileLength > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL)) {
                                        contentLength = 0;
                                    }
                                    final long finalContentLength = contentLength;
                                    // Deferred to onFetchCompletion so the report runs after the
                                    // pipeline has consumed the stream; the runnable captures
                                    // call, response and this callback's reqInfo.
                                    fetchState.completeRunnable = new Runnable() {
                                        public void run() {
                                            JSONObject extra = null;
                                            try {
                                                extra = new JSONObject();
                                                extra.put(IMAGE_SIZE, finalContentLength);

                                                try {
                                                    // Metrics collection and the extra-info read are
                                                    // wrapped, so a failure there only leaves reqInfo
                                                    // unset and does not stop the report.
                                                    if (call instanceof IMetricsCollect) {
                                                        ((IMetricsCollect) call).doCollect();
                                                    }

                                                    Object object = response.raw().getExtraInfo();
                                                    if (object instanceof TTNetRequestInfo) {
                                                        reqInfo = (TTNetRequestInfo) object;
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }

                                                // Copies the request start into the fetch state so
                                                // handleRequestTime can separate queue time from
                                                // fetch time, and closes the request info with this
                                                // completion time.
                                                if (reqInfo != null) {
                                                    long completeTime = System.currentTimeMillis();
                                                    fetchState.requestStartTime = reqInfo.requestStartTime;
                                                    fetchState.fetchCompleteTime = completeTime;

                                                    reqInfo.responseBackTime = completeReadResponse;
                                                    reqInfo.requestEndTime = completeTime;

                                                    // Fills remoteIp only when reqInfo has none yet,
                                                    // trying the response headers and then the request
                                                    // context.
                                                    getOutIp(reqInfo, response.headers(), requestContext, null);
                                                    // getRetryCount removes the key from extraInfo, so
                                                    // the count is reported once and is -1 when absent.
                                                    extra.put("retryCount", getRetryCount(reqInfo));
                                                }


                                                ResponseWrap responseWrap = new ResponseWrap();
                                                responseWrap.ssResponse = response;
                                                responseWrap.url = response.raw().getUrl();
                                                extra.put("http_status", response.code());
                                                extra.put("requestId", fetchState.getId());
                                                // Adds queue_time, fetch_time and total_time, each
                                                // -1 when one of its two timestamps is still 0.
                                                handleRequestTime(extra, fetchState);
                                                if (sImageCallBack != null) {
                                                    // Duration is fetchCompleteTime minus submitTime,
                                                    // and submitTime is passed as the start.
                                                    sImageCallBack.onImageOkCallBack(fetchState.fetchCompleteTime - fetchState.submitTime, fetchState.submitTime, responseWrap, reqInfo, null, extra);
                                                }
                                                handleRequest(fetchState, true, fetchState.fetchCompleteTime - fetchState.submitTime);
                                            } catch (JSONException e) {

                                            }

                                        }
                                    };

                                    // The finally block closes this stream as soon as this call
                                    // returns, so the pipeline must read it inside onResponse; the
                                    // length is narrowed to int.
                                    callback.onResponse(inputStream, (int)contentLength);

                                } catch (Exception e) {
                                    // Any failure here, including the non-success IOException, is
                                    // reported and then forwarded to callback.onFailure.
                                    callHandleException(response, e);
                                } finally {
                                    // Sampling stops and the stream closes whether the response
                                    // succeeded or failed.
                                    if (finalIsCdnSampling) {
                                        ConnectionClassManager.getInstance().stopSampling();
                                    }
                                    try {
                                        StreamUtils.close(inputStream);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {

                            }

                            // A network failure records the arrival time, stops sampling and
                            // passes on an Exception with no response, because none exists here.
                            @Override
                            public void onFailure(Call<TypedInput> call, Throwable throwable) {
                                completeReadResponse = System.currentTimeMillis();
                                if (finalIsCdnSampling) {
                                    ConnectionClassManager.getInstance().stopSampling();
                                }
                                // A Throwable that is not an Exception, such as an Error, is
                                // rewrapped with its message and cause so it can take the
                                // Exception-typed path.
                                Exception e = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable.getMessage(), throwable.getCause());
                                callHandleException(null, e);
                            }

                            // Unwraps retry wrappers, decides whether the failure is worth
                            // reporting, gathers the request info and reports it, then forwards
                            // the unwrapped exception to callback.onFailure whether or not it was
                            // reported.
                            private void callHandleException(SsResponse response, Exception e) {
                                if (e == null) {
                                    return;
                                }
                                int retryCount = -1;
                                // A RetryWrapException carries the real exception and its retry
                                // count; failures that are not wrapped keep the count at -1.
                                if (e instanceof RetryInterceptManager.RetryWrapException) {
                                    RetryInterceptManager.RetryWrapException handler = (RetryInterceptManager.RetryWrapException) e;
                                    e = handler.e;
                                    retryCount = handler.retryCount;
                                }

                                // Reporting is skipped for 304 Not Modified and for IOExceptions
                                // whose message marks a cancellation or no network;
                                // callback.onFailure still runs for these.
                                boolean log = true;
                                if (e instanceof HttpResponseException) {
                                    HttpResponseException httpResponseException = (HttpResponseException) e;
                                    if (httpResponseException != null && httpResponseException.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                        log = false;
                                    }
                                }

                                if (e instanceof IOException && "request canceled".equals(e.getMessage())) {
                                    log = false;
                                }

                                if (e instanceof IOException && "Canceled".equals(e.getMessage())) {
                                    log = false;
                                }

                                if (e instanceof IOException && "network not available".equals(e.getMessage())) {
                                    log = false;
                                }

                                // Cronet failures carry their own request info; when it is not a
                                // TTNetRequestInfo, a minimal one is built with requestType 0 and
                                // the exception's request log so the error report still has
                                // details.
                                if (e instanceof CronetIOException) {
                                    CronetIOException cronetIOException = (CronetIOException) e;
                                    HttpRequestInfo httpRequestInfo = cronetIOException.getRequestInfo();
                                    if (httpRequestInfo instanceof TTNetRequestInfo) {
                                        reqInfo = (TTNetRequestInfo) httpRequestInfo;
                                    } else {
                                        reqInfo = new TTNetRequestInfo();
                                        reqInfo.requestType = 0;
                                        reqInfo.requestLog = cronetIOException.getRequestLog();
                                    }
                                }

                                if (log) {
                                    try {
                                        // Falls back to the call's own request info when neither
                                        // the success path nor a Cronet exception supplied one.
                                        if (reqInfo == null) {
                                            if (call instanceof IRequestInfo) {
                                                Object object = ((IRequestInfo) call).getRequestInfo();
                                                if (object instanceof TTNetRequestInfo) {
                                                    reqInfo = (TTNetRequestInfo) object;
                                                }
                                            }
                                        }

                                        if (call instanceof IMetricsCollect) {
                                            ((IMetricsCollect) call).doCollect();
                                        }

                                        // Also tries the address in the exception message through
                                        // getHostAddress; getOutIp does nothing when reqInfo is
                                        // null.
                                        getOutIp(reqInfo, response != null ? response.headers() : null, requestContext, e);
                                        if (reqInfo != null) {
                                            long completeTime = System.currentTimeMillis();
                                            reqInfo.requestEndTime = completeTime;
                                            // Keeps a response time the network layer already
                                            // recorded and fills in the local arrival time only
                                            // when none is set.
                                            if (reqInfo.responseBackTime <= 0) {
                                                reqInfo.responseBackTime = completeReadResponse;
                                            }

                                            if (reqInfo.extraInfo != null) {
                                                try {
                                                    // Records the exception message under the "ex" key.
                                                    reqInfo.extraInfo.put("ex", e.getMessage());
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                        }
                                        handleException(response, fetchState, e, reqInfo, retryCount);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }


                                // Wrapped so an exception thrown by the pipeline callback does not
                                // propagate out of this network callback.
                                try {
                                    callback.onFailure(e);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                            }
                        });
            }
        } catch(Exception e) {
           e.printStackTrace();
           callback.onFailure(e);
        }

    }

    /**
     * Sets reqInfo.remoteIp, and the connection info copy, from the first source that yields an
     * address: a PNAME_REMOTE_ADDRESS response header (the last one when several match), then the
     * request context, then the exception message. An IP already set is kept; a null reqInfo or no
     * address found changes nothing.
     */
    private static void getOutIp(HttpRequestInfo reqInfo, List<Header> headers, RequestContext requestContext, Exception e) {
        if (reqInfo == null) {
            return;
        }

        try {
            if (!StringUtils.isEmpty(reqInfo.remoteIp)){
                return;
            }

            String remoteAddr = null;
            if (headers != null && headers.size() > 0) {
                for (Header header : headers) {
                    if (PNAME_REMOTE_ADDRESS.equalsIgnoreCase(header.getName())) {
                        remoteAddr = header.getValue();
                    }
                }
            }
            if (StringUtils.isEmpty(remoteAddr) && requestContext != null) {
                remoteAddr = requestContext.remoteIp;
            }

            if (StringUtils.isEmpty(remoteAddr)) {
                remoteAddr = getHostAddress(e);
            }

            if (StringUtils.isEmpty(remoteAddr)) {
                return;
            }

            if (reqInfo != null) {
                reqInfo.remoteIp = remoteAddr;
                if (reqInfo.connectionInfo != null) {
                    reqInfo.connectionInfo.remoteIp = remoteAddr;
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Removes retryCount from extraInfo and returns it when it is an Integer, otherwise -1;
     * because of the removal, a second call returns -1.
     */
    private int getRetryCount(TTNetRequestInfo reqInfo) {
        JSONObject jsonObject = reqInfo.extraInfo;
        if (jsonObject != null) {
            Object object = jsonObject.remove("retryCount");
            if (object instanceof Integer) {
                return (Integer)object;
            }
        }
        return -1;
    }

    /**
     * Example: submitTime 1000, requestStartTime 1040 and fetchCompleteTime 1300 give queue_time
     * 40, fetch_time 260 and total_time 300; any pair containing a 0 gives -1 instead.
     */
    private void handleRequestTime(JSONObject object, TTNetFetchState fetchState) {
        try {
            long queueTime = -1;
            long fetchTime = -1;
            long totalTime = -1;
            if (fetchState.requestStartTime != 0 && fetchState.submitTime != 0) {
                queueTime = fetchState.requestStartTime - fetchState.submitTime;
            }
            object.put(QUEUE_TIME, queueTime);
            if (fetchState.fetchCompleteTime != 0 && fetchState.requestStartTime != 0) {
                fetchTime = fetchState.fetchCompleteTime - fetchState.requestStartTime;
            }
            object.put(FETCH_TIME, fetchTime);
            if (fetchState.fetchCompleteTime != 0 && fetchState.submitTime != 0){
                totalTime = fetchState.fetchCompleteTime - fetchState.submitTime;
            }
            object.put(TOTAL_TIME, totalTime);
        } catch (JSONException e) {

        }
    }


    /**
     * Builds the TTNet error report: the duration falls back to time since submit, the URL comes
     * from the raw response when one exists and from the fetch URI otherwise, and ImageStrategy is
     * updated before the listener is called.
     */
    private void handleException(SsResponse response, TTNetFetchState fetchState, Throwable throwable, TTNetRequestInfo reqInfo, int retryCount) {
        if (fetchState == null) {
           return;
        }
        try {
            long startTime = fetchState.submitTime;
            // When fetchCompleteTime is still 0, the difference is negative, so the time elapsed
            // since submitTime is used instead.
            long duration = fetchState.fetchCompleteTime - fetchState.submitTime;
            if (duration <= 0) {
                duration = System.currentTimeMillis() - fetchState.submitTime;
            }
            String url = null;
            if (StringUtils.isEmpty(url)){
                if (response != null) {
                    url = response.raw().getUrl();
                } else {
                    url = fetchState.getUri().toString();
                }
            }
            if (Logger.debug() && throwable != null) {
                Logger.d("FrescoTTNetFetcher", "exception for ttnet response url = " + url + " exception = " + throwable.toString());
            }
            // ImageStrategy gets the failure with the duration worked out above.
            handleRequest(fetchState, false, duration);
            ResponseWrap responseWrap = new ResponseWrap();
            responseWrap.ssResponse = response;
            responseWrap.url = url;
            if (sImageCallBack != null){
                JSONObject extra = new JSONObject();
                extra.put("requestId", fetchState.getId());
                // retryCount is -1 unless the failure arrived wrapped in a RetryWrapException.
                extra.put("retryCount", retryCount);
                sImageCallBack.onImageErrorCallBack(duration, startTime , responseWrap, reqInfo, throwable, extra);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the OkHttp request with an optional resume Range header and the URL from
     * HttpHooks.rewriteUrl, using the original URL when the hook returns nothing. It gets the call
     * from RetryInterceptManager when open, or from the shared FrescoOkHttpClient, and starts it
     * with retry count 0.
     */
    private void fetchWithOK3(final TTNetFetchState fetchState, final Callback callback) {
        fetchState.submitTime = System.currentTimeMillis();

        Uri uri = fetchState.getUri();
        Request.Builder part = new Request.Builder();
        // Same resume rule as the TTNet path: with tempFileLength bytes already cached, only the
        // remainder is requested.
        if (fetchState.tempFileLength > 0) {
            part.a("Range", "bytes=" + fetchState.tempFileLength + "-");
        }
        String bindIp = HttpHooks.rewriteUrl(uri.toString());
        if (StringUtils.isEmpty(bindIp)) {
            bindIp = uri.toString();
        }
        CacheControl cacheControl = new CacheControl.Builder().b().d();
        final Request request = part.cacheControl(cacheControl).a(bindIp).a().c();
        okhttp3.Call call;
        if (RetryInterceptManager.inst().isOpen()) {
            // Count 0 marks the first attempt; onFailure asks the manager for later calls with
            // higher counts.
            call = RetryInterceptManager.inst().getOkHttpCall(0, request);
        } else {
            call = FrescoOkHttpClient.getIns().newCall(request);
        }
        FrescoTTNetFetcher.this.fetchWithRequest(fetchState, callback, call, 0);
    }

    /**
     * Starts one attempt of an OkHttp call and may be re-entered from onFailure with a new call
     * and a higher retryCount; each attempt adds its own cancellation callback and its own
     * sampling window.
     */
    protected void fetchWithRequest(final TTNetFetchState fetchState, final Callback callback, final okhttp3.Call call, final int retryCount) {

        final Request request = call.a();
        // Same cancellation rule as the TTNet path: the call is cancelled directly off the main
        // looper and through mCancellationExecutor on it.
        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.c();
                        } else {
                            mCancellationExecutor.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            call.c();
                                        }
                                    });
                        }
                    }
                });
        final HttpHooks.CdnSamplingHook cdnSampling = HttpHooks.getCdnSamplingHook();
        boolean isCdnSampling = false;
        // The request URL drives the sampling check and is reported again on success.
        final String url = request.b().toString();
        if (cdnSampling != null && cdnSampling.shouldSample(url)) {
            ConnectionClassManager.getInstance().startSampling();
            isCdnSampling = true;
        }
        final boolean finalIsCdnSampling = isCdnSampling;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call okCall, final Response response) throws IOException {
                ResponseBody body = null;
                try {
                    // Stamped when the response arrives, so on this path queue_time includes the
                    // network wait and fetch_time covers only the time from arrival to
                    // onFetchCompletion.
                    fetchState.requestStartTime = System.currentTimeMillis();
                    body = response.g();
                    // When this check fails, an IOException naming the response goes through
                    // handleException and the method returns; the finally block still stops
                    // sampling and closes the body.
                    if (!response.c()) {
                        handleException(response, fetchState, okCall, new IOException("Unexpected HTTP code " + response), callback, retryCount);
                        return;
                    }

                    long contentLength = body.contentLength();
                    // Same rule as the TTNet path: a negative length, or a resumed request that
                    // fails the HTTP_PARTIAL comparison, is passed on as 0.
                    if (contentLength < 0 || (fetchState.tempFileLength > 0 && response.b() != HttpURLConnection.HTTP_PARTIAL)) {
                        contentLength = 0;
                    }
                    final long finalContentLength = contentLength;
                    // Stored for onFetchCompletion. It stamps fetchCompleteTime itself and builds
                    // a fresh TTNetRequestInfo holding only the remote address lookup.
                    // handleRequest sits outside the JSON try, so ImageStrategy still hears of
                    // success when building the JSON fails.
                    fetchState.completeRunnable = new Runnable() {
                        public void run() {
                            fetchState.fetchCompleteTime = System.currentTimeMillis();
                            String remoteAddr = null;
                            try {
                                if (response != null) {
                                    remoteAddr = response.a(PNAME_REMOTE_ADDRESS);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject extra;
                            try {
                                extra = new JSONObject();
                                extra.put(IMAGE_SIZE, finalContentLength);

                                TTNetRequestInfo requestInfo = new TTNetRequestInfo();
                                requestInfo.remoteIp = remoteAddr;

                                ResponseWrap responseWrap = new ResponseWrap();
                                responseWrap.response = response;
                                responseWrap.url = request.b().toString();
                                extra.put("http_status", response.b());
                                extra.put("requestId", fetchState.getId());
                                handleRequestTime(extra, fetchState);
                                if (sImageCallBack != null) {
                                    sImageCallBack.onImageOkCallBack(fetchState.fetchCompleteTime - fetchState.submitTime, fetchState.submitTime,
                                            responseWrap, requestInfo, null, extra);
                                }

                            } catch (JSONException e) {

                            }

                            handleRequest(fetchState, true, fetchState.fetchCompleteTime - fetchState.submitTime);


                        }
                    };
                    // The finally block closes the body as soon as this returns, so the stream
                    // must be consumed inside onResponse.
                    callback.onResponse(body.byteStream(), (int) contentLength);
                } catch (Exception e) {
                    handleException(response, fetchState, okCall, e, callback, retryCount);
                } finally {
                    if (finalIsCdnSampling) {
                        ConnectionClassManager.getInstance().stopSampling();
                    }
                    if (body != null) {
                        try {
                            body.close();
                        } catch (Exception e) {
                            FLog.w(TAG, "Exception when closing response body", e);
                        }
                    }
                }

            }

            // Retries only when RetryInterceptManager judges the exception retryable, interception
            // is open and the next count stays below the maximum. Example: with a maximum of 3,
            // attempts run with counts 0, 1 and 2, and a failure at count 2 is reported instead of
            // retried.
            @Override
            public void onFailure(okhttp3.Call okCall, IOException e) {
                if (finalIsCdnSampling) {
                    ConnectionClassManager.getInstance().stopSampling();
                }

                RetryInterceptManager retryInterceptManager = RetryInterceptManager.inst();
                if (retryInterceptManager.checkRetryNecessity(e)) {
                    int newRetryCount = retryCount + 1;
                    if (retryInterceptManager.isOpen() && newRetryCount < retryInterceptManager.getMaxRetryCount()) {
                        // A null call from the manager is logged, and the failure falls through to
                        // the error report with the current count.
                        okhttp3.Call okHttpCall = retryInterceptManager.getOkHttpCall(newRetryCount, okCall.a());
                        if (okHttpCall != null) {
                            AlogUtils.i(TAG, "[onFailure] retryCount: " + newRetryCount);
                            FrescoTTNetFetcher.this.fetchWithRequest(fetchState, callback, okHttpCall, newRetryCount);
                            return;
                        } else {
                            AlogUtils.e(TAG, "[onFailure] call is null");
                        }
                    }
                }
                handleException(null, fetchState, okCall, e, callback, retryCount);
            }
        });
    }

    /**
     * Forwards the failure to the pipeline first, then builds the report: the remote address is
     * looked up from the response by PNAME_REMOTE_ADDRESS or taken from the exception message, the
     * URL comes from the response or the fetch URI, and the duration uses the same fallback as the
     * TTNet path. Errors while reading the response are ignored and the fallbacks apply.
     */
    private void handleException(Response response, TTNetFetchState fetchState, okhttp3.Call call, Exception e, final Callback callback, int retryCount) {
        try {
            callback.onFailure(e);
            if (fetchState == null) {
                return;
            }
            String remoteAddr = null, url = null;
            try {
                if (response != null) {
                    remoteAddr = response.a(PNAME_REMOTE_ADDRESS);
                    url = response.a().b().toString();
                }
            } catch (Exception e1) {

            }
            if (StringUtils.isEmpty(remoteAddr)) {
                remoteAddr = getHostAddress(e);
            }
            long startTime = fetchState.submitTime;
            long duration = fetchState.fetchCompleteTime - fetchState.submitTime;
            if (duration <= 0) {
                duration = System.currentTimeMillis() - fetchState.submitTime;
            }
            if (StringUtils.isEmpty(url)) {
                url = fetchState.getUri().toString();
            }
            if (Logger.debug() && e != null) {
                Logger.d("FrescoTTNetFetcher", "exception for ok3 response url = " + url + " exception = " + e.toString());
            }

            // A fresh request info holds only the remote address, since this path has no request
            // info of its own.
            TTNetRequestInfo requestInfo = new TTNetRequestInfo();
            requestInfo.remoteIp = remoteAddr;

            ResponseWrap responseWrap = new ResponseWrap();
            responseWrap.response = response;
            responseWrap.url = url;
            if (sImageCallBack != null) {
                JSONObject extra = new JSONObject();
                extra.put("requestId", fetchState.getId());
                extra.put("retryCount", retryCount);
                sImageCallBack.onImageErrorCallBack(duration, startTime, responseWrap, requestInfo, e, extra);
            }

            // ImageStrategy is updated after the listener here, the reverse of the TTNet error
            // order.
            handleRequest(fetchState, false, duration);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns the text before the first "|" when the message splits into at least two parts, and
     * an empty string otherwise, including for a null throwable or message. Example: "a|b" yields
     * "a", while "a|" yields an empty string because split drops the trailing empty part.
     */
    private static String getHostAddress(Throwable e) {
        if (e == null) {
            return "";
        }

        try {
            String message = e.getMessage();
            String[] pairs = message.split("\\|");
            if (pairs != null && pairs.length >= 2) {
                if (Logger.debug()) {
                    Logger.d(TAG, "getHostAddress remoteIp = " + pairs[0]);
                }

                return pairs[0];
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return "";
    }

    /**
     * Values returned by getImageRequestOrder; handleRequest acts only on 0 and 1.
     */
    private static final int IMAGE_REQUEST_ORDER_ERROR = -1;
    private static final int IMAGE_REQUEST_ORDER_ZERO = 0;
    private static final int IMAGE_REQUEST_ORDER_FIRST = 1;

    /**
     * get image request order.
     * @param fetchState the fetch state
     * @return -1 on error, otherwise the url index reported by the TTCallerContext.
     */
    private int getImageRequestOrder(TTNetFetchState fetchState) {
        // A missing context or caller context yields -1, as does a caller context that is not a
        // TTCallerContext or a null URI.
        if (fetchState == null || fetchState.getContext() == null || fetchState.getContext().getCallerContext() == null) {
            return IMAGE_REQUEST_ORDER_ERROR;
        }

        Object callerContextObject = fetchState.getContext().getCallerContext();
        if (callerContextObject instanceof TTCallerContext) {
            Uri uri = fetchState.getUri();
            if (uri != null) {
                int urlIndex = ((TTCallerContext) callerContextObject).getUrlIndex(uri.toString());;
                return urlIndex;
            }
        }

        return IMAGE_REQUEST_ORDER_ERROR;
    }

    /**
     * Reports the request result to ImageStrategy for order 0 and 1 requests.
     */
    private void handleRequest(TTNetFetchState fetchState, boolean success, long duration) {
        // Order 1 reports to ImageStrategy with the last flag true and order 0 with it false; any
        // other order, including -1, is not reported.
        if (getImageRequestOrder(fetchState) == IMAGE_REQUEST_ORDER_FIRST) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(), success, duration, true);
        } else if (getImageRequestOrder(fetchState) == IMAGE_REQUEST_ORDER_ZERO) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(), success, duration, false);
        }

    }

    /**
     * Extends the pipeline fetch state with the timestamps, resume offset and deferred completion
     * shared by a fetch's request, response and completion steps.
     */
    public static class TTNetFetchState extends FetchState {

        /**
         * Milliseconds when fetchWithTtnet or fetchWithOK3 began; the start of the queue and total
         * times.
         */
        public long submitTime;
        /**
         * Set at completion and left 0 by failures before it, which handleRequestTime reports as
         * -1 and handleException replaces with elapsed time.
         */
        public long fetchCompleteTime;
        /**
         * Request start from the TTNet request info, or response arrival time on the OkHttp path.
         */
        public long requestStartTime;
        /**
         * Set by the response handler before callback.onResponse and run by onFetchCompletion.
         */
        public Runnable completeRunnable;
        /**
         * Size of a partially cached image, 0 when there is none; a positive value adds the Range
         * header.
         */
        public long tempFileLength;

        public TTNetFetchState(
                Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
            // Only a disk cache consumer holding a temporary encoded image supplies a resume
            // offset; any other consumer leaves tempFileLength at 0.
            if (consumer instanceof TTDiskCacheProducer.DiskCacheConsumer) {
                TTDiskCacheProducer.DiskCacheConsumer cacheConsumer = (TTDiskCacheProducer.DiskCacheConsumer) consumer;

                if (cacheConsumer.getTempEncodedImage() != null) {
                    tempFileLength = cacheConsumer.getTempEncodedImage().getSize();
                }
            }
        }
    }

    /**
     * Keys shared by getExtraMap and the JSON reports.
     */
    private static final String IMAGE_SIZE = "image_size";
    private static final String QUEUE_TIME = "queue_time";
    private static final String FETCH_TIME = "fetch_time";
    private static final String TOTAL_TIME = "total_time";
}
