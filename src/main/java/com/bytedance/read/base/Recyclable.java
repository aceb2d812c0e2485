/*
 * Contract with a single callback, onRecycle, called when an object is recycled.
 */
package com.bytedance.read.base;

public interface Recyclable {

    void onRecycle();
}
