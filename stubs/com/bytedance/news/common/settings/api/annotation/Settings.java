// Stand-in for the maker's settings library: marks a settings interface; storageKey names its SharedPreferences file.
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Settings {
    String storageKey() default "";
}
