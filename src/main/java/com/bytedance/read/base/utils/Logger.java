package com.bytedance.read.base.utils;

/**
 * Same log as {@link com.bytedance.read.base.utils.Logger2}, under the name these callers import.
 */
public class Logger extends com.bytedance.read.base.utils.Logger2 {
}
