// Stand-in server: the account SDK's endpoints (form posts). Sign-in is plain: a well-formed
// mobile (11 digits) and code (4 to 6 digits) sign in the user of that mobile, anything else fails.
package com.bytedance.read.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/passport/mobile/send_code/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                checkMobile(request.param("mobile"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("retry_time", 60);
                return data;
            }
        });
        server.register("/passport/mobile/sms_login/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String mobile = request.param("mobile");
                checkMobile(mobile);
                String code = request.param("code");
                if (code == null || !code.matches("\\d{4,6}")) {
                    throw new ApiError(1002, "invalid code");
                }
                String token = request.store.signIn(mobile);
                String user = request.store.userOfToken(token);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", Long.parseLong(user));
                data.put("token", token);
                data.put("user_name", request.store.bucket(user, "profile").get("user_name"));
                return data;
            }
        });
        server.register("/passport/user/logout/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                request.store.signOut(request.param("token"));
                return null;
            }
        });
    }

    private static void checkMobile(String mobile) throws ApiError {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw new ApiError(1001, "invalid mobile number");
        }
    }
}
