// Stand-in server: the bookshelf as the app posts it, per user: the id list (the last added first),
// details of books by ids (books.json; unknown ids are left out, as delisted), add and delete in
// batches of at most 50 (an unknown book fails), whether a book is on the shelf, and the shelf's
// recommendation: the first book of books.json not on the shelf and the newest "bookshelf" message.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShelfHandlers {
    static final int BATCH = 50;

    private ShelfHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/bookshelf/id_list/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> addTypes = new LinkedHashMap<>();
                for (String bookId : shelfIds(request)) {
                    addTypes.put(bookId, request.store.bucket(request.user(), "shelf").get(bookId));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("book_ids", new ArrayList<>(addTypes.keySet()));
                data.put("add_types", addTypes);
                return data;
            }
        });
        server.register("/reading/bookshelf/detail/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String ids = request.param("book_ids");
                List<Object> details = new ArrayList<>();
                for (String bookId : ids == null ? new String[0] : ids.split(",")) {
                    Map<String, Object> book = request.store.book(bookId);
                    if (book == null) {
                        continue;
                    }
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("book_id", bookId);
                    detail.put("book_name", book.get("book_name"));
                    detail.put("cover_url", book.get("thumb_url"));
                    detail.put("update_time", book.containsKey("update_time") ? book.get("update_time") : 0);
                    detail.put("serial_count", String.valueOf(BookHandlers.chapters(book).size()));
                    detail.put("creation_status", String.valueOf(book.get("creation_status")));
                    details.add(detail);
                }
                return details;
            }
        });
        server.register("/reading/bookshelf/add/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> shelf = request.store.bucket(request.user(), "shelf");
                List<String> failed = new ArrayList<>();
                for (String bookId : batch(request)) {
                    if (request.store.book(bookId) == null) {
                        failed.add(bookId);
                    } else {
                        shelf.remove(bookId);
                        shelf.put(bookId, 1L);
                    }
                }
                return failed;
            }
        });
        server.register("/reading/bookshelf/delete/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> shelf = request.store.bucket(request.user(), "shelf");
                for (String bookId : batch(request)) {
                    shelf.remove(bookId);
                }
                return null;
            }
        });
        server.register("/reading/bookshelf/is_in/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                return request.store.bucket(request.user(), "shelf").containsKey(request.param("book_id")) ? "1" : "0";
            }
        });
        server.register("/reading/bookshelf/recommend/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> shelf = request.store.bucket(request.user(), "shelf");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("recommend_book", null);
                for (Map<String, Object> book : request.store.books()) {
                    String bookId = String.valueOf(book.get("book_id"));
                    if (!shelf.containsKey(bookId)) {
                        data.put("recommend_book", BookHandlers.bookInfo(request.store, bookId));
                        break;
                    }
                }
                Map<String, Object> pushInfo = null;
                for (Object m : (List<?>) request.store.data("messages.json")) {
                    Map<?, ?> content = (Map<?, ?>) ((Map<?, ?>) m).get("Content");
                    if ("bookshelf".equals(content.get("position"))) {
                        pushInfo = new LinkedHashMap<>();
                        pushInfo.put("text", content.get("title"));
                        pushInfo.put("url", content.get("url"));
                    }
                }
                data.put("push_info", pushInfo);
                return data;
            }
        });
    }

    /** The user's shelf ids, the last added first. */
    private static List<String> shelfIds(Request request) {
        Map<String, Object> shelf = request.store.bucket(request.user(), "shelf");
        List<String> ids;
        synchronized (shelf) {
            ids = new ArrayList<>(shelf.keySet());
        }
        Collections.reverse(ids);
        return ids;
    }

    /** The posted book_ids, or ApiError 1501 for none or more than one batch. */
    private static List<String> batch(Request request) throws ApiError {
        List<String> ids = new ArrayList<>();
        for (Object id : request.bodyList("book_ids")) {
            ids.add(String.valueOf(id));
        }
        if (ids.isEmpty() || ids.size() > BATCH) {
            throw new ApiError(1501, "book_ids must hold 1 to " + BATCH + " ids");
        }
        return ids;
    }
}
