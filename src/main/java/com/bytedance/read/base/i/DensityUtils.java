package com.bytedance.read.base.i;

/**
 * Same helpers as {@link com.bytedance.read.base.utils.DensityUtils}, under the name these callers import.
 */
public class DensityUtils extends com.bytedance.read.base.utils.DensityUtils {
}
