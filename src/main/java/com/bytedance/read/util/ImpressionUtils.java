/*
 * Releases batches of objects: each element that implements Recyclable gets onRecycle(), other
 * elements are skipped, and an exception from one element is printed without stopping the rest.
 * Both overloads finish by requesting garbage collection.
 */
package com.bytedance.read.util;

import com.bytedance.read.base.Recyclable;

import java.util.List;

public class ImpressionUtils {

    public static void recycle(Object... objects) {
        if (objects == null || objects.length == 0) {
            return;
        }

        for (Object object : objects) {
            try {
                if (object instanceof Recyclable) {
                    ((Recyclable) object).onRecycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }


    public static void recycle(List objects) {
        if (objects == null) {
            return;
        }

        for (Object object : objects) {
            try {
                if (object instanceof Recyclable) {
                    ((Recyclable) object).onRecycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing drops the list's references to the recycled objects and leaves the caller's
        // list empty; it sits outside the try, so an exception from clear reaches the caller.
        objects.clear();

        System.gc();
    }


}
