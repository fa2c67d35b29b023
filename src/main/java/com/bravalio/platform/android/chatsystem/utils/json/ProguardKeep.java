/*
 * Memberless marker annotation with default class-file retention and no target restriction.
 */
package com.bravalio.platform.android.chatsystem.utils.json;

public @interface ProguardKeep {
}
