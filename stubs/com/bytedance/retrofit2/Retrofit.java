// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2): builds a service from an
// interface annotated with the http.* annotations (java.lang.reflect.Proxy). The transport is
// OkHttp (through ttnet.NetClient), bodies are read and written with Gson, and a method returns
// Call<T>, or RxJava 2 Single<T> / Observable<T> / Completable that run on Schedulers.io().
package com.bytedance.retrofit2;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.NetClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class Retrofit {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Parameters added to the query of every request, read anew for each request. */
    public interface CommonParams {
        Map<String, String> get();
    }

    private final HttpUrl baseUrl;
    private final OkHttpClient client;
    private final CommonParams commonParams;

    private Retrofit(Builder builder) {
        baseUrl = HttpUrl.get(builder.baseUrl);
        OkHttpClient.Builder clientBuilder = NetClient.get().newBuilder();
        clientBuilder.interceptors().addAll(0, builder.interceptors);
        client = clientBuilder.build();
        commonParams = builder.commonParams;
    }

    public static final class Builder {
        private String baseUrl;
        private final List<okhttp3.Interceptor> interceptors = new ArrayList<>();
        private CommonParams commonParams;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addInterceptor(okhttp3.Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Retrofit build() {
            return new Retrofit(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return adapt(method, newCall(method, args == null ? new Object[0] : args));
            }
        });
    }

    private Object adapt(Method method, final RealCall<Object> call) {
        Class<?> raw = method.getReturnType();
        if (raw == Call.class) {
            return call;
        }
        Callable<Object> work = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                SsResponse<Object> response = call.execute();
                if (!response.isSuccessful()) {
                    throw new HttpResponseException(response.code(), "HTTP " + response.code());
                }
                return response.body();
            }
        };
        if (raw == Single.class) {
            return Single.fromCallable(work).subscribeOn(Schedulers.io());
        }
        if (raw == Observable.class) {
            return Observable.fromCallable(work).subscribeOn(Schedulers.io());
        }
        if (raw == Completable.class) {
            return Completable.fromCallable(work).subscribeOn(Schedulers.io());
        }
        throw new IllegalArgumentException("Unsupported return type of " + method);
    }

    private RealCall<Object> newCall(Method method, Object[] args) {
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(GET.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.isAnnotationPresent(POST.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            throw new IllegalArgumentException("No HTTP method annotation on " + method);
        }
        Object body = null;
        List<String[]> query = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    path = String.valueOf(args[i]);
                } else if (annotation instanceof Body) {
                    body = args[i];
                } else if (annotation instanceof Query && args[i] != null) {
                    query.add(new String[]{((Query) annotation).value(), String.valueOf(args[i])});
                } else if (annotation instanceof QueryMap && args[i] != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet()) {
                        query.add(new String[]{String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
                    }
                }
            }
        }
        HttpUrl resolved = baseUrl.resolve(path);
        if (resolved == null) {
            throw new IllegalArgumentException("Bad URL " + path + " for " + baseUrl);
        }
        HttpUrl.Builder url = resolved.newBuilder();
        for (String[] pair : query) {
            url.addQueryParameter(pair[0], pair[1]);
        }
        Map<String, String> common = commonParams == null ? null : commonParams.get();
        if (common != null) {
            for (Map.Entry<String, String> entry : common.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(JSON, body instanceof String ? (String) body : GSON.toJson(body));
        } else if ("POST".equals(httpMethod)) {
            requestBody = RequestBody.create(JSON, "{}");
        }
        Request request = new Request.Builder().url(url.build()).method(httpMethod, requestBody).build();
        return new RealCall<>(client.newCall(request), responseType(method));
    }

    /** T of Call<T> / Single<T> / Observable<T>; Object for Completable. */
    private static Type responseType(Method method) {
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private static final class RealCall<T> implements Call<T> {
        private final okhttp3.Call call;
        private final Type type;

        RealCall(okhttp3.Call call, Type type) {
            this.call = call;
            this.type = type;
        }

        @Override
        public SsResponse<T> execute() throws Exception {
            return parse(call.execute());
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call okCall, IOException e) {
                    callback.onFailure(RealCall.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call okCall, Response response) {
                    SsResponse<T> parsed;
                    try {
                        parsed = parse(response);
                    } catch (Exception e) {
                        callback.onFailure(RealCall.this, e);
                        return;
                    }
                    callback.onResponse(RealCall.this, parsed);
                }
            });
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @SuppressWarnings("unchecked")
        private SsResponse<T> parse(Response response) throws IOException {
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return new SsResponse<>(response.code(), null);
                }
                String text = response.body().string();
                T body = type == String.class ? (T) text : (T) GSON.fromJson(text, type);
                return new SsResponse<>(response.code(), body);
            } finally {
                response.close();
            }
        }
    }
}
