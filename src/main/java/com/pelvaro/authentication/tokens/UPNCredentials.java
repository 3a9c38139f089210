/*
 * Holds a principal name and its password; MPSSource sends the name as the user field, with no
 * domain, under the credentials kind "upn".
 */
package com.pelvaro.authentication.tokens;

/** A user principal name (user@domain) and its password. */
public class UPNCredentials implements AccessToken {
  private final String upn, password;

  public UPNCredentials(String upn, String password) {
    this.upn = upn;
    this.password = password;
  }

  public String getUPN() { return upn; }
  public String getPassword() { return password; }
}
