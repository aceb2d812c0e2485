// Stand-in for the maker's settings library: marks a getter that has a default when nothing is stored (the $$Impl asks the interface's provider class).
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValueProvider {}
