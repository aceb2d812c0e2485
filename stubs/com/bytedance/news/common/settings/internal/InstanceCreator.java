// Stand-in for the maker's settings library: makes the default-value provider a $$Impl asks for.
package com.bytedance.news.common.settings.internal;

public interface InstanceCreator {
    <T> T create(Class<T> cls);
}
