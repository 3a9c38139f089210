package com.pelvaro.wing;

/** The resource does not exist or is disabled. */
public class NoSuchResourceException extends ResourceUseException {
  public NoSuchResourceException(String message, String resourceId) {
    this(message, resourceId, null);
  }

  public NoSuchResourceException(String message, String resourceId, Throwable cause) {
    super(message, resourceId, cause);
  }
}
