package com.bytedance.polaris.statistics;

import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;

import org.json.JSONObject;

/**
 * Reports how a pop-up that showed the task agreement was left: agreed or closed.
 */
public class DialogStatistics {
    public static void recordDismiss(String position, boolean agreed) {
        PolarisApi api = Polaris.getApi();
        if (api == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("position", position);
            params.put("action", agreed ? "agree" : "close");
            api.onEvent("polaris_dialog_dismiss", params);
        } catch (Exception e) {
            // JSONObject.put only throws for a null key
        }
    }
}
