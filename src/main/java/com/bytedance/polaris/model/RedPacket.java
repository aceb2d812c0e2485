package com.bytedance.polaris.model;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A red packet; amount in cents, type 1 is the big new-user packet.
 */
public class RedPacket {
    public int id;
    public long userId;
    public boolean needShow;
    public int type;
    public long amount;
    public String inviteText;
    public int status;

    public static RedPacket fromJson(JSONObject json) {
        RedPacket packet = new RedPacket();
        packet.id = json.optInt("id");
        packet.userId = json.optLong("user_id");
        packet.needShow = json.optBoolean("need_show");
        packet.type = json.optInt("type");
        packet.amount = json.optLong("amount");
        packet.inviteText = json.optString("invite_text");
        packet.status = json.optInt("status");
        return packet;
    }

    /** Cents as yuan with two decimals: 1250 gives "12.50". */
    public static String formatAmount(long amount) {
        return String.format(Locale.US, "%.2f", amount / 100.0);
    }
}
