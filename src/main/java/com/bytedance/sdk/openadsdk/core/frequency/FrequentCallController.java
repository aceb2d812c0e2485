/*
 * Limits how often ad requests may be made with a sliding window: a queue keeps the time and slot
 * id of recently accepted calls, and a call is refused when the window already holds the
 * configured maximum and its oldest entry is still younger than the configured duration. A refusal
 * sets a process-wide silent flag and posts a main-thread task that clears it once the rest of the
 * window has passed. Refused calls are not queued, so only accepted calls count toward the limit.
 * getMaxRit reports which slot id appears most often in the current window.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.InternalContainer;
import com.bytedance.sdk.openadsdk.core.settings.TTSdkSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class FrequentCallController {
    /**
     * Lazy singleton built with double-checked locking; volatile makes sure other threads see a
     * fully built instance.
     */
    private static volatile FrequentCallController sController;

    private final TTSdkSettings mSdkSettings;
    /**
     * Oldest call at the head; isFrequent adds accepted calls and drops the head only when a new
     * call takes its place.
     */
    private final Queue<Node> mCallQueue = new LinkedList<>();

    private static volatile long sSilentTime;
    /**
     * Static and volatile so isSilent can read it without taking the lock.
     */
    private static volatile boolean sIsSilent;

    private Handler mCountDownHandler;

    private FrequentCallController() {
        mSdkSettings = InternalContainer.getSdkSettings();
    }

    public static FrequentCallController getController() {
        if (null == sController) {
            synchronized (FrequentCallController.class) {
                if (null == sController) {
                    sController = new FrequentCallController();
                }
            }
        }
        return sController;
    }

    // 判断是否处于静默期
    private synchronized boolean isFrequent(String rit) {
        long timeStamp = System.currentTimeMillis();
        int maxTimes = mSdkSettings.getMaxTimes();
        long duration = mSdkSettings.getDuration();
        // Example with maxTimes 3 and duration 1000: calls at 0, 200 and 400 fill the queue; a
        // call at 900 sees 900 <= 1000, is refused, and sets 100 ms of silence; a call at 1100
        // sees 1100 > 1000, drops 0 and queues 1100.
        if (mCallQueue.size() >= maxTimes) {
            long subTime = Math.abs(timeStamp - mCallQueue.peek().mTimeStamp);
            if (subTime <= duration) {
                setSilentTime(duration - subTime);
                return true;
            }
            mCallQueue.poll();
            mCallQueue.offer(new Node(timeStamp, rit));

        } else {
            mCallQueue.offer(new Node(timeStamp, rit));
        }
        return false;
    }


    // 返回频繁请求标识
    public synchronized boolean checkFrequency(String rit) {
        if (isFrequent(rit)) {
            setSilent(true);
            // sSilentTime was just set by isFrequent under the same lock, so the countdown uses
            // the time left in this window.
            openCountDown(sSilentTime);
        } else {
            setSilent(false);
        }
        // Set just above, so this matches the result of isFrequent for this call.
        return sIsSilent;
    }

    // 开启倒计时 时间到期设置不处于静默期
    private synchronized void openCountDown(long duration) {
        if (mCountDownHandler == null) {
            // Bound to the main looper, so the flag reset runs on the main thread whatever thread
            // called checkFrequency.
            mCountDownHandler = new Handler(Looper.getMainLooper());
        }

        mCountDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSilent(false);
            }
        }, duration);
    }

    private synchronized void setSilent(boolean isSilent) {
        sIsSilent = isSilent;
    }

    public boolean isSilent() {
        return sIsSilent;
    }

    private synchronized void setSilentTime(long silentTime) {
        sSilentTime = silentTime;
    }

    /**
     * Counts each slot id in the window and returns the one with the highest count; returns ""
     * when the queue is empty, and on a tie the key HashMap iterates first wins.
     */
    public synchronized String getMaxRit() {
        HashMap<String, Integer> ritMap = new HashMap<String, Integer>();
        for (Node node : mCallQueue) {
            if (ritMap.containsKey(node.mRit)) {
                ritMap.put(node.mRit, ritMap.get(node.mRit) + 1);
            } else {
                ritMap.put(node.mRit, 1);
            }
        }

        String maxRit = "";
        int max = Integer.MIN_VALUE;

        for (String rit : ritMap.keySet()) {
            int v = ritMap.get(rit);
            if (max < v) {
                max = v;
                maxRit = rit;
            }
        }
        return maxRit;
    }

    private static class Node {
        private final long mTimeStamp;
        private final String mRit;

        private Node(long timeStamp, String rit) {
            mTimeStamp = timeStamp;
            mRit = rit;
        }
    }
}
