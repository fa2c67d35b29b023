/*
 * Checked exception for parse failures, optionally wrapping the underlying exception as its cause.
 */
package com.bravalio.platform.android.chatsystem.utils.json;

public class JsonLubeParseException extends Exception {
  public JsonLubeParseException() {
    super();
  }

  public JsonLubeParseException(Exception e) {
    super(e);
  }
}
