package com.pellarix.framework.plug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件声明：未给 name 时以类名为插件名，priority 小的排前
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APlug {
    String category() default "";

    String name() default "";

    int priority() default 0;
}
