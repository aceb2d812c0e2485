package com.bytedance.read.reader.speech.floatview;

/**
 * Whether the floating listening mini-player may show. Screens that must not have it over them
 * (the splash, the listening screen itself) hide it on resume.
 */
public class FloatViewManager {
    private static volatile FloatViewManager instance;
    private volatile boolean visible;

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
