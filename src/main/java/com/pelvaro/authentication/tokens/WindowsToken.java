/*
 * Holds only a user name, which MPSSource sends under the credentials kind "windows" with no
 * password.
 */
package com.pelvaro.authentication.tokens;

/** A user the operating system has already logged on; it carries no password. */
public class WindowsToken implements AccessToken {
  private final String user;

  public WindowsToken(String user) {
    this.user = user;
  }

  public String getUser() { return user; }
}
