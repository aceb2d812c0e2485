// Stand-in server: a request as handlers see it: query and form fields, the JSON body, headers, and
// the signed-in user (from the session token in header X-Tt-Token, "0" without one).
package com.bytedance.read.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Store store;
    private final HttpExchange exchange;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Object> body;

    @SuppressWarnings("unchecked")
    Request(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        String text = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Object json = null;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        } else if (!text.trim().isEmpty()) {
            json = Json.parse(text);
        }
        body = json instanceof Map ? (Map<String, Object>) json : Collections.<String, Object>emptyMap();
    }

    /** A query or form field, else a top-level field of the JSON body, as text; null if absent. */
    public String param(String name) {
        String value = fields.get(name);
        if (value == null && body.get(name) != null) {
            value = String.valueOf(body.get(name));
        }
        return value;
    }

    public Map<String, Object> body() {
        return body;
    }

    @SuppressWarnings("unchecked")
    public List<Object> bodyList(String name) {
        Object value = body.get(name);
        return value instanceof List ? (List<Object>) value : Collections.emptyList();
    }

    /** The path and query as sent. */
    public String uri() {
        return exchange.getRequestURI().toString();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The signed-in user's id, "0" for a guest. */
    public String user() {
        return store.userOfToken(header("X-Tt-Token"));
    }

    private void parseForm(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
