// Stand-in for the maker's JS bridge annotations: names a method that a web page may call.
package com.bytedance.article.common.jsbridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsBridgeMethod {
    /** The name the page calls the method by. */
    String name();

    /** Which pages may call it: "public" for every page. */
    String privilege() default "public";
}
