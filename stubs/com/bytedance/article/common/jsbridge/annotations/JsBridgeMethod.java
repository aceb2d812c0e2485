<<<<<<< HEAD
// Stand-in for the maker's JS bridge annotations: names a method that a web page may call.
=======
>>>>>>> base
package com.bytedance.article.common.jsbridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

<<<<<<< HEAD
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsBridgeMethod {
    /** The name the page calls the method by. */
    String name();

    /** Which pages may call it: "public" for every page. */
=======
/**
 * Stand-in for the maker's JS bridge annotation: names a method that a page's script may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsBridgeMethod {
    String name() default "";

>>>>>>> base
    String privilege() default "public";
}
