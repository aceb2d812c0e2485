// Stand-in for the maker's settings library: marks a getter whose JSON value is turned into its model type (the $$Impl does it with Gson).
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeConverter {}
