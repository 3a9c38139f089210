/*
 * Lists the client kinds and ties each to an access method: ICA and RDP run remotely, STREAMING is
 * streamed.
 */
package com.pelvaro.wing.types;

/** A kind of client and the way it reaches applications. */
public enum ClientType {
  ICA(AppAccessMethod.REMOTE), RDP(AppAccessMethod.REMOTE), STREAMING(AppAccessMethod.STREAMED);

  private final AppAccessMethod method;

  ClientType(AppAccessMethod method) {
    this.method = method;
  }

  public AppAccessMethod getAppAccessMethod() {
    return method;
  }
}
