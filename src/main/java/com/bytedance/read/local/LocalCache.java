package com.bytedance.read.local;

/**
 * Same expiring cache as {@link LocalStorage}, under the name these callers import.
 */
public class LocalCache extends LocalStorage {
}
