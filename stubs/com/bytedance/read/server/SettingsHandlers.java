// Stand-in server: the settings answer read by the settings library: the app settings of
// settings.json and a token that changes with them.
package com.bytedance.read.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingsHandlers {
    private SettingsHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/settings/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Object settings = request.store.data("settings.json");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("app_settings", settings);
                data.put("token", Integer.toHexString(Json.write(settings).hashCode()));
                return data;
            }
        });
    }
}
