// Stand-in server: book detail and directory (IBookApi paths) and recommendations from books.json;
// counts, first and last chapters and word numbers are computed from the chapters.
package com.bytedance.read.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BookHandlers {
    private BookHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/bookapi/detail/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                return bookInfo(request.store, request.param("book_id"));
            }
        });
        server.register("/reading/bookapi/directory/all_items/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String bookId = request.param("book_id");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("book_info", bookInfo(request.store, bookId));
                List<Object> items = new ArrayList<>();
                for (Map<?, ?> chapter : chapters(request.store.book(bookId))) {
                    items.add(chapter.get("item_id"));
                }
                data.put("item_list", items);
                return data;
            }
        });
        server.register("/reading/bookapi/directory/all_infos/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String ids = request.param("item_ids");
                List<Object> infos = new ArrayList<>();
                for (String itemId : ids == null ? new String[0] : ids.split(",")) {
                    for (Map<String, Object> book : request.store.books()) {
                        for (Map<?, ?> chapter : chapters(book)) {
                            if (itemId.equals(chapter.get("item_id"))) {
                                Map<String, Object> info = new LinkedHashMap<>();
                                info.put("book_id", book.get("book_id"));
                                info.put("item_id", itemId);
                                info.put("title", chapter.get("title"));
                                info.put("origin_title", chapter.get("title"));
                                if (Boolean.TRUE.equals(chapter.get("audio"))) {
                                    info.put("tts_info", AudioHandlers.voices());
                                }
                                infos.add(info);
                            }
                        }
                    }
                }
                return infos;
            }
        });
    }

    /** Recommendation endpoints of the app's main service: the books of books.json, computed. */
    static void registerRecommendations(StandInServer server) {
        server.register("/reading/bookapi/push/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                // The first book the user has no progress in, else the first book.
                Map<String, Object> progress = request.store.bucket(request.user(), "progress");
                for (Map<String, Object> book : request.store.books()) {
                    if (!progress.containsKey(String.valueOf(book.get("book_id")))) {
                        return bookInfo(request.store, String.valueOf(book.get("book_id")));
                    }
                }
                return bookInfo(request.store, String.valueOf(request.store.books().get(0).get("book_id")));
            }
        });
        server.register("/reading/bookapi/recommend/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String bookId = request.param("book_id");
                bookInfo(request.store, bookId);
                return others(request.store, bookId, Integer.MAX_VALUE);
            }
        });
        server.register("/reading/bookapi/middle_recommend/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String count = request.param("count");
                return others(request.store, null, count == null ? 6 : Integer.parseInt(count));
            }
        });
        server.register("/reading/bookapi/multi_detail/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                List<Object> infos = new ArrayList<>();
                String ids = request.param("book_ids");
                for (String bookId : ids == null ? new String[0] : ids.split(",")) {
                    if (request.store.book(bookId) != null) {
                        infos.add(bookInfo(request.store, bookId));
                    }
                }
                return infos;
            }
        });
    }

    /** The details of at most max books other than bookId. */
    private static List<Object> others(Store store, String bookId, int max) throws Exception {
        List<Object> infos = new ArrayList<>();
        for (Map<String, Object> book : store.books()) {
            String id = String.valueOf(book.get("book_id"));
            if (!id.equals(bookId) && infos.size() < max) {
                infos.add(bookInfo(store, id));
            }
        }
        return infos;
    }

    /** The book's chapters: [{item_id, title, content}]. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> chapters(Map<String, Object> book) {
        return (List<Map<String, Object>>) book.get("chapters");
    }

    /** The book's detail (BookInfo fields), or ApiError 1401 for an unknown book. */
    public static Map<String, Object> bookInfo(Store store, String bookId) throws IOException, ApiError {
        Map<String, Object> book = bookId == null ? null : store.book(bookId);
        if (book == null) {
            throw new ApiError(1401, "no book " + bookId);
        }
        Map<String, Object> info = new LinkedHashMap<>(book);
        info.remove("chapters");
        List<Map<String, Object>> chapters = chapters(book);
        long words = 0;
        for (Map<String, Object> chapter : chapters) {
            words += String.valueOf(chapter.get("content")).replaceAll("<[^>]*>|\\s", "").length();
        }
        info.put("word_number", words);
        info.put("serial_count", chapters.size());
        info.put("first_chapter_item_id", chapters.get(0).get("item_id"));
        info.put("first_chapter_title", chapters.get(0).get("title"));
        info.put("second_chapter_item_id", chapters.size() > 1 ? chapters.get(1).get("item_id") : "");
        info.put("last_chapter_item_id", chapters.get(chapters.size() - 1).get("item_id"));
        info.put("last_chapter_title", chapters.get(chapters.size() - 1).get("title"));
        return info;
    }
}
