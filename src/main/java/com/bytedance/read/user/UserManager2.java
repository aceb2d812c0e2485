package com.bytedance.read.user;

import com.bytedance.read.report.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's VIP state (as the server's user info gives it) and where a VIP purchase was entered.
 */
public class UserManager2 {
    private static volatile UserManager2 instance;

    public static UserManager2 getInstance() {
        if (instance == null) {
            synchronized (UserManager2.class) {
                if (instance == null) {
                    instance = new UserManager2();
                }
            }
        }
        return instance;
    }

    public boolean isVip() {
        return UserManager.getInstance().isVip();
    }

    /** Reports that the VIP purchase was opened from entrance. */
    public void recordVipEntrance(String entrance) {
        try {
            EventReporter.reportEvent("vip_entrance", new JSONObject().put("entrance", entrance));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
