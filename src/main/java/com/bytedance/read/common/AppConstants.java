package com.bytedance.read.common;

/**
 * Name under which the start reaches {@link com.bytedance.read.constants.AppConstants}.
 */
public class AppConstants extends com.bytedance.read.constants.AppConstants {
}
