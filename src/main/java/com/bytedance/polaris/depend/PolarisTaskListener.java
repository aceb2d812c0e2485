package com.bytedance.polaris.depend;

/**
 * Told about red packet requests; type is the task id the request was made with.
 */
public interface PolarisTaskListener {
    void onTaskSuccess(int type);

    void onTaskFailed(int type, int errorCode, String desc);
}
