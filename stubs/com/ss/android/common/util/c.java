// Stand-in for the maker's HTTP helpers (com.ss.android.common.util.c): GET, and POST of form
// fields, through the stand-in network client; the answer's text, at most maxLength characters
// when maxLength > 0. A status other than 2xx throws HttpResponseException.
package com.ss.android.common.util;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.ttnet.NetClient;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class c {
    public static String a(int maxLength, String url) throws Exception {
        return execute(maxLength, new Request.Builder().url(url).build());
    }

    public static String a(int maxLength, String url, List<com.ss.android.http.legacy.a.c> fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (com.ss.android.http.legacy.a.c field : fields) {
            if (field.getValue() != null) {
                form.add(field.getName(), field.getValue());
            }
        }
        return execute(maxLength, new Request.Builder().url(url).post(form.build()).build());
    }

    /**
     * GET with the given request headers; the other flags (compression, common parameters) are
     * the maker's network stack's and change nothing here.
     */
    public static String a(int maxLength, String url, boolean gzip, boolean addCommonParams,
                           List<com.ss.android.http.legacy.b> headers, Object responseHeaders, boolean checkStatus,
                           Object extra) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (com.ss.android.http.legacy.b header : headers) {
                if (header.getValue() != null) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        return execute(maxLength, builder.build());
    }

    private static String execute(int maxLength, Request request) throws IOException {
        try (Response response = NetClient.get().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new HttpResponseException(response.code(), "HTTP " + response.code());
            }
            String text = response.body().string();
            if (maxLength > 0 && text.length() > maxLength) {
                throw new IOException("answer longer than " + maxLength);
            }
            return text;
        }
    }
}
