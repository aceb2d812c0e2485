package com.bytedance.polaris.depend;

/**
 * Build environment handed to the init config; DEBUG also prints PolarisLog.d lines.
 */
public enum PolarisEnv {
    DEBUG, RELEASE
}
