/*
 * Holds the parsed balances, one Amount per currency, and either one may be absent.
 */
package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * The user's rewards balances: cash in cents and gold coins.
 */
public class PolarisData {
    public Amount cash;
    public Amount gold;

    public static class Amount {
        public long amount;

        /**
         * Returns null when the key was missing or was not an object, so cash or gold can be null
         * after parse. A missing "amount" reads as 0.
         */
        static Amount fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            Amount amount = new Amount();
            amount.amount = json.optLong("amount");
            return amount;
        }
    }

    public void parse(JSONObject data) {
        cash = Amount.fromJson(data.optJSONObject("cash"));
        gold = Amount.fromJson(data.optJSONObject("gold"));
    }
}
