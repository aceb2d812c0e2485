// Stand-in server: the user's profile, gender, interest labels (preferences.json) and chosen
// labels, active mark and privileges. A privilege exists only where the app posted one (add): the
// server grants none on its own.
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserHandlers {
    private UserHandlers() {
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer server) {
        server.register("/reading/user/info/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                String user = request.user();
                Map<String, Object> profile = request.store.bucket(user, "profile");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", Long.parseLong(user));
                data.put("user_name", value(profile, "user_name", ""));
                data.put("avatar_url", "");
                data.put("avatar_type", 0);
                data.put("is_vip", false);
                data.put("gender", value(profile, "gender", 2L));
                data.put("free_ad", false);
                data.put("free_ad_day", 0);
                data.put("free_ad_left", 0);
                data.put("free_ad_expire", 0);
                data.put("privileges", privileges(request));
                return data;
            }
        });
        server.register("/reading/user/gender/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                // The body's gender: the app also sends the current one as a common query field.
                Object posted = request.body().get("gender");
                String gender = posted == null ? null : String.valueOf(posted);
                if (gender == null || !gender.matches("[0-2]")) {
                    throw new ApiError(1101, "invalid gender");
                }
                request.store.bucket(request.user(), "profile").put("gender", Long.parseLong(gender));
                return null;
            }
        });
        server.register("/reading/user/preference/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> profile = request.store.bucket(request.user(), "profile");
                profile.put("label_ids", request.bodyList("label_ids"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("gender", value(profile, "gender", 2L));
                return data;
            }
        });
        server.register("/reading/user/preference/list/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Object chosen = request.store.bucket(request.user(), "profile").get("label_ids");
                List<Object> groups = new ArrayList<>();
                for (Object item : (List<?>) request.store.data("preferences.json")) {
                    Map<?, ?> group = (Map<?, ?>) item;
                    List<Object> labels = new ArrayList<>();
                    for (Object label : (List<?>) group.get("label_models")) {
                        Map<String, Object> marked = new LinkedHashMap<>();
                        marked.putAll((Map<String, Object>) label);
                        marked.put("is_set", chosen instanceof List && ((List<?>) chosen).contains(marked.get("id")));
                        labels.add(marked);
                    }
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("name", group.get("name"));
                    answer.put("label_models", labels);
                    groups.add(answer);
                }
                return groups;
            }
        });
        server.register("/reading/user/active/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                request.store.bucket(request.user(), "profile").put("active_time", now());
                return null;
            }
        });
        server.register("/reading/user/privilege/add/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String id = request.param("privilege_id");
                String amount = request.param("amount");
                if (id == null || amount == null || !amount.matches("[1-9]\\d*")) {
                    throw new ApiError(1201, "invalid privilege");
                }
                Map<String, Object> privileges = request.store.bucket(request.user(), "privilege");
                synchronized (privileges) {
                    Long expire = (Long) privileges.get(id);
                    long from = expire == null || expire < now() ? now() : expire;
                    privileges.put(id, from + Long.parseLong(amount));
                }
                return withExtra(request, privilege(id, (Long) privileges.get(id)));
            }
        });
        server.register("/reading/user/privilege/list/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                return privileges(request);
            }
        });
    }

    /** The user's privileges that have not expired. */
    private static List<Object> privileges(Request request) {
        Map<String, Object> privileges = request.store.bucket(request.user(), "privilege");
        List<Object> list = new ArrayList<>();
        synchronized (privileges) {
            for (Map.Entry<String, Object> entry : privileges.entrySet()) {
                if ((Long) entry.getValue() > now()) {
                    list.add(withExtra(request, privilege(entry.getKey(), (Long) entry.getValue())));
                }
            }
        }
        return list;
    }

    private static Map<String, Object> privilege(String id, long expireTime) {
        Map<String, Object> privilege = new LinkedHashMap<>();
        privilege.put("id", id);
        privilege.put("name", id);
        privilege.put("extra", "");
        privilege.put("left_time", expireTime - now());
        privilege.put("expire_time", expireTime);
        privilege.put("is_forever", 0);
        return privilege;
    }

    /** The inspire-books privilege carries the read-end books in its extra. */
    private static Map<String, Object> withExtra(Request request, Map<String, Object> privilege) {
        if (MallHandlers.INSPIRES_PRIVILEGE.equals(privilege.get("id"))) {
            try {
                privilege.put("extra", MallHandlers.inspiresExtra(request));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return privilege;
    }

    private static Object value(Map<String, Object> map, String key, Object fallback) {
        Object value = map.get(key);
        return value == null ? fallback : value;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
