// Stand-in server: the rewards service (polaris/api/...), answering in the {err_no, err_tips, data}
// envelope from rewards.json and from what the app posted. Coins and cash come only from the app's
// own requests: a task claimed (once a day, or once ever for "once" tasks), a reading award (once a
// day per reading task), the new-user red packet (once). Each user's balances and claims live in
// the store's "polaris" bucket; a guest (no session) can claim nothing.
package com.bytedance.read.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class RewardsHandlers {
    static final int NOT_LOGGED_IN = 1001;
    static final int INVALID_CODE = 1020;
    static final int CODE_ALREADY_FILLED = 1021;
    static final int ALREADY_RECEIVED = 1025;
    static final int NO_SUCH_TASK = 1030;

    private RewardsHandlers() {
    }

    static void register(StandInServer server) {
        server.registerRewards("/polaris/api/announce/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                return one("announce", config(request, "announce"));
            }
        });
        server.registerRewards("/polaris/api/feature_config/", fileSection("feature_config"));
        server.registerRewards("/polaris/api/share_info/", fileSection("share_info"));
        server.registerRewards("/polaris/api/pop_up/", fileSection("pop_up"));
        // A pop-up's picture (?name=invite_guide.png): a solid PNG in the colour that rewards.json
        // gives for that name.
        server.register("/polaris/res/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Object colour = config(request, "pictures").get(request.param("name"));
                if (colour == null) {
                    throw new ApiError(404, "no picture " + request.param("name"));
                }
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.decode((String) colour));
                graphics.fillRect(0, 0, 64, 64);
                graphics.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new RawAnswer("image/png", png.toByteArray());
            }
        });
        // The pop-up's report of being shown: counted per user.
        server.registerRewards("/polaris/api/pop_up/show/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> state = state(request);
                synchronized (state) {
                    add(state, "pop_up_shown", 1);
                }
                return one("shown", amount(state, "pop_up_shown"));
            }
        });
        server.registerRewards("/polaris/api/user_info/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> state = state(request);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("cash", one("amount", amount(state, "cash")));
                data.put("gold", one("amount", amount(state, "gold")));
                return data;
            }
        });
        server.registerRewards("/polaris/api/profit_remind/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> data = new LinkedHashMap<>(config(request, "profit_remind"));
                data.put("profit_amount", amount(state(request), "cash"));
                data.put("update_time", System.currentTimeMillis() / 1000);
                return data;
            }
        });
        server.registerRewards("/polaris/api/remind/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> remind = config(request, "remind");
                long now = System.currentTimeMillis() / 1000;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("enabled", remind.get("enabled"));
                data.put("remind_time", now + ((Number) remind.get("remind_after_seconds")).longValue());
                data.put("current_time", now);
                return data;
            }
        });
        server.registerRewards("/polaris/api/invite_code/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> state = signedInState(request);
                String code = request.param("invite_code");
                // The forms of an invitation code: digits, or letters and digits without I, O, 0, 1.
                if (code == null || !(code.matches("[0-9]{5,}") || code.matches("[A-HJ-NP-Z2-9]{5,}"))) {
                    throw new ApiError(INVALID_CODE, "invalid invitation code");
                }
                synchronized (state) {
                    if (state.containsKey("invite_code")) {
                        throw new ApiError(CODE_ALREADY_FILLED, "an invitation code was already filled in");
                    }
                    state.put("invite_code", code);
                }
                return one("invite_code", code);
            }
        });
        server.registerRewards("/polaris/api/red_packet/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> packet = config(request, "red_packet");
                boolean onlyDisplay = "true".equals(request.param("only_display"));
                Map<String, Object> state = onlyDisplay ? state(request) : signedInState(request);
                Map<String, Object> data = new LinkedHashMap<>();
                synchronized (state) {
                    boolean received = state.containsKey("red_packet");
                    if (!onlyDisplay) {
                        if (received) {
                            throw new ApiError(ALREADY_RECEIVED, "the red packet was already received");
                        }
                        state.put("red_packet", true);
                        add(state, "cash", ((Number) packet.get("amount")).longValue());
                    }
                    data.put("id", 6);
                    data.put("user_id", Long.parseLong(request.user()));
                    // Once received (or just now claimed), the big packet is not to be shown again.
                    data.put("need_show", !state.containsKey("red_packet"));
                    data.put("type", 1);
                    data.put("amount", packet.get("amount"));
                    data.put("invite_text", packet.get("invite_text"));
                    data.put("status", onlyDisplay && !received ? 0 : 1);
                }
                return data;
            }
        });
        server.registerRewards("/polaris/api/task/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> task = task(request, request.param("task_id"));
                if ("read".equals(task.get("kind"))) {
                    throw new ApiError(NO_SUCH_TASK, "reading tasks are awarded by read_award");
                }
                String claim = "once".equals(task.get("kind")) ? "task/" + request.param("task_id")
                        : "task/" + request.param("task_id") + "/" + LocalDate.now();
                return claim(request, task, claim);
            }
        });
        server.registerRewards("/polaris/api/read_award/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> task = task(request, request.param("task_id"));
                if (!"read".equals(task.get("kind"))) {
                    throw new ApiError(NO_SUCH_TASK, "not a reading task");
                }
                return claim(request, task, "read/" + request.param("task_id") + "/" + LocalDate.now());
            }
        });
    }

    /** Grants the task's coins once under the claim key. */
    private static Object claim(Request request, Map<String, Object> task, String claim) throws ApiError {
        Map<String, Object> state = signedInState(request);
        long score = ((Number) task.get("score_amount")).longValue();
        synchronized (state) {
            if (state.containsKey(claim)) {
                throw new ApiError(ALREADY_RECEIVED, "the reward was already received");
            }
            state.put(claim, true);
            add(state, "gold", score);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("score_amount", score);
        data.put("cash_amount", 0);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> task(Request request, String taskId) throws Exception {
        Map<String, Object> task = (Map<String, Object>) ((Map<String, Object>) config(request, "tasks")).get(taskId);
        if (task == null) {
            throw new ApiError(NO_SUCH_TASK, "no such task " + taskId);
        }
        return task;
    }

    private static Handler fileSection(final String section) {
        return new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                return config(request, section);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> config(Request request, String section) throws Exception {
        return (Map<String, Object>) ((Map<String, Object>) request.store.data("rewards.json")).get(section);
    }

    private static Map<String, Object> state(Request request) {
        return request.store.bucket(request.user(), "polaris");
    }

    private static Map<String, Object> signedInState(Request request) throws ApiError {
        if ("0".equals(request.user())) {
            throw new ApiError(NOT_LOGGED_IN, "not logged in");
        }
        return state(request);
    }

    private static long amount(Map<String, Object> state, String kind) {
        Object value = state.get(kind);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static void add(Map<String, Object> state, String kind, long value) {
        state.put(kind, amount(state, kind) + value);
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
