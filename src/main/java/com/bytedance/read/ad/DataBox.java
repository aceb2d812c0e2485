/*
 * Contract for item boxes: a count, a nullable read, and an asynchronous refill reporting whether
 * data arrived.
 */
package com.bytedance.read.ad;

import android.support.annotation.Nullable;

import com.bytedance.read.base.Recyclable;
import com.bytedance.read.base.ParamGetter;

import io.reactivex.Single;

public interface DataBox<T> extends Recyclable, ParamGetter {
    int count();

    @Nullable
    T get();

    Single<Boolean> refill();
}
