/*
 * Declares a field annotation kept at runtime, so reflection can read it. It carries a view id, a
 * string key, and handler names for click, long-click, touch and focus-change events.
 */
package com.torbetec.car.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*****************************************************************************
@Usage: add the "@InjectView" annotation to a field

******************************************************************************/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int id() default -1;// view id (R.id.*)
    String key() default "";

    String click() default "";
    String longClick() default "";
    String Touch() default "";
    String focuschange() default "";
}
