// Stand-in server: message sync (IMsgApi): for each requested data type, the messages of
// messages.json whose MsgID lies after min_seq and up to max_seq, at most 20 at a time.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MsgHandlers {
    private static final int PAGE = 20;

    private MsgHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/msgapi/sync/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                List<Object> answer = new ArrayList<>();
                for (Object item : request.bodyList("synclist")) {
                    Map<?, ?> sync = (Map<?, ?>) item;
                    long type = number(sync.get("data_type"), 0);
                    long min = number(sync.get("min_seq"), 0);
                    long max = number(sync.get("max_seq"), Long.MAX_VALUE);
                    List<Object> messages = new ArrayList<>();
                    long last = min;
                    boolean more = false;
                    for (Object m : (List<?>) request.store.data("messages.json")) {
                        Map<?, ?> message = (Map<?, ?>) m;
                        long id = number(message.get("MsgID"), 0);
                        if (number(message.get("data_type"), 0) == type && id > min && id <= max) {
                            if (messages.size() == PAGE) {
                                more = true;
                                break;
                            }
                            messages.add(message);
                            last = Math.max(last, id);
                        }
                    }
                    Map<String, Object> list = new LinkedHashMap<>();
                    list.put("data_type", type);
                    list.put("data", messages);
                    list.put("message_code", 0);
                    list.put("min_seq", min);
                    list.put("max_seq", last);
                    list.put("has_more", more);
                    answer.add(list);
                }
                return answer;
            }
        });
    }

    private static long number(Object value, long fallback) {
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }
}
