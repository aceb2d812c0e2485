// Stand-in plumbing of the maker's network library (TTNet): the one OkHttp client behind the
// Retrofit-fork, settings and account stand-ins. It sends the user agent given to ttnet.d, and when
// the system property "read.server" holds a base URL (e.g. http://127.0.0.1:8080/), it sends every
// request to that server instead, keeping path and query: this setting points the app's fixed hosts
// at the stand-in server in runs and tests.
package com.bytedance.ttnet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetClient {
    public static final String SERVER_PROPERTY = "read.server";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder().url(redirect(request.url()));
                    if (d.userAgent != null && request.header("User-Agent") == null) {
                        builder.header("User-Agent", d.userAgent);
                    }
                    return chain.proceed(builder.build());
                }
            })
            .build();

    private NetClient() {
    }

    public static OkHttpClient get() {
        return CLIENT;
    }

    /** The URL that a request for url goes to under the "read.server" setting. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
