package com.bytedance.polaris;

/**
 * Fixed timings of the rewards core.
 */
public class PolarisConfig {
    private static final PolarisConfig INSTANCE = new PolarisConfig();

    public static PolarisConfig getInstance() {
        return INSTANCE;
    }

    /** Least time between two unforced user info or feature config requests. */
    public long getRequestInterval() {
        return 60 * 1000;
    }

    public boolean isRemindEnabled() {
        return true;
    }

    /** Least time between two unforced remind requests. */
    public long getRemindInterval() {
        return 10 * 60 * 1000;
    }
}
