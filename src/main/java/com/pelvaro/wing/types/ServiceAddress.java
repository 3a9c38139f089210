/*
 * Holds a host and port and prints them in the form a launch file expects.
 */
package com.pelvaro.wing.types;

/** A service reached directly at a host and port (0: the client's default port). */
public class ServiceAddress implements ServiceLocation {
  private final String host;
  private final int port;

  public ServiceAddress(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() { return host; }
  public int getPort() { return port; }

  public String toString() {
    // E.g. ("srv", 8080) prints "srv:8080" and ("srv", 0) prints "srv", leaving the client to pick
    // the port.
    return port == 0 ? host : host + ":" + port;
  }
}
