/*
 * A reconnectable session resource; the tests show ids like B:session:1.
 */
package com.pelvaro.wing.webpn;

/** A session the user may reconnect to. */
public class SessionInfo extends ResourceInfo {
  public SessionInfo(String id, String displayName) {
    super(id, displayName);
  }
}
