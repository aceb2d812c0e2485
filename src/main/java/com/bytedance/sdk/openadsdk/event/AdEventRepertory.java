package com.bytedance.sdk.openadsdk.event;

import java.util.List;

/**
 * Sent events leave through delete. Failed ones go through increaseRetryCountAndDeleteExpired,
 * which counts each failure and purges entries past maxRetryCount or older than storageDurationMs.
 */
public interface AdEventRepertory<T> {

    /**
     * 当前事件存储是否可用，一般该接口用于数据库异常时致使本地数据无法初始化时
     *      此类事件可以选择抛弃
     */
    boolean isServerBusy();

    void setServerBusy(boolean serverBusy);

    /**
     * The interface sets no range or reset rule for this count.
     */
    int getServerBusyRetryCount();

    void setServerBusyRetryCount(int count);

    /**
     * 事件存储
     * @param event 事件对象 T
     */
    void save(T event);

    /**
     * 查询所有
     * @return 事件集合
     */
    List<T> queryAll();

    /**
     * 删除数据，例如发送完成后的数据
     * @param eventList 上报完的数据
     */
    void delete(List<T> eventList);

    /**
     * 增加失败次数，例如上报失败，超过指定失败次数的数据，本地不存储
     * 此时会 增加失败次数 & 删除超过指定失败次数的数据
     * 【发送失败需要累加次数】
     * @param failEvent 发送失败数据
     * @param maxRetryCount 最大重试次数，超过 maxRetryCount 重试次数的自动删除
     * @param storageDurationMs 存储时间，例如只存储最近 1h 内产生的日志
     */
    void increaseRetryCountAndDeleteExpired(List<T> failEvent, int maxRetryCount, long storageDurationMs);

    /**
     * 删除过期数据，例如只存储最近 1h 内产生的日志
     * 【通用】
     * @param maxRetryCount 最大重试次数，超过 maxRetryCount 重试次数的自动删除
     * @param storageDurationMs 存储时间，例如只存储最近 1h 内产生的日志
     */
    void deleteExpired(int maxRetryCount, long storageDurationMs);


}
