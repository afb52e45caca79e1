/*
 * Stand-in for ARouter's @Route (arouter-api is not usable here): the path an activity is opened by.
 * The stand-in router reads it from the manifest's activities at init.
 */
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}
