/*
 * Holds a user, domain and password that never change after construction; MPSSource sends them as
 * the user, domain and password fields under the credentials kind "password".
 */
package com.pelvaro.authentication.tokens;

/** A user name, its domain and its password. */
public class UserDomainPasswordCredentials implements AccessToken {
  private final String user, domain, password;

  public UserDomainPasswordCredentials(String user, String domain, String password) {
    this.user = user;
    this.domain = domain;
    this.password = password;
  }

  public String getUser() { return user; }
  public String getDomain() { return domain; }
  public String getPassword() { return password; }
}
