/*
 * Stand-in for the maker's router SDK annotation: marks an activity as a route target. The route
 * itself is declared in the manifest (meta-data "route" on the activity), which the stand-in
 * Router reads.
 */
package com.bytedance.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RouteUri {
}
