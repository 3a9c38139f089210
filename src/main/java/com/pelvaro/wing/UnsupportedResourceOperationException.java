package com.pelvaro.wing;

/** The resource does not support the operation. */
public class UnsupportedResourceOperationException extends ResourceUseException {
  public UnsupportedResourceOperationException(String message, String resourceId) {
    this(message, resourceId, null);
  }

  public UnsupportedResourceOperationException(String message, String resourceId, Throwable cause) {
    super(message, resourceId, cause);
  }
}
