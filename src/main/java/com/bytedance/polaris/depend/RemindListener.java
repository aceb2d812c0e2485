/*
 * Receives the new RemindInfo when the remind state changes.
 */
package com.bytedance.polaris.depend;

import com.bytedance.polaris.model.RemindInfo;

public interface RemindListener {
    void onRemindChanged(RemindInfo remindInfo);
}
