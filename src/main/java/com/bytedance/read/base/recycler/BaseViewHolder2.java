package com.bytedance.read.base.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of {@link BaseRecyclerAdapter}: keeps the item it is bound to. Subclasses override
 * {@link #bind(Object)} or {@link #onBind(Object)}.
 */
public class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

    T boundData;

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public void bind(T data) {
        boundData = data;
        onBind(data);
    }

    public void onBind(T data) {
    }

    public T getBoundData() {
        return boundData;
    }

    public T getData() {
        return boundData;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
