// Stand-in server: an answer sent as it is, without an envelope (a picture of the rewards pop-ups).
// A handler returns one; the server writes its bytes with its content type.
package com.bytedance.read.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

public final class RawAnswer {
    private final String contentType;
    private final byte[] bytes;

    public RawAnswer(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
