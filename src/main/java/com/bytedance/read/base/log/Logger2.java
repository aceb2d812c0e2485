package com.bytedance.read.base.log;

/**
 * Same log as {@link com.bytedance.read.base.utils.Logger2}, under the name these callers import.
 */
public class Logger2 extends com.bytedance.read.base.utils.Logger2 {
}
