package com.nhn.android.guitookit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled with the view of the given id, or, when id is 0, of the id named like
 * the field. On methods only the tag is read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DefineView {

	int id() default 0;

	String tag() default "";
}
