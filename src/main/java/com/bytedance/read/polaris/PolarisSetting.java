/*
 * Holds the task list the server sends, in three groups, parsed from JSON keys with Gson.
 * PolarisTask reads it through IPolarisSetting and compares each group with what it counts
 * locally: reading minutes, books added to the shelf today, and granted permissions.
 */
package com.bytedance.read.polaris;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolarisSetting {

    @SerializedName("permission_tasks")
    public List<PermissionTask> permissionTasks;

    @SerializedName("shelf_tasks")
    public List<ShelfTask> shelfTasks;

    @SerializedName("reading_tasks")
    public List<ReadingTask> readingTasks;

    /**
     * PolarisTask turns minutes into milliseconds before comparing: 30 minutes gives 30 * 60 *
     * 1000 = 1,800,000 ms of stored reading time.
     */
    public class ReadingTask extends BaseTask {
        @SerializedName("minutes")
        public int minutes; //累加阅读时长，达到后获得奖励

        @SerializedName("coin_num")
        public int coinNum;
    }
    public class ShelfTask extends BaseTask {
        @SerializedName("count")
        public int count; //当天加入书架的书籍数，达到后获得奖励
    }
    /**
     * The task is claimed only once every name in permissions is granted; text becomes the message
     * of the dialog that sends the user to system settings.
     */
    public class PermissionTask extends BaseTask {
        @SerializedName("permissions")
        public List<String> permissions;

        @SerializedName("text")
        public String text;
    }

    /**
     * taskId is the id passed to the Polaris reward calls and the value stored in the local
     * finished-task lists.
     */
    public class BaseTask {
        @SerializedName("task_id")
        public int taskId;
    }
}
