// Stand-in for the app's server (which cannot be had): a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver only). Endpoints are registered by path (path -> Handler) in the handler
// classes' register methods, listed in the constructor; an endpoint answers in the app's envelope
// {"code":0,"message":"success","data":...} or the rewards envelope {"err_no":0,"err_tips":...,
// "data":...}. Data files: folder given by system property read.server.data, by default
// stubs/com/bytedance/read/server/data under the working directory.
// Standalone: java com.bytedance.read.server.StandInServer [port]  (0 or none: a free port).
package com.bytedance.read.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String DEFAULT_DATA = "stubs/com/bytedance/read/server/data";

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> rewardsEnvelope = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ownEnvelope = new ConcurrentHashMap<>();
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        this(new File(System.getProperty("read.server.data", DEFAULT_DATA)));
    }

    public StandInServer(File dataDir) {
        store = new Store(dataDir);
        AccountHandlers.register(this);
        UserHandlers.register(this);
        ProgressHandlers.register(this);
        BookHandlers.register(this);
        BookHandlers.registerRecommendations(this);
        SettingsHandlers.register(this);
        MsgHandlers.register(this);
        ShelfHandlers.register(this);
        ReaderHandlers.register(this);
        MallHandlers.register(this);
        RewardsHandlers.register(this);
        AdHandlers.register(this);
        CategoryHandlers.register(this);
        AudioHandlers.register(this);
    }

    public Store store() {
        return store;
    }

    /** Adds an endpoint answering in the app's envelope {code, message, data}. */
    public void register(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /** Adds an endpoint answering in the rewards envelope {err_no, err_tips, data}. */
    public void registerRewards(String path, Handler handler) {
        register(path, handler);
        rewardsEnvelope.put(normalize(path), true);
    }

    /** Adds an endpoint whose handler gives the whole answer (a Map), envelope fields included. */
    public void registerOwnEnvelope(String path, Handler handler) {
        register(path, handler);
        ownEnvelope.put(normalize(path), true);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        Handler handler = handlers.get(path);
        int status = 200;
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean rewards = rewardsEnvelope.containsKey(path);
        try {
            if (handler == null) {
                status = 404;
                throw new ApiError(404, "no endpoint " + path);
            }
            Object data = handler.handle(new Request(exchange, store));
            if (data instanceof RawAnswer) {
                ((RawAnswer) data).send(exchange);
                return;
            }
            if (ownEnvelope.containsKey(path)) {
                answer.putAll((Map<String, Object>) data);
            } else {
                answer.put(rewards ? "err_no" : "code", 0);
                answer.put(rewards ? "err_tips" : "message", "success");
                answer.put("data", data);
            }
        } catch (ApiError e) {
            answer.put(rewards ? "err_no" : "code", e.code);
            answer.put(rewards ? "err_tips" : "message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer.put(rewards ? "err_no" : "code", 500);
            answer.put(rewards ? "err_tips" : "message", String.valueOf(e));
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String normalize(String path) {
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        System.out.println("Stand-in server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
