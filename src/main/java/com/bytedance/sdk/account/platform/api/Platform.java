/*
 * Empty marker type that registered platforms implement; it serves as the registry's value type.
 */
package com.bytedance.sdk.account.platform.api;

public interface Platform {

}
