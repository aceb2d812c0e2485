package com.bytedance.read.util;

/**
 * Same as {@link ImageLoader}, under the name these callers import.
 */
public class ImageUtils extends ImageLoader {
}
