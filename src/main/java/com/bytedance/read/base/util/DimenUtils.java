package com.bytedance.read.base.util;

/**
 * Same helpers as {@link com.bytedance.read.base.utils.DensityUtils}, under the name these callers import.
 */
public class DimenUtils extends com.bytedance.read.base.utils.DensityUtils {
}
