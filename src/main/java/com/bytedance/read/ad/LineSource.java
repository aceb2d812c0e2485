/*
 * Recyclable source that hands out reader lines one at a time; nextLine() may return null.
 */
package com.bytedance.read.ad;

import android.support.annotation.Nullable;

import com.bytedance.read.base.Recyclable;
import com.bytedance.read.reader.model.Line;

/**
 * 渲染的Line数据源
 */
public interface LineSource extends Recyclable {

    @Nullable
    Line nextLine();
}
