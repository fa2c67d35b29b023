/*
 * Marker annotation for types, recorded in class files but not visible through runtime reflection.
 */
package com.bravalio.platform.android.chatsystem.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ToJson {
}
