// Stand-in for the maker's settings library: marks the getter of an app setting (read by the library's code generator, which the hand-kept $$Impl classes replace).
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AppSettingGetter {}
