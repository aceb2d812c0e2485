// Stand-in server: reading progress as the app uploads it, per user; sync moves the guest's
// progress (posted without a session) to the signed-in user, keeping the newer record of a book.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProgressHandlers {
    private ProgressHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/progress/list/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> progress = request.store.bucket(request.user(), "progress");
                synchronized (progress) {
                    return new ArrayList<>(progress.values());
                }
            }
        });
        server.register("/reading/progress/upload/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> progress = request.store.bucket(request.user(), "progress");
                List<Object> stored = new ArrayList<>();
                for (Object item : request.bodyList("book_list")) {
                    Map<?, ?> upload = (Map<?, ?>) item;
                    if (upload.get("book_id") == null) {
                        throw new ApiError(1301, "book_id missing");
                    }
                    String bookId = String.valueOf(upload.get("book_id"));
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("book_id", bookId);
                    record.put("chapter_id", upload.get("chapter_id"));
                    record.put("progress", String.valueOf(upload.get("progress")));
                    record.put("position", upload.get("position") == null ? "" : upload.get("position"));
                    record.put("update_time", String.valueOf(UserHandlers.now()));
                    progress.put(bookId, record);
                    stored.add(record);
                }
                return stored;
            }
        });
        server.register("/reading/progress/sync/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String user = request.user();
                if ("0".equals(user) || !user.equals(request.param("user_id"))) {
                    throw new ApiError(1302, "not signed in as this user");
                }
                Map<String, Object> guest = request.store.bucket("0", "progress");
                Map<String, Object> own = request.store.bucket(user, "progress");
                int moved = 0;
                synchronized (guest) {
                    for (Map.Entry<String, Object> entry : guest.entrySet()) {
                        Map<?, ?> mine = (Map<?, ?>) own.get(entry.getKey());
                        long guestTime = Long.parseLong((String) ((Map<?, ?>) entry.getValue()).get("update_time"));
                        if (mine == null || Long.parseLong((String) mine.get("update_time")) < guestTime) {
                            own.put(entry.getKey(), entry.getValue());
                            moved++;
                        }
                    }
                    guest.clear();
                }
                return String.valueOf(moved);
            }
        });
    }
}
