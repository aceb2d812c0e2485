// Stand-in server: the book mall and search, computed from books.json. The mall's cells (types 100
// banner, 200 changeable list, 300 horizontal list, 400 grid, 500 categories, 600 cards, 700
// recommend, 800 column) hold its books; a cell's "change" answers its next page of books (the
// server counts the changes per user and cell); hot words come in sets of six from the books' names
// (type 1, opening the book) and authors; suggestions are names and authors starting with the typed
// text; a search matches the text in names and authors, a page at a time. Also the read-end books
// of the inspire privilege (its extra): the books the user has not read to their last chapter.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MallHandlers {
    /** The inspire-books privilege, whose extra lists the read-end books. */
    static final String INSPIRES_PRIVILEGE = "6679998866110026510";
    private static final int CHANGE_PAGE = 3;
    private static final int HOT_WORDS = 6;

    private MallHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/bookapi/bookmall/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                List<Object> cells = new ArrayList<>();
                for (String id : new String[]{"banner", "popular", "new", "grid", "kinds", "cards", "recommend", "column"}) {
                    cells.add(cell(request, id, 0));
                }
                return cells;
            }
        });
        server.register("/reading/bookapi/bookmall/cell/change/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String id = request.param("cell_id");
                Map<String, Object> changes = request.store.bucket(request.user(), "mall_change");
                int page;
                synchronized (changes) {
                    Object count = changes.get(id);
                    page = count == null ? 1 : (Integer) count + 1;
                    changes.put(id, page);
                }
                return cell(request, id, page);
            }
        });
        server.register("/reading/bookapi/search/hot_words/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                List<Map<String, Object>> words = new ArrayList<>();
                Set<String> authors = new LinkedHashSet<>();
                for (Map<String, Object> book : request.store.books()) {
                    words.add(word(1, book.get("book_id"), book.get("book_name")));
                    authors.add(String.valueOf(book.get("author")));
                }
                for (String author : authors) {
                    words.add(word(0, "", author));
                }
                int offset = intParam(request, "offset", 0);
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < Math.min(HOT_WORDS, words.size()); i++) {
                    items.add(words.get((offset + i) % words.size()));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("timestamp", System.currentTimeMillis());
                data.put("items", items);
                return data;
            }
        });
        server.register("/reading/bookapi/search/suggest/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword");
                Set<String> words = new LinkedHashSet<>();
                for (Map<String, Object> book : request.store.books()) {
                    for (String text : new String[]{String.valueOf(book.get("book_name")), String.valueOf(book.get("author"))}) {
                        if (!keyword.isEmpty() && lower(text).startsWith(lower(keyword))) {
                            words.add(text);
                        }
                    }
                }
                List<Object> items = new ArrayList<>();
                for (String text : words) {
                    items.add(word(0, null, text));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("keyword", keyword);
                data.put("items", items);
                return data;
            }
        });
        server.register("/reading/bookapi/search/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword");
                List<Object> matches = new ArrayList<>();
                for (Map<String, Object> book : request.store.books()) {
                    if (!keyword.trim().isEmpty() && (lower(book.get("book_name")).contains(lower(keyword))
                            || lower(book.get("author")).contains(lower(keyword)))) {
                        matches.add(book(book));
                    }
                }
                int offset = intParam(request, "offset", 0);
                int limit = intParam(request, "limit", 10);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("keyword", keyword);
                data.put("items", matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size())));
                data.put("has_more", offset + limit < matches.size());
                return data;
            }
        });
    }

    /** The extra of the inspire privilege: {"read_end_book_ids": [...]}, as a JSON text. */
    static String inspiresExtra(Request request) throws Exception {
        Map<String, Object> progress = request.store.bucket(request.user(), "progress");
        StringBuilder ids = new StringBuilder();
        for (Map<String, Object> book : request.store.books()) {
            List<Map<String, Object>> chapters = BookHandlers.chapters(book);
            Map<?, ?> record = (Map<?, ?>) progress.get(String.valueOf(book.get("book_id")));
            if (record == null || !chapters.get(chapters.size() - 1).get("item_id").equals(record.get("chapter_id"))) {
                ids.append(ids.length() == 0 ? "" : ",").append('"').append(book.get("book_id")).append('"');
            }
        }
        return "{\"read_end_book_ids\":[" + ids + "]}";
    }

    /** Cell id's content; page > 0 is the page-th "change" of a changeable cell. */
    private static Map<String, Object> cell(Request request, String id, int page) throws Exception {
        List<Map<String, Object>> books = request.store.books();
        Map<String, Object> cell = new LinkedHashMap<>();
        cell.put("cell_id", id);
        cell.put("request_extra", "page_size=" + CHANGE_PAGE);
        List<Object> items = new ArrayList<>();
        if ("banner".equals(id)) {
            cell.put("cell_type", 100);
            for (Map<String, Object> book : books.subList(0, Math.min(3, books.size()))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", book.get("book_name"));
                item.put("picture_url", book.get("thumb_url"));
                item.put("jump_url", "//reader?bookId=" + book.get("book_id"));
                items.add(item);
            }
        } else if ("popular".equals(id) || "grid".equals(id)) {
            cell.put("cell_type", "popular".equals(id) ? 200 : 400);
            cell.put("cell_name", "popular".equals(id) ? "Most read" : "Editors' picks");
            cell.put("can_change", true);
            List<Map<String, Object>> sorted = new ArrayList<>(books);
            if ("popular".equals(id)) {
                Collections.sort(sorted, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Integer.parseInt(String.valueOf(b.get("read_count")))
                                - Integer.parseInt(String.valueOf(a.get("read_count")));
                    }
                });
            }
            int size = "popular".equals(id) ? CHANGE_PAGE : CHANGE_PAGE + 1;
            for (int i = 0; i < Math.min(size, sorted.size()); i++) {
                items.add(book(sorted.get((page * size + i) % sorted.size())));
            }
        } else if ("new".equals(id) || "recommend".equals(id)) {
            cell.put("cell_type", "new".equals(id) ? 300 : 700);
            cell.put("cell_name", "new".equals(id) ? "New arrivals" : "Recommended for you");
            for (int i = books.size() - 1; i >= 0 && items.size() < 5; i--) {
                items.add(book(books.get("new".equals(id) ? i : books.size() - 1 - i)));
            }
        } else if ("kinds".equals(id)) {
            cell.put("cell_type", 500);
            for (String category : categories(books)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", category);
                item.put("picture_url", "");
                item.put("jump_url", "//category?category=" + category);
                item.put("tag_name", category);
                items.add(item);
            }
        } else if ("cards".equals(id)) {
            cell.put("cell_type", 600);
            cell.put("cell_name", "By category");
            List<Object> collections = new ArrayList<>();
            for (String category : categories(books)) {
                List<Object> cardBooks = new ArrayList<>();
                for (Map<String, Object> book : books) {
                    if (category.equals(book.get("category"))) {
                        cardBooks.add(book(book));
                    }
                }
                Map<String, Object> collection = new LinkedHashMap<>();
                collection.put("title", category);
                collection.put("items", cardBooks);
                collections.add(collection);
            }
            cell.put("collections", collections);
        } else if ("column".equals(id)) {
            cell.put("cell_type", 800);
            cell.put("cell_name", "Sea stories");
            for (Map<String, Object> book : books) {
                if (String.valueOf(book.get("tags")).contains("sea")) {
                    items.add(book(book));
                }
            }
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("main_text", "Books about the sea and the people who live by it.");
            extra.put("jump_url", "//search");
            cell.put("extra", extra);
        } else {
            throw new ApiError(1501, "no cell " + id);
        }
        cell.put("items", items);
        return cell;
    }

    private static List<String> categories(List<Map<String, Object>> books) {
        Set<String> categories = new LinkedHashSet<>();
        for (Map<String, Object> book : books) {
            categories.add(String.valueOf(book.get("category")));
        }
        return new ArrayList<>(categories);
    }

    private static Map<String, Object> book(Map<String, Object> book) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"book_id", "book_name", "thumb_url", "author", "abstract"}) {
            item.put(key, book.get(key));
        }
        List<Object> tags = new ArrayList<>();
        for (String tag : String.valueOf(book.get("tags")).split(",")) {
            tags.add(tag);
        }
        item.put("tags", tags);
        return item;
    }

    private static Map<String, Object> word(int type, Object bookId, Object word) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        if (bookId != null) {
            item.put("book_id", bookId);
        }
        item.put("word", word);
        return item;
    }

    private static int intParam(Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || !value.matches("\\d+") ? fallback : Integer.parseInt(value);
    }

    private static String lower(Object text) {
        return String.valueOf(text).toLowerCase(Locale.ROOT);
    }
}
