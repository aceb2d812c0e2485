package com.bytedance.read.polaris;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;

/**
 * Bridge method "polarisTask" of the task page: params {action, taskId}. Actions: "video" (watch a
 * reward video for the task's coins), "permission" (claim a permission task, asking for what is
 * missing), "permissionFinished" (whether it was claimed), "readingTime" (today's reading in ms).
 */
public class PolarisTaskMethod extends BaseBridgeMethod<Object, PolarisTaskMethod.Params> {
    public static final String NAME = "polarisTask";

    @Override
    protected Single<Object> handle(Callback2 callback, Params params) {
        PolarisTask task = PolarisTask.getInstance();
        if ("video".equals(params.action)) {
            task.watchVideoForReward(params.taskId);
            return Single.<Object>just(true);
        } else if ("permission".equals(params.action)) {
            task.runPermissionTask(callback.getView().getContext(), params.taskId);
            return Single.<Object>just(true);
        } else if ("permissionFinished".equals(params.action)) {
            return Single.<Object>just(task.isPermissionTaskFinished(params.taskId));
        } else if ("readingTime".equals(params.action)) {
            return Single.<Object>just(task.getReadingTime());
        }
        return Single.error(new ErrorCodeException(-1, "unknown action " + params.action));
    }

    public static class Params {
        @SerializedName("action")
        String action;
        @SerializedName("taskId")
        int taskId;
    }
}
