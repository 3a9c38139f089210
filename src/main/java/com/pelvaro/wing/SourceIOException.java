/*
 * IOException subtype that MPSSource.send throws, with the I/O failure underneath as its cause.
 */
package com.pelvaro.wing;

import java.io.IOException;

/** A source could not reach its farm. */
public class SourceIOException extends IOException {
  public SourceIOException(String message) {
    super(message);
  }

  public SourceIOException(String message, Throwable cause) {
    super(message, cause);
  }
}
