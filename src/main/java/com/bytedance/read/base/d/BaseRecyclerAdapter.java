package com.bytedance.read.base.d;

import java.util.List;

/**
 * Name under which the book mall reaches {@link com.bytedance.read.base.recycler.BaseRecyclerAdapter}.
 */
public abstract class BaseRecyclerAdapter extends com.bytedance.read.base.recycler.BaseRecyclerAdapter {

    public void setData(List list) {
        setDataList(list);
    }
}
