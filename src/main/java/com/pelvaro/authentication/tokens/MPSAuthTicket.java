/*
 * Holds the user, domain and password of a ticket a farm issued; MPSSource sends them under the
 * credentials kind "ticket", and MPSLaunch builds one from a Launch reply.
 */
package com.pelvaro.authentication.tokens;

/** A logon ticket that a farm issued. */
public class MPSAuthTicket implements AccessToken {
  private final String user, domain, password;

  public MPSAuthTicket(String user, String domain, String password) {
    this.user = user;
    this.domain = domain;
    this.password = password;
  }

  public String getTicketUser() { return user; }
  public String getTicketDomain() { return domain; }
  public String getTicketPassword() { return password; }
}
