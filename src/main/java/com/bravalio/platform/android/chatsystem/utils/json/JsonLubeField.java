/*
 * Annotates fields and methods with an optional name; kept in class files, not visible to runtime
 * reflection.
 */
package com.bravalio.platform.android.chatsystem.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface JsonLubeField {
  String name() default "";
}
