/*
 * Checked exception for serialization failures, optionally wrapping the underlying exception as
 * its cause.
 */
package com.bravalio.platform.android.chatsystem.utils.json;

public class JsonLubeSerializerException extends Exception {
  public JsonLubeSerializerException() {
    super();
  }

  public JsonLubeSerializerException(Exception e) {
    super(e);
  }
}
