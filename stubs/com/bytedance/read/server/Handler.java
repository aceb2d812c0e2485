// Stand-in server: one endpoint. It returns the answer's data (Maps, Lists, Strings, numbers,
// null), which the server puts in the endpoint's envelope, or throws ApiError for an error answer.
package com.bytedance.read.server;

public interface Handler {
    Object handle(Request request) throws Exception;
}
