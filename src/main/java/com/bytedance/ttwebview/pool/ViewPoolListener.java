package com.bytedance.ttwebview.pool;

/**
 * A PoolListener under the names the app uses: a new view is laid out (setupLayout) and then
 * reported (onCreated); a failed creation reaches neither.
 */
public abstract class ViewPoolListener<T> implements PoolListener<T> {

    public abstract void setupLayout(T view);

    public abstract void onCreated(T view);

    public abstract void onObtained(T view);

    public abstract void onRecycled(T view);

    @Override
    public void onViewCreated(T view) {
        if (view != null) {
            setupLayout(view);
            onCreated(view);
        }
    }

    @Override
    public void onViewObtained(T view) {
        onObtained(view);
    }

    @Override
    public void onViewRecycled(T view) {
        onRecycled(view);
    }

    @Override
    public void onViewDestroyed(T view) {
    }
}
