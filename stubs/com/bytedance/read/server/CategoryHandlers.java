// Stand-in server: the categories of a channel (categories.json: channel 1 male, 0 female; each
// category holds the books of its book_categories in books.json) and a category's books, narrowed by
// the four filter rows (book_status = creation_status, third_category = the book's category, tag =
// one of the book's tags, an empty value = all) and sorted by sort_by (hot: most read first, new:
// newest book id first), a page at a time from offset. The filter rows are computed from the
// category's books; the first tag of each row is its default.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CategoryHandlers {
    private CategoryHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/bookapi/category/list/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                List<Object> answer = new ArrayList<>();
                for (Map<String, Object> category : categories(request.store, request.param("channel"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", category.get("id"));
                    item.put("name", category.get("name"));
                    answer.add(item);
                }
                return answer;
            }
        });
        server.register("/reading/bookapi/category/books/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                return books(request);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> categories(Store store, String channel) throws Exception {
        Object list = ((Map<String, Object>) store.data("categories.json")).get(channel);
        if (list == null) {
            throw new ApiError(1501, "no channel " + channel);
        }
        return (List<Map<String, Object>>) list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> books(Request request) throws Exception {
        Map<String, Object> category = null;
        for (Object channel : ((Map<String, Object>) request.store.data("categories.json")).values()) {
            for (Map<String, Object> item : (List<Map<String, Object>>) channel) {
                if (String.valueOf(item.get("id")).equals(request.param("category_id"))) {
                    category = item;
                }
            }
        }
        if (category == null) {
            throw new ApiError(1502, "no category " + request.param("category_id"));
        }
        List<?> bookCategories = (List<?>) category.get("book_categories");
        List<Map<String, Object>> inCategory = new ArrayList<>();
        for (Map<String, Object> book : request.store.books()) {
            if (bookCategories.contains(book.get("category"))) {
                inCategory.add(book);
            }
        }

        String status = request.param("book_status");
        String thirdCategory = request.param("third_category");
        String tag = request.param("tag");
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> book : inCategory) {
            if ((empty(status) || status.equals(String.valueOf(book.get("creation_status"))))
                    && (empty(thirdCategory) || thirdCategory.equals(book.get("category")))
                    && (empty(tag) || tags(book).contains(tag))) {
                matched.add(book);
            }
        }
        final boolean newest = "new".equals(request.param("sort_by"));
        Collections.sort(matched, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String key = newest ? "book_id" : "read_count";
                return Long.compare(Long.parseLong(String.valueOf(b.get(key))), Long.parseLong(String.valueOf(a.get(key))));
            }
        });

        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < matched.size() && i < offset + limit; i++) {
            page.add(BookHandlers.bookInfo(request.store, String.valueOf(matched.get(i).get("book_id"))));
        }

        Set<String> thirdCategories = new LinkedHashSet<>();
        Set<String> allTags = new LinkedHashSet<>();
        for (Map<String, Object> book : inCategory) {
            thirdCategories.add(String.valueOf(book.get("category")));
            allTags.addAll(tags(book));
        }
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("book_status", row(true, "完结", "0", "连载", "1"));
        rule.put("third_category", row(true, pairs(thirdCategories)));
        rule.put("tag", row(true, pairs(allTags)));
        rule.put("sort_by", row(false, "最热", "hot", "最新", "new"));

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("filter_rule", rule);
        answer.put("book_list", page);
        answer.put("next_offset", offset + page.size());
        answer.put("has_more", offset + page.size() < matched.size() ? "1" : "0");
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static List<String> tags(Map<String, Object> book) {
        return Arrays.asList(String.valueOf(book.get("tags")).split(","));
    }

    private static String[] pairs(Set<String> names) {
        List<String> pairs = new ArrayList<>();
        for (String name : names) {
            pairs.add(name);
            pairs.add(name);
        }
        return pairs.toArray(new String[0]);
    }

    /** A filter row of name/value pairs, led by "全部" (value "", all books) when withAll. */
    private static List<Object> row(boolean withAll, String... namesAndValues) {
        List<Object> row = new ArrayList<>();
        if (withAll) {
            row.add(tag("全部", ""));
        }
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            row.add(tag(namesAndValues[i], namesAndValues[i + 1]));
        }
        return row;
    }

    private static Map<String, Object> tag(String name, String value) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("name", name);
        tag.put("value", value);
        return tag;
    }
}
