package com.bytedance.read.base.d;

import android.view.View;

/**
 * Name under which the book mall reaches {@link com.bytedance.read.base.recycler.BaseViewHolder2}.
 */
public class BaseViewHolder2<T> extends com.bytedance.read.base.recycler.BaseViewHolder2<T> {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }
}
