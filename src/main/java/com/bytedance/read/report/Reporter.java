package com.bytedance.read.report;

/**
 * Same as {@link EventReporter}, under the name these callers import.
 */
public class Reporter extends EventReporter {
}
