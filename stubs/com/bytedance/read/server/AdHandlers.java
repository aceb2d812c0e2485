// Stand-in server: the own-served ad endpoint and its track pixels. The banner answer is
// {code, message, ad_item:[ad]} (AdResponse) with the ads of data/ads.json for the asked banner
// type, ad_count of them, taken in turn from where the previous request stopped. Track urls of the
// ads point back here; every hit is recorded (the bucket "ad_track" of user "0": number -> path
// and query).
package com.bytedance.read.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdHandlers {
    static final int MAX_COUNT = 10;

    private AdHandlers() {
    }

    static void register(StandInServer server) {
        server.registerOwnEnvelope("/api/ad/v1/banner/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                if (!"novel".equals(request.param("ad_from"))) {
                    throw new ApiError(1, "unknown ad_from");
                }
                int count;
                try {
                    count = Integer.parseInt(request.param("ad_count"));
                } catch (NumberFormatException e) {
                    count = 0;
                }
                if (count < 1 || count > MAX_COUNT) {
                    throw new ApiError(2, "ad_count must be 1 to " + MAX_COUNT);
                }
                String bannerType = request.param("banner_type") == null ? "0" : request.param("banner_type");
                List<Map<String, Object>> ads = new ArrayList<>();
                for (Object item : (List<?>) request.store.data("ads.json")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> ad = (Map<String, Object>) item;
                    Object type = ad.get("banner_type");
                    if (bannerType.equals(type == null ? "0" : String.valueOf(type))) {
                        ads.add(ad);
                    }
                }
                List<Object> items = new ArrayList<>();
                if (!ads.isEmpty()) {
                    Map<String, Object> turns = request.store.bucket("0", "ad_turn");
                    synchronized (turns) {
                        Object next = turns.get(bannerType);
                        int start = next == null ? 0 : (Integer) next;
                        for (int i = 0; i < Math.min(count, ads.size()); i++) {
                            items.add(ads.get((start + i) % ads.size()));
                        }
                        turns.put(bannerType, (start + items.size()) % ads.size());
                    }
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("code", 0);
                answer.put("message", "success");
                answer.put("ad_item", items);
                return answer;
            }
        });
        server.register("/api/ad/v1/track/", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> hits = request.store.bucket("0", "ad_track");
                synchronized (hits) {
                    hits.put(String.valueOf(hits.size() + 1), request.uri());
                }
                return null;
            }
        });
    }
}
